/*
 * Fetches a bitmap over HTTP and saves a bitmap into the shared Pictures album, returning null on
 * every failure rather than throwing.
 */
package com.sylevik.zcgame.wzzc.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /**
     * Downloads the image at url and decodes it. Blocks, so call it off the main thread; null when
     * the url is empty or the download or decoding fails.
     */
    public static Bitmap getBitMBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect waits at most 6 s and each read at most 10 s.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(10000);
            // Any status other than 200, redirects included, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            // decodeStream() itself returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e("getBitMBitmap " + url + " : " + e);
            return null;
        } finally {
            // Runs on every path, so the stream and connection are released even when decoding
            // fails.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves the bitmap into the device's picture album (Pictures) through MediaStore, compressed
     * with format and quality, and recycles it afterwards when recycle is true. Returns the new
     * image's Uri, or null when saving fails.
     */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // PNG maps to png and JPEG to jpg; every other format is treated as webp.
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        String mime = "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
        // The name is the current time in milliseconds, so two saves in the same millisecond would
        // get the same name.
        String fileName = System.currentTimeMillis() + "." + ext;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // From Android 10, MediaStore places the file under Pictures through RELATIVE_PATH; older
        // releases need the absolute path in DATA, and the folder must exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            values.put(MediaStore.MediaColumns.DATA, new File(dir, fileName).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            // Both a missing stream and a failed compress remove the row just inserted, so no
            // empty entry is left in the album.
            if (out == null || !bitmap.compress(format, quality, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
            out.flush();
            return uri;
        } catch (IOException | RuntimeException e) {
            LogUtils.e("saveAlbum failed: " + e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Runs on every path that reaches the try block, success or failure; the early returns
            // above leave the bitmap untouched.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
