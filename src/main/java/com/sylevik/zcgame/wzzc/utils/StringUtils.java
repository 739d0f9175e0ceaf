/*
 * Null-or-empty check plus whole-file UTF-8 text read and write, where IO failures become "" or
 * false instead of exceptions.
 */
package com.sylevik.zcgame.wzzc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Text of dirPath/fileName, or "" when the file is missing or cannot be read.
     */
    public static String readTextFile(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length when it is opened; the loop stops when the
            // buffer is full or at end of stream, so a file that shrinks meanwhile yields only the
            // bytes read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            int len;
            while (read < data.length && (len = in.read(data, read, data.length - read)) != -1) {
                read += len;
            }
            // Trimming drops surrounding whitespace such as a trailing newline, so values written
            // with one compare equal.
            return new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Writes content to dirPath/fileName, creating the folder, and replacing any earlier content.
     * Returns whether it was written.
     */
    public static boolean saveTextFile(String dirPath, String fileName, String content) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are only printed, so callers still get the result they computed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
