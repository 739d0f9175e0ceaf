/*
 * Resolves three per-game identifiers: a login token, a random ID and a device-derived ID. For
 * each, it checks in order a MediaStore audio entry (Android Q and later), a file read through
 * FileUtils, and SharedPreferences, and returns the first non-empty value. The random-ID and
 * device-ID paths copy a value found in a later store back into the earlier ones, and create and
 * store a new value when every store is empty; the login token is only saved to SharedPreferences.
 * MediaStore entries keep the value in the display name after the last underscore, and the entry's
 * bytes are never read back. All MediaStore access uses BaseApplication.lAContext, which must be
 * set before any call.
 */
package com.sylevik.zcgame.wzzc.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sylevik.zcgame.wzzc.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Returns the first non-empty token from MediaStore (Q and later only), then the data file,
     * then SharedPreferences; unlike the other two lookups it never copies a found value into
     * another store.
     */
    public static String getLoginToken(Context mContext, String gameId) {
        String loginToken;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            loginToken = readFileByMediaStore("android_sys_uuuo_ltgkinen" + gameId + "_config");
            if (loginToken.length() > 0) {
                LogUtils.i("MediaStore loginToken 存储==== ");
                return loginToken;
            }
        }

        loginToken = FileUtils.readContentFromData("android_sys_uuuo_ltgkinen" + gameId + "_config.info");
        if (loginToken.length() > 0) {
            LogUtils.i("SD loginToken 存储==== ");
            return loginToken;
        } else {
            // Reached only when both earlier stores gave an empty string; the SharedPreferences
            // result is returned as is, even when empty, and is logged only when non-empty.
            loginToken = SharedPreferencesUtils.getString(mContext, "random_ltgkinen" + gameId);
            if (!TextUtils.isEmpty(loginToken)) {
                LogUtils.i("SharedPreferences loginToken 存储==== ");
            }

            return loginToken;
        }
    }

    /**
     * Writes SharedPreferences only, so if a MediaStore entry or data file already holds a token
     * for this gameId, getLoginToken keeps returning that one instead of the value saved here.
     */
    public static void saveLoginToken(Context mContext, String gameId, String loginToken) {
        SharedPreferencesUtils.setString(mContext, "random_ltgkinen" + gameId, loginToken);
    }


    /**
     * 生成rduuid
     */
    public static String getRandomUNID(Context mContext, String gameId) {

        // Lookup order matches getLoginToken, but a hit in a later store is copied into the
        // earlier ones, so later calls on Q and later are answered from MediaStore.
        String deviceUuid;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            deviceUuid = readFileByMediaStore("android_sys_uuuo_rdud" + gameId + "_config");
            if (deviceUuid.length() > 0) {
                LogUtils.i("MediaStore rduuid存储==== " + deviceUuid);
                return deviceUuid;
            }
        }

        deviceUuid = FileUtils.readContentFromData("android_sys_uuuo_rdud" + gameId + "_config.info");
        if (deviceUuid.length() > 0) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                saveFileByMediaStore("android_sys_uuuo_rdud" + gameId + "_config", deviceUuid);
            }
            LogUtils.i("SD rduuid存储==== " + deviceUuid);
            return deviceUuid;
        } else {
            deviceUuid = SharedPreferencesUtils.getString(mContext, "random_uuid" + gameId);
            if (TextUtils.isEmpty(deviceUuid)) {
                // SHA-1 yields 20 bytes, so the new ID is 40 uppercase hex characters; if hashing
                // throws, getHashByString returns an empty array and the stored ID is the empty
                // string.
                deviceUuid = bytesToHex(getHashByString(UUID.randomUUID().toString() + System.currentTimeMillis() + Utils.getStringRandom(8)));
                SharedPreferencesUtils.setString(mContext, "random_uuid" + gameId, deviceUuid);
                FileUtils.writeContentToData(deviceUuid, "android_sys_uuuo_rdud" + gameId + "_config.info");
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    saveFileByMediaStore("android_sys_uuuo_rdud" + gameId + "_config", deviceUuid);
                }
            } else {
                // An ID found only in SharedPreferences is written back to the data file and, on Q
                // and later, to MediaStore before being returned.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    saveFileByMediaStore("android_sys_uuuo_rdud" + gameId + "_config", deviceUuid);
                }
                FileUtils.writeContentToData(deviceUuid, "android_sys_uuuo_rdud" + gameId + "_config.info");
                LogUtils.i("SharedPreferences rduuid存储==== " + deviceUuid);
            }

            return deviceUuid;
        }
    }

    public static String getDeviceUUId(Context mContext, String gameId) {
        LogUtils.i("\nBOARD:" + Build.BOARD + "\nBRAND:" + Build.BRAND + "\nCPU_ABI:" + Build.CPU_ABI + "\nDEVICE:" + Build.DEVICE + "\nDISPLAY:" + Build.DISPLAY + "\nHOST:" + Build.HOST + "\nID:" + Build.ID + "\nMANUFACTURER:" + Build.MANUFACTURER + "\nMODEL:" + Build.MODEL + "\nPRODUCT:" + Build.PRODUCT + "\nTAGS:" + Build.TAGS + "\nTYPE:" + Build.TYPE + "\nUSER:" + Build.USER.length());
        String safeAccess;
        String devIdShort;
        String androidId;
        String serialWiseId;
        UUID sbDeviceId;
        // Runtime permissions start at Android M, so on older versions storage access is taken as
        // granted and safeAccess is "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With "0", the ID is written only to SharedPreferences and never to the file or
            // MediaStore.
            if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                safeAccess = "0";
            } else {
                safeAccess = "1";
            }
        } else {
            safeAccess = "1";
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            String deviceUuid = readFileByMediaStore("android_sys_uuuo_ud" + gameId + "_config");
            if (deviceUuid.length() > 0) {
                LogUtils.i("MediaStore存储==== " + deviceUuid);
                return deviceUuid;
            }
        }
        String deviceUuid = FileUtils.readContentFromData("android_sys_uuuo_ud" + gameId + "_config.info");
        if (deviceUuid.length() > 0) {
            // A file hit is copied to MediaStore only when the read permission is held; the file
            // value is returned either way.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && "1".equals(safeAccess)) {
                LogUtils.i("uuid file save to MediaStore");
                saveFileByMediaStore("android_sys_uuuo_ud" + gameId + "_config", deviceUuid);
            }
            LogUtils.i("应用内存储==== " + deviceUuid);
            return deviceUuid;
        } else {
            // Without the permission, a SharedPreferences hit is returned without being copied to
            // the file or MediaStore.
            deviceUuid = SharedPreferencesUtils.getString(mContext, "uuid_device" + gameId);
            if (!TextUtils.isEmpty(deviceUuid)) {
                if ("1".equals(safeAccess)) {
                    LogUtils.i("uuid file save to sdcard and MediaStore");
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        saveFileByMediaStore("android_sys_uuuo_ud" + gameId + "_config", deviceUuid);
                    }
                    FileUtils.writeContentToData(deviceUuid, "android_sys_uuuo_ud" + gameId + "_config.info");
                }
                LogUtils.i("SharedPreferences存储==== " + deviceUuid);
                return deviceUuid;
            } else {
                StringBuilder deviceInfo = new StringBuilder();
                String deviceId = ToolUtils.getDeviceIMEI(mContext);
                androidId = ToolUtils.getAndroidId(mContext);
                serialWiseId = getSERIAL();
                String wifiMAC = ToolUtils.getWifiMACAddress(mContext);
                // Each term appends one digit, or a negative digit for hash codes, since Java's %
                // keeps the sign: a hashCode of -23 gives -3 and appends "-3", so the string is
                // not a fixed length.
                devIdShort = "8438" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10 + deviceId.hashCode() % 10 + androidId.hashCode() % 10 + serialWiseId.hashCode() % 10 + wifiMAC.hashCode() % 10;
                // Non-empty parts are joined with "|", e.g. an IMEI, Android ID and serial with no
                // MAC give "imei|androidId|serial|", keeping the trailing separator.
                if (deviceId.length() > 0) {
                    deviceInfo.append(deviceId).append("|");
                }

                if (androidId.length() > 0) {
                    deviceInfo.append(androidId).append("|");
                }

                if (serialWiseId.length() > 0) {
                    deviceInfo.append(serialWiseId).append("|");
                }

                if (wifiMAC.length() > 0) {
                    deviceInfo.append(wifiMAC);
                }

                // Fallback UUID: the int hash of devIdShort is sign-extended into the high 64
                // bits, and the OR of the Android ID and serial hashes fills the low bits.
                sbDeviceId = new UUID(devIdShort.hashCode(), androidId.hashCode() | serialWiseId.hashCode());
                deviceUuid = sbDeviceId.toString();
                if (deviceInfo.length() > 0) {
                    try {
                        // When any device detail was found, the fallback is replaced by a UUID
                        // built from the MD5 text's hash and the fallback string's hash; if
                        // GameMD5Tool throws, the fallback UUID is kept.
                        String md5 = GameMD5Tool.MD5(deviceInfo.toString());
                        if (md5 != null) {
                            sbDeviceId = new UUID(md5.hashCode(), deviceUuid.hashCode());
                            deviceUuid = sbDeviceId.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The new ID always goes to SharedPreferences; the file and MediaStore copies are
                // written only when safeAccess is "1".
                if (deviceUuid.length() > 0) {
                    SharedPreferencesUtils.setString(mContext, "uuid_device" + gameId, deviceUuid);
                    if ("1".equals(safeAccess)) {
                        LogUtils.i("uuid file save to sdcard and MediaStore");
                        FileUtils.writeContentToData(deviceUuid, "android_sys_uuuo_ud" + gameId + "_config.info");
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            saveFileByMediaStore("android_sys_uuuo_ud" + gameId + "_config", deviceUuid);
                        }
                    }
                    return deviceUuid;
                } else {
                    deviceUuid = UUID.randomUUID().toString();
                    SharedPreferencesUtils.setString(mContext, "uuid_device" + gameId, deviceUuid);
                    if ("1".equals(safeAccess)) {
                        LogUtils.i("uuid file save to sdcard and MediaStore");
                        FileUtils.writeContentToData(deviceUuid, "android_sys_uuuo_ud" + gameId + "_config.info");
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            saveFileByMediaStore("android_sys_uuuo_ud" + gameId + "_config", deviceUuid);
                        }
                    }
                    return deviceUuid;
                }
            }
        }
    }

    /**
     * Creates a new audio entry whose display name embeds the value and whose body holds the same
     * UTF-8 bytes; every exception is printed and swallowed, so callers get no signal that the
     * write failed.
     */
    private static void saveFileByMediaStore(String fileName, String content) {
        try {
            ContentResolver resolver = BaseApplication.lAContext.getContentResolver();
            // 设置文件名
            ContentValues values = new ContentValues();
            // readFileByMediaStore recovers the value from this name, taking the text after the
            // last underscore, so the content is what gets read back, not the file body.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + "_" + content); //增加文件名后缀
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/AAC");
            // Each call inserts another row rather than updating one, so repeated saves leave
            // several entries sharing the same prefix.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }

            // 设置文件内容
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                byte[] buff = content.getBytes(StandardCharsets.UTF_8);
                // Content over 1024 bytes is copied in 1 KB chunks from an in-memory stream;
                // shorter content is written in one call. The ID strings built here are well under
                // that size.
                if (buff.length > 1 * 1024) {
                    InputStream inputStream = new ByteArrayInputStream(buff);
                    byte[] buffer = new byte[1 * 1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } else {
                    outputStream.write(buff);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Flushes and closes in finally so the entry's data is committed even when a write
                // threw.
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches external audio entries whose display name starts with fileName and returns the
     * value taken from the name, or "" when the query returns no cursor or no rows.
     */
    private static String readFileByMediaStore(String fileName) {
        // 工具类，用来直接操作数据库
        ContentResolver resolver = BaseApplication.lAContext.getContentResolver();
        // 要查询的目标地址
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // 查询条件
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?";
        // The trailing % makes this a prefix match, so names with any suffix appended by
        // saveFileByMediaStore match.
        String[] selectionArgs = new String[]{fileName + "%"};
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return "";
        }

        if (cursor.moveToFirst()) {
            String displayName;
            // Walks every matching row and keeps only the last one's name, so with several entries
            // the result depends on the provider's row order.
            do {
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                if (displayName.contains("_") && displayName.contains(".aac")) {
                    // For "android_sys_uuuo_rdud7_config_AB12.aac" this yields "AB12"; a name
                    // lacking "_" or ".aac" is returned whole.
                    displayName = displayName.substring(displayName.lastIndexOf("_") + 1, displayName.lastIndexOf(".aac"));
                }
                LogUtils.i("MediaStord select uuid " + displayName);
            } while (cursor.moveToNext());
            cursor.close();
            return displayName;
        }
        cursor.close();
        return "";
    }

    /**
     * Returns Build.SERIAL, or the literal "serial" if reading it throws, so the caller always
     * gets a string to hash.
     */
    private static String getSERIAL() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "serial";
        }
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes, or an empty array if the digest is
     * unavailable.
     */
    private static byte[] getHashByString(String sourceStr) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(sourceStr.getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Turns each byte into two hex digits, so the output is twice the input length.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        int digestLen = bytes.length;

        for (int i = 0; i < digestLen; ++i) {
            // Masking with 255 maps signed bytes to 0..255, e.g. -1 becomes 255 and prints as
            // "ff".
            int tmp = bytes[i] & 255;
            String hexstr = Integer.toHexString(tmp);
            // Single-digit values get a leading zero, e.g. 10 prints as "a" and is stored as "0a".
            if (hexstr.length() == 1) {
                md5str.append("0");
            }

            md5str.append(hexstr);
        }

        // Uppercases the result with a fixed locale, so the output does not depend on the device
        // language.
        return md5str.toString().toUpperCase(Locale.CHINA);
    }
}
