package com.sylevik.zcgame.wzzc.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.sylevik.zcgame.wzzc.base.BaseApplication;

import java.io.File;

/**
 * Small text files kept on external storage so that device ids outlive the app's own data: the
 * storage root below Android 10, the app's external files folder from Android 10 on (scoped
 * storage), and the internal files folder when no external storage is mounted.
 */
public class FileUtils {

    private static String dataDir() {
        Context context = BaseApplication.lAContext;
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Content of the named file, or "" when it is missing or unreadable.
     */
    public static String readContentFromData(String fileName) {
        return StringUtils.readTextFile(dataDir(), fileName);
    }

    public static boolean writeContentToData(String content, String fileName) {
        return StringUtils.saveTextFile(dataDir(), fileName, content);
    }
}
