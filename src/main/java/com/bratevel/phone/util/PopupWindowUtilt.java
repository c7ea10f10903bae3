/*
 * Wraps a loading Dialog that holds a RingView spinner. The dialog is built once in the
 * constructor and reused. Showing it starts the rotation, and the dismiss listener stops it,
 * whether code dismissed the dialog or the user cancelled it.
 */
package com.bratevel.phone.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.pull.view.RingView;

/**
 * @description:自定义的PopupWindow类. 
 */
@SuppressLint("InflateParams")
public class PopupWindowUtilt{
	public Dialog loadPw;
	private RingView ringview;
	
	public PopupWindowUtilt(Context context){
		loadPw = getLoadPw(context);
	}
	
	
	private Dialog getLoadPw(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_load, null);
		ringview = (RingView) view.findViewById(R.id.pw_loading_ringview);
		Dialog dialog = new Dialog(context, R.style.commondialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				ringview.stopAnim();
				android.util.Log.e("msg", "ondismiss....");
			}
		});
		return dialog;
	}
	
	
   /**
    * 显示loadingPw
    */
	public void showLoadingPw(){
		// The dialog is only shown, and the rotation only started, when it is not already showing,
		// so repeated calls do not restart the animation.
		if(loadPw!=null&&loadPw.isShowing()==false){
			loadPw.show();
			ringview.startRotate();
		}
	}
	
	/**
	 * 隐藏loadingPw
	 */
	public void hideLoadingPw(){
		if(loadPw!=null&&loadPw.isShowing()==true){
			loadPw.dismiss();
		}
	}

	/**
	 * 设置loadPw不可以点点击取消。
	 */
   public void setNoCancel() {
		// This turns off cancelling with the back key on the already-built dialog, so only
		// hideLoadingPw closes it afterwards.
		loadPw.setCancelable(false);
	}
 
}
