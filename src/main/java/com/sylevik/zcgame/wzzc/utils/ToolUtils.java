/*
 * Static helpers for an Android app: clipboard access, starting and installing other apps, hashing
 * files, saving a bundled image to the album, and building the identity data sent with requests.
 * initGameAppInfo fills the shared static fields on BoxObject (app id, key, name, IMEI, UNID,
 * UUID, channel) once each, and getHttpMap, getHttpAgent, getEncryptionMap, getUid and getSuid
 * read those fields afterwards. So initGameAppInfo should run first, or APP_ID and APP_KEY are
 * still unset when requests are built. The channel comes from a "META-INF/channel_" entry inside
 * the installed APK, is cached in SharedPreferences, and is split on "#" into uid and suid.
 */
package com.sylevik.zcgame.wzzc.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.sylevik.zcgame.wzzc.R;
import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.db.StartUpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ToolUtils {
    /**
     * Keys of the manifest meta-data entries that initGameAppInfo reads through
     * getAppMetaStringData; note GAME_APP_ID and GAME_APP_NAME map to keys prefixed with "UGAME".
     */
    public static final String GAME_APP_ID = "UGAME_APP_ID";
    public static final String GAME_APP_NAME = "UGAME_APP_NAME";
    public static final String UGAME_APP_KEY = "UGAME_APP_KEY";

    /**
     * 复制内容到剪切板
     *
     * @param mContext
     * @param copyStr
     */
    public static void copy(Context mContext, String copyStr) {
        // A null or empty string leaves the clipboard untouched.
        if (!TextUtils.isEmpty(copyStr)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copyStr.trim());
            // setPrimaryClip replaces the trimmed text set just above, so the clipboard ends up
            // holding copyStr untrimmed.
            ClipData myClip = ClipData.newPlainText(null, copyStr);
            clipboard.setPrimaryClip(myClip);
        }
    }

    /**
     * 获取剪切板的内容
     *
     * @param ctx 上下文（Activity 或 Application）
     * @return 剪切板中的文本内容
     */
    public static String getByClipboard(Context ctx) {
        String content = "";
        ClipboardManager cmb = (ClipboardManager) ctx.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null) {
            // Only the first item is read; a clip whose first item has no text, such as a URI-only
            // clip, yields "".
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                content = item.getText().toString();
            }
        }
        return content;
    }

    public static void clearClipboard(Context ctx) {
        ClipboardManager cmb = (ClipboardManager) ctx.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // Re-sets the current clip and then blanks the text; any exception is printed and
            // swallowed, so the caller never learns whether clearing worked.
            try {
                ClipData clipData = cmb.getPrimaryClip();
                cmb.setPrimaryClip(clipData);
                cmb.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据包名启动APK
     *
     * @param act
     * @param packname
     */
    public static void launchAPKByPackageName(Activity act, String packname) {
        try {
            // Throws NameNotFoundException when the package is not installed, which is caught
            // below so the call simply does nothing.
            PackageInfo pi = BaseApplication.lAContext.getPackageManager().getPackageInfo(packname, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = BaseApplication.lAContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

            // Takes the first launcher activity the package declares; with none, or with a null
            // act, nothing is started.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null && act != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName, className);

                intent.setComponent(cn);
                act.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名启动游戏
     *
     * @param packname
     */
    public static void launchAPK(Activity act, String packname) {
        // getLaunchIntentForPackage returns null for packages without a launcher entry, in which
        // case nothing is started. NEW_TASK lets the target open in its own task.
        Intent localIntent = BaseApplication.lAContext.getPackageManager().getLaunchIntentForPackage(packname);
        if (localIntent != null) {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(localIntent);
        }
    }

    /**
     * 安装apk
     *
     * @param cxt
     * @param apkFile
     */
    public static void installApk(Activity cxt, File apkFile) {
        try {
            // Owner-only execute and write, world-readable, so the installer can read the file;
            // failures here are ignored and the install is still attempted.
            apkFile.setExecutable(true, true);
            apkFile.setReadable(true, false);
            apkFile.setWritable(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(cxt, cxt.getPackageName() + ".fileprovider", apkFile);
            // The granted URI permissions let the package installer open the content URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        install.setDataAndType(data, "application/vnd.android.package-archive");
        cxt.startActivity(install);
    }

    // MD5 获取文件签名
    public static String getFileMd5(File file) {
        // Returns null for a null path, a directory or a missing file, and also when hashing
        // fails.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Streams the file in 1 KB chunks so large APKs are hashed without loading them whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Signum 1 keeps the digest positive; %032x keeps the leading zeros of all 32 hex
            // characters.
            byte[] bytes = digest.digest();
            BigInteger bigInt = new BigInteger(1, bytes);
            return String.format("%032x", bigInt);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exposed to JavaScript running in a WebView; reports success as a boolean.
     */
    @JavascriptInterface
    public static boolean saveImageApp() {
        try (InputStream in = BaseApplication.lAContext.getResources().openRawResource(R.drawable.gzh)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // Success means ImageUtil.saveAlbum returned non-null; the bitmap is recycled on
                // both outcomes so its memory is freed either way.
                if (ImageUtil.saveAlbum(BaseApplication.lAContext, bitmap, Bitmap.CompressFormat.PNG, 100, true) != null) {
                    bitmap.recycle();
                    return true;
                }
                bitmap.recycle();
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 判断某个应用程序是否安装成功
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstallation(Context context, String packageName) {
        // Linear scan over every installed package; a null packageName never matches and gives
        // false.
        boolean installation = false;
        final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packageName)) {
                installation = true;
                break;
            }
        }
        return installation;
    }

    /**
     * 通过包名获取应用程序的名称。
     *
     * @param packageName 包名。
     * @return 返回包名所对应的应用程序的名称。
     */
    public static String getProgramNameByPackageName(String packageName) {
        // Returns null when the package is not found, so callers must check for it.
        PackageManager pm = BaseApplication.lAContext.getApplicationContext().getPackageManager();
        String name = null;
        try {
            name = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 加载游戏APP ID APP KEY
     *
     * @param cxt
     */
    public static void initGameAppInfo(Context cxt) {
        // Each field below is filled only when still empty, so repeated calls keep earlier values
        // and cost little.
        if (BoxObject.startUpManager == null) {
            BoxObject.startUpManager = StartUpManager.getInstance(BaseApplication.lAContext);
        }

        // APP_ID must be loaded before UNID and UUID below, because both are derived with it.
        if (TextUtils.isEmpty(BoxObject.APP_ID)) {
            BoxObject.APP_ID = ToolUtils.getAppMetaStringData(cxt, GAME_APP_ID);
        }
        if (TextUtils.isEmpty(BoxObject.APP_KEY)) {
            BoxObject.APP_KEY = ToolUtils.getAppMetaStringData(cxt, UGAME_APP_KEY);
        }
        if (TextUtils.isEmpty(BoxObject.APP_NAME)) {
            BoxObject.APP_NAME = ToolUtils.getAppMetaStringData(cxt, GAME_APP_NAME);
        }
        // 尚未获取时读取IMEI
        if (TextUtils.isEmpty(BoxObject.IMEI)) {
            BoxObject.IMEI = ToolUtils.getDeviceIMEI(cxt);
        }
        if (TextUtils.isEmpty(BoxObject.UNID)) {
            // 获取唯一randid
            BoxObject.UNID = DeviceIdUtil.getRandomUNID(cxt, BoxObject.APP_ID);
        }

        if (TextUtils.isEmpty(BoxObject.UUID)) {
            BoxObject.UUID = DeviceIdUtil.getDeviceUUId(cxt, BoxObject.APP_ID);
        }
        // Channel lookup runs last and also returns early when a channel is already known.
        getChannelByFile(cxt);
    }

    /**
     * 读取 AndroidManifest 中 meta-data 的字符串值
     *
     * @param cxt
     * @param metaName
     * @return 未配置时返回空字符串
     */
    public static String getAppMetaStringData(Context cxt, String metaName) {
        String value = "";
        try {
            String packageName = cxt.getPackageName();
            // Any failure gives "": a missing metaData bundle or missing key throws
            // NullPointerException and is caught. Non-string values are converted, e.g. an integer
            // meta-data value 12345 becomes "12345".
            value = cxt.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.get(metaName).toString();
        } catch (Exception e) {
            // 未配置该 meta-data 时保持空字符串
        }
        return value;
    }

    public static HashMap<String, String> getHttpMap(Context cxt) {
        HashMap<String, String> req = new HashMap();
        // Prefers cached BoxObject values and computes fresh ones only when the cache is empty,
        // without storing them back.
        req.put("imei", TextUtils.isEmpty(BoxObject.IMEI) ? getDeviceIMEI(cxt) : BoxObject.IMEI);
        req.put("uuid", TextUtils.isEmpty(BoxObject.UUID) ? DeviceIdUtil.getDeviceUUId(cxt, BoxObject.APP_ID) : BoxObject.UUID);
        req.put("os", "android");
        req.put("os_version", Build.VERSION.RELEASE);
        // Falls back to BoxObject.UUID as stored, not to the value computed for "uuid" above, so
        // an empty cache leaves device_id empty or null.
        req.put("device_id", TextUtils.isEmpty(BoxObject.IMEI) ? BoxObject.UUID : BoxObject.IMEI);
        req.put("device_type", Build.MANUFACTURER);
        req.put("device_version", Build.MODEL);
        req.put("package_name", getPackageName(cxt));
        return req;
    }

    public static String getWifiMACAddress(Context context) {
        String mac_s = "";
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // With no connection info the result is ""; an exception also leaves "".
            if (info == null) {
                return "";
            }
            mac_s = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }

    public static String getPackageName(Context mContext) {
        PackageInfo packageInfo = null;
        try {
            String packageName = mContext.getPackageName();
            // Reads the app's own package name back through PackageInfo; "" if that lookup fails.
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取设备imei
    public static String getDeviceIMEI(Context mContext) {
        String IMEI = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the result is "" and the reason is logged.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.e("GET IMEI -- 获取IMEI的权限未取得授权");
                return "";
            }
            // On Android Q and newer nothing is read, so the result there is "". Below Q the
            // telephony device id is used, or ANDROID_ID when that is empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                    IMEI = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    IMEI = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Guards against getString or getDeviceId returning null, so callers always get a non-null
        // string.
        String imei = IMEI != null ? IMEI : "";
        LogUtils.i("IMEI:" + imei);
        return imei;
    }

    public static String getAndroidId(Context mContext) {
        try {
            String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Null and empty ANDROID_ID both become "", as does any exception.
            if (TextUtils.isEmpty(android_id)) {
                return "";
            } else {
                return android_id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备的唯一标识
     */
    public static String getDeviceId(Context mContext) {
        String deviceId = "";
        // Lookup order: cached IMEI, live IMEI, a DeviceId.txt file, the device UUID, and finally
        // an MD5 of APP_ID plus the current time.
        if (TextUtils.isEmpty(BoxObject.IMEI)) {
            deviceId = ToolUtils.getDeviceIMEI(mContext);
        } else {
            deviceId = BoxObject.IMEI;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            LogUtils.i("DeviceId:" + deviceId);
            return deviceId;
        }

        // 安卓10及以上
        String DOWNLOAD_PATH = "";
        // Android Q and newer use the app-specific external directory; older versions use a folder
        // at the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DOWNLOAD_PATH = mContext.getApplicationContext().getExternalFilesDir("HuWanGames").getPath() + "/";
        } else {
            DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/HuWanGames/";
        }

        deviceId = StringUtils.readTextFile(DOWNLOAD_PATH, "DeviceId.txt");
        if (TextUtils.isEmpty(deviceId)) {
            String uuid;
            if (TextUtils.isEmpty(BoxObject.UUID)) {
                uuid = DeviceIdUtil.getDeviceUUId(mContext, BoxObject.APP_ID);
            } else {
                uuid = BoxObject.UUID;
            }
            if (TextUtils.isEmpty(uuid)) {
                // Time-based value, unique per call, used only when no UUID is available; it is
                // persisted below so later calls read it back.
                uuid = GameMD5Tool.MD5(BoxObject.APP_ID + System.currentTimeMillis());
            }
            deviceId = uuid;

            // Saving the generated id makes every later call return the same value via
            // readTextFile.
            StringUtils.saveTextFile(DOWNLOAD_PATH, "DeviceId.txt", deviceId);
        }

        LogUtils.i("DeviceId:" + deviceId);
        return deviceId;
    }

    public static String getHttpAgent(Context mContext, boolean token) {
        // Produces
        // "<--uoAndroidBox--APP_ID--APP_KEY--versionCode--uid--suid--token--code--UNID-->". Empty
        // token, code and UNID become "/" and token is "/" when the flag is false; APP_ID and
        // APP_KEY are not defaulted, so they must already be loaded.
        String agent = "<--uoAndroidBox--" + BoxObject.APP_ID + "--" + BoxObject.APP_KEY + "--" + Utils.getVersionCode(mContext) + "--"
                + getUid() + "--" + getSuid() + "--"
                + (token ? isEmptyToDefault(BoxObject.loginToken) : "/") + "--" + isEmptyToDefault(BoxObject.uuuoCode) + "--"
                + isEmptyToDefault(BoxObject.UNID) + "-->";
        return agent;
    }

    /**
     * Sorts entries by value with String.compareTo (values must be non-null) and joins only the
     * values with "&", dropping keys. Example: {a=10, b=2} gives "10&2", since "10" sorts before
     * "2". An empty map gives "".
     */
    public static String HashMapVauleSort(Map<String, String> map) {
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> e : list) {
            stringBuilder.append(e.getValue()).append("&");
        }
        if (stringBuilder.length() > 0) {
            // Removes the trailing "&" left after the last value.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public static Map<String, String> getEncryptionMap(Context mContext, Map<String, String> map, boolean isAgent) {
        // Stores the current time in seconds on BoxObject so a later signing step can reuse the
        // same stamp.
        BoxObject.timeStamp = System.currentTimeMillis() / 1000L;
        map.put("appenv", "uoAndroidBox");
        map.put("gameid", BoxObject.APP_ID);
        map.put("appkey", BoxObject.APP_KEY);
        map.put("version", Utils.getVersionCode(mContext) + "");
        // Adds "uid" and "suid" derived from the channel.
        getUidAndSuid(map);

        // This overload always sends token "/" and adds "time" only when isAgent is true; the map
        // passed in is changed and returned.
        map.put("token", "/");
        if (isAgent) {
            map.put("time", String.valueOf(BoxObject.timeStamp));
        }
        map.put("code", ToolUtils.isEmptyToDefault(BoxObject.uuuoCode));
        return map;
    }

    public static Map<String, String> getEncryptionMap(Context mContext, boolean isLogin, Map<String, String> map) {
        BoxObject.timeStamp = System.currentTimeMillis() / 1000L;
        map.put("appenv", "uoAndroidBox");
        map.put("gameid", BoxObject.APP_ID);
        map.put("appkey", BoxObject.APP_KEY);
        map.put("version", Utils.getVersionCode(mContext) + "");
        getUidAndSuid(map);
        // Sends the login token only when isLogin, "/" when it is empty, and never adds "time",
        // unlike the other overload.
        if (isLogin) {
            map.put("token", ToolUtils.isEmptyToDefault(BoxObject.loginToken));
        } else {
            map.put("token", "/");
        }
        map.put("code", ToolUtils.isEmptyToDefault(BoxObject.uuuoCode));
        return map;
    }

    // 从apk中获取渠道
    public static void getChannelByFile(Context mContext) {
        // Stops early when a channel is already in memory or was cached in preferences, so the APK
        // is opened at most until a channel is found and saved.
        if (!TextUtils.isEmpty(BoxObject.channel)) {
            return;
        }
        String APP_CHANNEL = "install_channel";
        BoxObject.channel = SharedPreferencesUtils.getString(mContext, APP_CHANNEL);
        if (!TextUtils.isEmpty(BoxObject.channel)) {
            return;
        }

        ZipFile zipfile = null;
        try {
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            String sourceDir = appInfo.sourceDir;
            // The installed APK is a zip archive; sourceDir is its path.
            zipfile = new ZipFile(sourceDir);
            String entryName;
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                entryName = entry.getName();
                // Example: an entry "META-INF/channel_abc#123" gives channel "abc#123", which
                // getUid and getSuid later split. Only the first match is used.
                if (entryName.contains("META-INF/channel_")) {
                    BoxObject.channel = entryName.replace("META-INF/channel_", "");
                    // Cached under "install_channel" so later launches skip the zip scan. If no
                    // entry matches, the channel stays as read from preferences.
                    SharedPreferencesUtils.setString(mContext, APP_CHANNEL, BoxObject.channel);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed whatever happened in the scan.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getUid() {
        String uid = null;
        String channel = BoxObject.channel;
        String appkey = BoxObject.APP_KEY;
        // With no channel, the app key stands in as uid. Example: channel "abc#123" gives "abc",
        // and "abc" alone gives "abc".
        if (TextUtils.isEmpty(channel) || channel == null) {
            uid = appkey;
        } else {
            uid = channel;
            if (channel.contains("#")) {
                String[] channels = channel.split("#");
                uid = channels[0];
            }
        }
        return uid;
    }

    public static String getSuid() {
        // suid defaults to "/" and is set only when the channel has text after "#". Example:
        // "abc#123" gives "123", while "abc#" splits to ["abc"] because split drops trailing empty
        // strings, so the result stays "/".
        String suid = "/";
        String channel = BoxObject.channel;
        if (!TextUtils.isEmpty(channel) && channel != null) {
            if (channel.contains("#")) {
                String[] channels = channel.split("#");
                if (channels.length > 1) {
                    suid = channels[1];
                }
            }
        }
        return suid;
    }

    public static void getUidAndSuid(Map<String, String> map) {
        String uid = null;
        String suid = "/";
        String channel = BoxObject.channel;
        String appkey = BoxObject.APP_KEY;
        // Same rules as getUid and getSuid, but writes both results into the map.
        if (TextUtils.isEmpty(channel) || channel == null) {
            uid = appkey;
        } else {
            uid = channel;
            if (channel.contains("#")) {
                String[] channels = channel.split("#");
                if (channels.length > 1) {
                    uid = channels[0];
                    suid = channels[1];
                } else {
                    uid = channels[0];
                }
            }
        }
        map.put("uid", uid);
        map.put("suid", suid);
    }

    public static String isEmptyToDefault(String str) {
        // "/" replaces any value StringUtils.isEmpty reports as empty, so the agent string and
        // request maps never carry a blank field.
        if (StringUtils.isEmpty(str)) {
            return "/";
        }
        return str;
    }
}
