/*
 * Shows a full-screen popup where the user enters a phone number, requests an SMS code, and binds
 * the number with that code. Showing the window clears both fields and rebuilds the resend
 * countdown from BoxObject.sendCodeLastTime, a static time shared across instances, so the
 * 60-second wait carries over when the popup is closed and reopened. The send button starts the
 * timer built in showAtLocation and asks HttpService for a code. The next button sends the number
 * and code to HttpService.bindByMobile, whose result returns through bindlistener. Dismissing
 * cancels and drops both countdowns, so showAtLocation must run again before the send button is
 * usable.
 */
package com.sylevik.zcgame.wzzc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylevik.zcgame.wzzc.R;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.http.HttpService;
import com.sylevik.zcgame.wzzc.open.UGameNetListener;
import com.sylevik.zcgame.wzzc.utils.ShowMessageUtils;
import com.sylevik.zcgame.wzzc.utils.StringUtils;
import com.sylevik.zcgame.wzzc.utils.Utils;

public class BindMobileView extends PopupWindow{
    View bind_mobile_view;
    EditText mobileEdit;
    EditText vercodeEdit;
    TextView send_code;
    /**
     * Full 60-second countdown started by the send button; it is null until showAtLocation creates
     * it, and null again after dismiss.
     */
    private CountDownTimer timer;

    private String mobile_num;
    private String sms_code;

    public OnClickBackListener onClickBackListener;
    private final View conentView;

    /**
     * Countdown for what remains of an earlier wait; it is created only when the popup opens
     * within 60 seconds of the last send.
     */
    private CountDownTimer timer_start = null;

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public BindMobileView setOnClickBackListener(
            OnClickBackListener onClickBackListener) {
        this.onClickBackListener = onClickBackListener;
        return this;
    }

    public interface OnClickBackListener{
         void onBackClick();
    }
    private final Activity mActivity;
    public BindMobileView(Activity context ) {
        super(context);
        mActivity = context;

        //設置popupWindow布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popup_bind_mobile, null);
        //設置布局
        this.setContentView(conentView);
        // 設置彈出窗體的寬高
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so the text fields can receive keyboard input.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置背景透明
        bindView();
    }

    private void bindView() {
        bind_mobile_view = conentView.findViewById(R.id.bind_mobile_view);
        mobileEdit = conentView.findViewById(R.id.input_mobile_edit) ;
        vercodeEdit = conentView.findViewById(R.id.ver_code_edit) ;
        send_code = conentView.findViewById(R.id.send_yz_tv);
        bind_mobile_view.setVisibility(View.VISIBLE);
        send_code.findViewById(R.id.send_yz_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNum  = mobileEdit.getText().toString().trim();
               // A valid number records the send time before the request, so a reopened popup
               // resumes the countdown. The button stays disabled until a timer's onFinish enables
               // it again.
               if (Utils.isPhoneNumberValid(mobileNum)){

                   BoxObject.sendCodeLastTime = System.currentTimeMillis();

                   v.setEnabled(false);
                   // timer is built in showAtLocation, so this click relies on the popup having
                   // been shown first.
                   timer.start();
                   HttpService.getMobileCode(mActivity,mobileNum);
               }else {
                   ShowMessageUtils.show(mActivity,"请检查手机号码是否正确");
               }
            }
        });
        conentView.findViewById(R.id.bind_mobile_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        conentView.findViewById(R.id.bind_mobile_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile_num  = mobileEdit.getText().toString().trim();
                sms_code  = vercodeEdit.getText().toString().trim();
                // Only emptiness is checked here; the number is not validated again, and the
                // server's reply decides the outcome through bindlistener.
                if (!StringUtils.isEmpty(mobile_num)){
                    if (!StringUtils.isEmpty(sms_code)){
                        HttpService.bindByMobile(mActivity,mobile_num,sms_code,bindlistener);
                    }else {
                        ShowMessageUtils.show(mActivity,"请填写验证码");
                    }
                }else {
                    ShowMessageUtils.show(mActivity,"请填写手机号");
                }
            }
        });

        conentView.findViewById(R.id.clean_mobile_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileEdit.setText("");
            }
        });
        conentView.findViewById(R.id.clean_yz_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vercodeEdit.setText("");
            }
        }) ;
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mobileEdit.setText("");
        vercodeEdit.setText("");
        // Time since the last code request decides the button state. For example, a send 15000 ms
        // ago leaves 45000 ms, counted down in 1000 ms ticks, with the label showing the remaining
        // whole seconds.
        long time = System.currentTimeMillis() - BoxObject.sendCodeLastTime;
        if (time >= 60000){
            send_code.setEnabled(true);
            send_code.setText("发送验证码");
        }else {
            send_code.setEnabled(false);
            timer_start = new CountDownTimer(60000-time, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    send_code.setText(millisUntilFinished/1000+ "秒");
                }

                @Override
                public void onFinish() {
                    send_code.setEnabled(true);
                    send_code.setText("发送验证码");
                }
            };
            timer_start.start();
        }
        // A fresh 60-second timer is built on every show, because dismiss cancels the previous one
        // and sets it to null.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                send_code.setText(millisUntilFinished/1000+ "秒");

            }

            @Override
            public void onFinish() {
                send_code.setEnabled(true);
                send_code.setText("发送验证码");
            }
        };
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Cancelling stops any pending onTick and onFinish callbacks from touching the button
        // after the window is gone.
        super.dismiss();
        if(null != timer_start){
            timer_start.cancel();
            timer_start =null;
        }
        if(null != timer){
            timer.cancel();
            timer =null;
        }
    }

    /**
     * On success this confirms and closes the popup; on failure it shows the server's message text
     * and leaves the popup open for a retry.
     */
    UGameNetListener bindlistener = new UGameNetListener() {
        @Override
        public void authSuccess(Object data) {
            ShowMessageUtils.show(mActivity,"绑定成功");
            dismiss();
        }

        @Override
        public void authFail(String data) {
            ShowMessageUtils.show(mActivity,data);
        }
    };


}
