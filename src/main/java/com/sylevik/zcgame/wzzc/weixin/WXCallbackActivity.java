/*
 * Receives WeChat SDK results delivered to this activity and checks that an authorization response
 * carries the state last issued by WeixinComponent.login. If it does, the code goes to HttpService
 * for login or account binding, depending on BoxObject.isWeixinLogin. onCreate and onNewIntent
 * both pass the incoming intent through the IWXAPI, which dispatches to onReq or onResp. onResp
 * always finishes the activity, whether or not the response was accepted.
 */
package com.sylevik.zcgame.wzzc.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sylevik.zcgame.wzzc.base.BaseApplication;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.http.HttpService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(BaseApplication.lAContext.getApplicationContext(), "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused
        // rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("WX-SNS", "onReq");
    }
    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp instanceof SendAuth.Resp){
            String expectedState = WeixinComponent.authState;
            String receivedState = ((SendAuth.Resp) baseResp).state;
            // A null expected state, as before any login or after a response was consumed, rejects
            // every response.
            boolean stateMatches = expectedState != null && expectedState.equals(receivedState);
            if (stateMatches) {
                // Clearing the state on a match makes each issued state usable once, so a repeated
                // response with the same state is dropped.
                WeixinComponent.authState = null;
            }
            // The code is forwarded only for ERR_OK with a matching state.
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK && stateMatches){
                if (BoxObject.isWeixinLogin)
                    HttpService.loginByWeiXin(BaseApplication.lAContext, ((SendAuth.Resp) baseResp).code);
                else
                    HttpService.bindByWeiXin(BaseApplication.lAContext, ((SendAuth.Resp) baseResp).code);
            }
        }
        // Runs for every response, including failures and non-auth responses, so the activity
        // never stays open.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
