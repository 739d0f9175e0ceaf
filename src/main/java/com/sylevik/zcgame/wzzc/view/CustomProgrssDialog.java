/*
 * Shows a centred, modal progress dialog whose loading view animates only while the dialog is
 * visible.
 */
package com.sylevik.zcgame.wzzc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sylevik.zcgame.wzzc.R;

public class CustomProgrssDialog extends Dialog {
	private Context context = null;
	private LVCircular loadingImageView ;
	public CustomProgrssDialog(Context context){
    	super(context, R.style.uuuo_progrss_dialog);
		this.context = context;
     	setContentView(R.layout.uuuo_view_custom_progress_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The back key can cancel the dialog, but touches outside it cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }
	
	@Override
	public void hide() {
		// Unlike dismiss, hide keeps the cached view and only stops and hides it.
		super.hide();
		if(loadingImageView!=null){
			loadingImageView.stopAnim();
			loadingImageView.setVisibility(View.GONE);
		}
	 
	}
	
	@Override
	public void show() {
		super.show();
		// The view is looked up after super.show() and cached. dismiss clears the cache, so the
		// next show looks it up again.
		if(loadingImageView== null){
			loadingImageView = findViewById(R.id.sf_iv_progress_dialog_loading);
		}
		loadingImageView.startAnim();
		loadingImageView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(loadingImageView!=null){
			loadingImageView.stopAnim();
			loadingImageView = null;
		}
	}
}
