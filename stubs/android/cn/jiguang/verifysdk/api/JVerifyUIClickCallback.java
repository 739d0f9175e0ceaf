// Stand-in for the JVerification SDK (not served): click handler of a custom view added to the
// auth page configuration.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
