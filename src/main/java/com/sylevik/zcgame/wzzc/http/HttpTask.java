/*
 * Runs one signed HTTP request off the UI thread and reports the outcome to an HttpListener.
 * onPreExecute runs first on the UI thread: it calls onStart, may show a progress dialog, and adds
 * a "sign" entry to the parameters. doInBackground then sends them as a GET query or a POST form
 * and returns the body, or null. onPostExecute closes the dialog, parses the body as HttpResult
 * and dispatches to exactly one of onSuccess, onFailure or onExcetion, then onFinish.
 */
package com.sylevik.zcgame.wzzc.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.bridge.JniObject;
import com.sylevik.zcgame.wzzc.utils.JsonTool;
import com.sylevik.zcgame.wzzc.utils.LogUtils;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;
import com.sylevik.zcgame.wzzc.view.CustomProgrssDialog;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Void, Void, String> {
    /**
     * Compared against the parsed result code, while GET shares its value 0 only as a request
     * type; a _http_Type other than GET or POST sends nothing and ends in onExcetion.
     */
    public static final int OK = 0;
    public static final int GET = 0;
    public static final int POST = -1;
    /**
     * Held weakly so a pending task does not keep its screen alive; it must be an Activity for the
     * dialog to appear.
     */
    private final WeakReference<Context> mWeakReference;
    protected boolean is_Show_Progress;
    private String _url;
    private Map<String, String> _params;
    private final int _http_Type;
    private final HttpListener _listener;
    CustomProgrssDialog dialog;
    private String userAgent;

    public HttpTask(Context ctx, boolean is_Show_Progress, String url, Map<String, String> map, int http_type, HttpListener listener) {
        mWeakReference = new WeakReference<>(ctx);
        this.is_Show_Progress = is_Show_Progress;
        _url = url;
        _params = map;
        _http_Type = http_type;
        _listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (_listener != null) {
            _listener.onStart();
        }
        // dialog
        if (is_Show_Progress) {
            try {
                // A Context that is not an Activity throws here and is caught below, so the
                // request still goes out without a dialog.
                Activity activity = (Activity) mWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    dialog = new CustomProgrssDialog(activity);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    LogUtils.e("BaseTask--dialog : Activity is finishing");
                }
            } catch (Exception e) {
                dialog = null;
                LogUtils.e("BaseTask--dialog-Error: " + e.getMessage());
            }
        }
        if (_params == null) {
            _params = new HashMap<>();
        }

        // The signature is computed over a copy, so anything getEncryptionMap puts into it feeds
        // the signature without being sent; only "sign" is added to the sent parameters.
        HashMap<String, String> signMap = new HashMap<String, String>(_params);

        // Requests whose URL contains any of these three fragments get the true variant of both
        // the user agent and the signing fields.
        if (_url.contains("login_by_token") || _url.contains("mobile_bind") || _url.contains("wechat_bind")) {
            userAgent = ToolUtils.getHttpAgent(BaseApplication.lAContext.getApplicationContext(), true);
            ToolUtils.getEncryptionMap(BaseApplication.lAContext.getApplicationContext(), true, signMap);
        } else {
            userAgent = ToolUtils.getHttpAgent(BaseApplication.lAContext.getApplicationContext(), false);
            ToolUtils.getEncryptionMap(BaseApplication.lAContext.getApplicationContext(), false, signMap);
        }

        LogUtils.d("android http map value ：" + signMap);

        String sortValue = ToolUtils.HashMapVauleSort(signMap);
        String sign = JniObject.getSignString(sortValue);
        _params.put("sign", sign);

        LogUtils.d("android http sort sortValue ：" + sortValue);
        LogUtils.d("android http sign ：" + sign);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            switch (_http_Type) {
                case GET:
                    StringBuilder strParam = new StringBuilder("?");
                    String encoded, k, v;
                    try {
                        for (Map.Entry<String, String> entry : _params.entrySet()) {
                            k = entry.getKey();
                            v = entry.getValue();
                            encoded = v != null ? new String(v.getBytes(), "UTF-8") : null;
                            // A null value is sent as an empty one.
                            encoded = encoded != null ? URLEncoder.encode(encoded, "UTF-8") : "";
                            strParam.append("&").append(k).append("=").append(encoded);
                        }
                        // The loop prefixes every pair with "&", so this drops the one after "?";
                        // "sign" is always present, so at least one pair exists, e.g. "?&sign=x"
                        // becomes "?sign=x". Only values are URL-encoded, not keys.
                        strParam.deleteCharAt(1);
                        // This changes _url itself, so the log in onPostExecute shows the full
                        // query string for GET requests.
                        _url = _url + strParam.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HttpRequest _get = HttpRequest.get(_url).readTimeout(10000).connectTimeout(6000)
                            .userAgent(userAgent);

                    // A non-200 status or an empty body falls through to return null, which
                    // onPostExecute reports through onExcetion.
                    if (_get.ok()) {
                        String _result = _get.body();
                        if (!TextUtils.isEmpty(_result)) {
                            return _result;
                        }
                    }
                    break;
                case POST:
                    HttpRequest _post = HttpRequest.post(_url).readTimeout(10000).connectTimeout(6000)
                            .userAgent(userAgent)
                            .form(_params);
                    if (_post.ok()) {
                        String _result = _post.body();
                        if (!TextUtils.isEmpty(_result)) {
                            return _result;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("xxx Exception", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        if (LogUtils.OPEN_LOG) {
            System.out.println("url=" + _url + " params="
                    + _params.toString() + "\n response=" + result);
        }

        // Null or empty results call onExcetion then onFinish and return early, so the parsing
        // below only sees a non-empty body.
        if (TextUtils.isEmpty(result)) {
            // 请求失败或返回内容为空
            if (_listener != null) {
                _listener.onExcetion("data数据为空值");
                _listener.onFinish();
            }
            return;
        }
        try {
            if (TextUtils.isEmpty(result)) {
                if (_listener != null) {
                    _listener.onExcetion("返回数据为空");
                }
            } else {
                HttpResult _result = JsonTool.toBean(result, HttpResult.class);
                if (_result != null) {
                    // The code is compared as text with "0"; any other value, including a code the
                    // JSON lacks, goes to onFailure.
                    if (TextUtils.equals(String.valueOf(_result.getCode()), String.valueOf(OK))) {
                        if (_listener != null) {
                            _listener.onSuccess(_result);
                        }
                    } else {
                        if (_listener != null) {
                            _listener.onFailure(_result);
                        }
                    }
                } else {
                    if (_listener != null) {
                        _listener.onExcetion("异常错误");
                    }
                }
            }
        } catch (Exception e) {
            if (_listener != null) {
                _listener.onExcetion("异常错误：" + e.getMessage());
                LogUtils.d(e.getMessage());
            }
            e.printStackTrace();
        }
        // Reached on every non-empty path, so the listener gets onFinish exactly once per request.
        if (_listener != null) {
            _listener.onFinish();
        }

    }
}
