/*
 * A footer block that shows a magazine's picture, title and publish date, and it is hidden as soon
 * as it is inflated. setData fills the children found in onFinishInflate. Clicks on the whole
 * block go to the IMenuOnClick listener only while the block is visible.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;

public class MyMagazineBottomLayout extends RelativeLayout {
	private ImageView picIv;
	private TextView titleTv;
	private TextView pubDateTv;
	private IMenuOnClick iOnclick;

	public MyMagazineBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleTv = (TextView) findViewById(R.id.bottom_magazine_title_tv);
		pubDateTv = (TextView) findViewById(R.id.bottom_magazine_pubdate_tv);
		picIv = (ImageView) findViewById(R.id.bottom_magazine_pic_iv);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after inflation.
				if (getVisibility() == VISIBLE && iOnclick != null) {
					iOnclick.menuOnClick(v);
				}
			}
		});
		// setData leaves visibility unchanged, so data can be filled in while the block stays
		// hidden.
		setVisibility(GONE);
	}
	public void setData(String url, String title, String pubdate) {
		titleTv.setText(title);
		pubDateTv.setText(pubdate);
		BitmapLoadUtil.display(picIv, url);
	}

	public void setIMenuOnClick(IMenuOnClick iOnclick) {
		this.iOnclick = iOnclick;
	}


}
