/*
 * Wraps one cancelable loading Dialog built from share_loading. show and hide check isShowing
 * first, so repeated calls do nothing, and setNoCancel stops the back key from dismissing it.
 */
package com.bratevel.share_library;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class SharePopupWindowUtilt {
	public Dialog loadPw;
	public SharePopupWindowUtilt(Context mContext) {
		loadPw = getLoadPw(mContext);
	}
	private Dialog getLoadPw(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.share_loading, null);
		Dialog dialog = new Dialog(mContext, R.style.share_commondialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}
	public void showLoadingPw(){
		if(loadPw!=null&&!loadPw.isShowing()){
			loadPw.show();
		}
	}
	
	public void hideLoadingPw(){
		if(loadPw!=null&&loadPw.isShowing()){
			loadPw.dismiss();
		}
	}
	public void setNoCancel(){
		loadPw.setCancelable(false);
	}
}
