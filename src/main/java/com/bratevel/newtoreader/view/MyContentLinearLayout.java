/*
 * Wires together an article screen's inflated children: a header image, tag and title, the content
 * web view, a magazine footer and a comment button. onFinishInflate looks the children up by id
 * and casts them, so the layout must contain them with those types, and the other methods rely on
 * those references. The listener setters forward to the children. Text size, color, image refresh
 * and content calls are passed on to the web view. setChangeBgColor recolors the tag and title
 * from the stored night-mode preference.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newcustom.view.MyMaskImageView;
import com.bratevel.phone.bean.ListItemBean;
import com.bratevel.phone.util.DensityUtil;
import com.bratevel.phone.util.PreferencesUtil;

public class MyContentLinearLayout extends LinearLayout implements ILoadPageFinished {
	private MyImageView myIv;
	private TextView tagview;
	private TextView titletv;
	private ContentWebview cweb;
	private LinearLayout tagLl;
	private MyMagazineBottomLayout magBtRl;
	private TextView shafaTv;
	/**
	 * Menu listener for the comment button. setIMenuOnClick also hands the same instance to the
	 * magazine footer.
	 */
	private IMenuOnClick listener;

	public MyContentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		myIv = (MyImageView) findViewById(R.id.reader_content_imagview);
		cweb = (ContentWebview) findViewById(R.id.reader_content_webview);
		tagLl = (LinearLayout) findViewById(R.id.reader_content_tag_ll);
		tagview = (TextView) findViewById(R.id.reader_content_tag_textview);
		titletv = (TextView) findViewById(R.id.reader_content_textview_title);
		magBtRl = (MyMagazineBottomLayout) findViewById(R.id.reader_content_bottom_magazine_rl);
		shafaTv = (TextView) findViewById(R.id.comment_reader_shafa_tv);
		// The listener is read when the click happens, so it may be set after inflation.
		shafaTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.menuOnClick(v);
				}
			}
		});
		MyMaskImageView commentPicIv = (MyMaskImageView) findViewById(R.id.comment_reader_title_pic);
		// Marks the comment icon as selected, so it shows as a silhouette in the mask color.
		commentPicIv.setSelect(R.drawable.ic_top_quan, true);
		setChangeBgColor();
	}

	public void setIOnClickView(IOnClickView iOnclick) {
		myIv.setIOnClickView(iOnclick);
		cweb.setIOnClickView(iOnclick);
		// This layout becomes the web view's load-finished listener. The web view reports
		// completion only when it also has the click listener set on the line above.
		cweb.setILoadPageFinished(this);
	}

	public void setIMenuOnClick(IMenuOnClick iOnclick) {
		magBtRl.setIMenuOnClick(iOnclick);
		listener = iOnclick;
	}

	public void setChangeBgColor() {
		boolean bb = PreferencesUtil.getReadModel(getContext());
		if (bb) {
			tagview.setTextColor(getResources().getColor(R.color.read_night));
			tagLl.setBackgroundResource(R.drawable.iv_sweep2);
			titletv.setTextColor(getResources().getColor(R.color.read_night));
			titletv.setBackgroundColor(getResources().getColor(R.color.read_night_bg_black));

		} else {
			tagview.setTextColor(getResources().getColor(R.color.read_day));
			tagLl.setBackgroundResource(R.drawable.iv_sweep);
			titletv.setTextColor(getResources().getColor(R.color.read_day));
			titletv.setBackgroundColor(getResources().getColor(R.color.read_day_bg_black));
		}
	}

	public MyImageView getMyImageView() {
		return myIv;
	}

	public ContentWebview getContentWebview() {
		return cweb;
	}

	public void setTopData(String url, String tag, String title) {
		myIv.setUrl(url);
		tagview.setText(tag);
		titletv.setText(title);
		// myIv.setUrl has already hidden the image for an empty URL. In that case the tag spans
		// the full width; otherwise it is fixed at 110 dp, converted to pixels for the screen
		// density.
		if (TextUtils.isEmpty(url)) {
			LayoutParams params = (LayoutParams)tagview.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			tagview.setLayoutParams(params);
		} else {
			LayoutParams params = (LayoutParams) tagview.getLayoutParams();
			params.width = DensityUtil.dip2px(getContext(), 110);
			tagview.setLayoutParams(params);
		}
	}
	public void changeSize(int size) {
		cweb.changeSize(size);
	}

	public void changeColor(String color) {
		// The web view first updates its own text color and background. Then this layout recolors
		// the tag and title from the same preference.
		cweb.changeColor(color);
		setChangeBgColor();
	}

	public void flushPage(String id, String path) {
		cweb.flushPage(id, path);
	}

	public void showData(String data, String sourceUrl, ListItemBean aboutbean, ListItemBean recommbean) {
		// Empty or null data leaves the current page as it is.
		if (!TextUtils.isEmpty(data)) {
			cweb.showData(data);
		}
	}


	@Override
	public void onLoadPageFinished(boolean isOk) {
	}
}
