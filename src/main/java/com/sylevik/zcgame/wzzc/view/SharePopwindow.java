/*
 * Builds a full-width, content-high share popup with three rows that all report to the caller's
 * click listener, plus a cancel button that closes it. backgroundalpha sets the host activity
 * window's alpha, and every dismissal restores it to 1 through the dismiss listener.
 */
package com.sylevik.zcgame.wzzc.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylevik.zcgame.wzzc.R;

public class SharePopwindow extends PopupWindow{

	public SharePopwindow(Activity context,OnClickListener itemsonclick){
		super(context);
		initview(context,itemsonclick);
	}

	private void initview(final Activity context, OnClickListener itemsonclick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View readview = inflater.inflate(R.layout.popwindow_share, null);

		LinearLayout weixinghaoyou = readview.findViewById(R.id.weixinghaoyou);
		LinearLayout pengyouquan = readview.findViewById(R.id.pengyouquan);
		LinearLayout linkshare = readview.findViewById(R.id.linkshare);

		//cancle按钮
		TextView cancle = readview.findViewById(R.id.share_cancle);

		//取消按鈕
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss listener also restores the alpha, so this call only repeats that
				// step.
				dismiss();
				backgroundalpha(context,1f);
			}
		});

		// One listener serves all three rows, so it must tell them apart from the view it
		// receives.
		weixinghaoyou.setOnClickListener(itemsonclick);
		pengyouquan.setOnClickListener(itemsonclick);
		linkshare.setOnClickListener(itemsonclick);

		//設置彈出窗體的View
		this.setContentView(readview);
		// 設置彈出窗體的寬
		this.setWidth(LayoutParams.FILL_PARENT);
		// 設置彈出窗體的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 設置彈出窗體可點擊
		this.setFocusable(true);
		this.setTouchable(true);

		//关闭时恢复背景透明度
		this.setOnDismissListener(() -> backgroundalpha(context,1f));
	}
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundalpha(Activity context, float bgAlpha){
		// Changes the alpha of the whole activity window, not the popup, and adds FLAG_DIM_BEHIND
		// on each call; nothing here clears that flag.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}


}
