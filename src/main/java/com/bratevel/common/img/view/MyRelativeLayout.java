/*
 * Wraps one page viewer: it inflates a layout holding a MyNewImageView and a progress bar, then
 * forwards the page number, bitmap, zoom state and IRedraw listener to the image view.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bratevel.mobileforcamera.reader.R;

public class MyRelativeLayout extends RelativeLayout {


	private MyNewImageView newimageview;

	private ProgressBar bar;
	public MyRelativeLayout(Context context) {
		super(context);
		initview(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	public void setIRedraw(MyNewImageView.IRedraw iredraw){
		newimageview.setIRedraw(iredraw);
	}
	public void initview(Context context) {
		// Both fields come from this layout, so every other method relies on initview having run,
		// as both constructors ensure.
		View v = LayoutInflater.from(context).inflate(
				R.layout.fragment_imge, null);	
		addView(v, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		newimageview = (MyNewImageView) v.findViewById(R.id.fg_mynewimge);
		bar=(ProgressBar) v.findViewById(R.id.fg_loading_bar);
	}

	public void handlerLoadBar(boolean isShow) {
		if (isShow) {
			bar.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the bar's layout space.
			bar.setVisibility(View.GONE);
		}
	}

	public int getMPage() {
		return newimageview.getPage();
	}

	public void setMPage(int page) {
		newimageview.setPage(page);
	}

	public void setBitmap(Bitmap bmp) {
		newimageview.setBitmap(bmp);
	}
	 public boolean isZoom(){
		return  newimageview.isZoom();
	}
	 public MyNewImageView getMyNewImageView(){
		return newimageview;
	}
}
