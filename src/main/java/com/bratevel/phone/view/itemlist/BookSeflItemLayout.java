/*
 * Shows one issue row of a bookshelf with two download sections, the original (yb views) and the
 * image-and-text one (tw views), each with a label, an icon and progress text. setData is the
 * entry point. It marks the date with a download tag, sets icons and colors through changeStatus,
 * and shows or hides the tw section according to getTwRead. It then fills in the date and progress
 * through setInitData. Both sections read the same state codes: 2 shows the 已读 label and -1 shows
 * a start icon with zero progress. Clicks on either section go to the single listener given to
 * setOnClickListener.
 */
package com.bratevel.phone.view.itemlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.view.DownloadImageView;
import com.bratevel.util_library.FileSizeUtil;

public class BookSeflItemLayout extends LinearLayout {

	private TextView dateTv;

	private View ybLayout;					// 原版布局
	private TextView ybTv;
	private DownloadImageView ybDownloadIv;
	private TextView ybProgressTv;

	private View twLayout;					// 图文布局
	private TextView tuwenTv;
	private DownloadImageView twDownloadIv;
	private TextView twProgressTv;

	/**
	 * Bounds are set once, to the drawable's minimum size, because setCompoundDrawables draws a
	 * drawable only with the bounds it already has.
	 */
	private Drawable downloadTag;
	/**
	 * The caller's listener is held here instead of being set on the row itself; MyOnclick
	 * forwards clicks from either section to it.
	 */
	private OnClickListener l;

	public BookSeflItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.view_bookself_item_download, this);
		dateTv = (TextView) findViewById(R.id.item_date_tv);				// 日期

		ybLayout = findViewById(R.id.item_yb_layout);						// 原版布局
		ybTv = (TextView) findViewById(R.id.item_yuanban_tv);
		ybDownloadIv = (DownloadImageView) findViewById(R.id.item_download_iv);
		ybProgressTv = (TextView) findViewById(R.id.item_progress_tv);

		twLayout = findViewById(R.id.item_tw_layout);						// 图文布局
		tuwenTv = (TextView) findViewById(R.id.item_tuwen_tv);
		twDownloadIv = (DownloadImageView) findViewById(
				R.id.item_twdownload_iv);
		twProgressTv = (TextView) findViewById(R.id.item_twprogress_tv);

		downloadTag = context.getResources().getDrawable(						
				R.drawable.bookself_download_tag);
		downloadTag.setBounds(0, 0, 
				downloadTag.getMinimumWidth(),
				downloadTag.getMinimumHeight());

		MyOnclick onclick = new MyOnclick();
		ybLayout.setOnClickListener(onclick);
		twLayout.setOnClickListener(onclick);
	}

	/**
	 * isHave == true 有图文 隐藏的布局加入显示
	 * 
	 * isHave == false 无图文 隐藏图文布局
	 * 
	 * @param isHave
	 */
	private void hasTw(boolean isHave) {
		if (isHave) {
			tuwenTv.setVisibility(View.VISIBLE);
			twDownloadIv.setVisibility(View.VISIBLE);
			twProgressTv.setVisibility(View.VISIBLE);
			twLayout.setVisibility(View.VISIBLE);
		} else {
			tuwenTv.setVisibility(View.GONE);
			twDownloadIv.setVisibility(View.GONE);
			twProgressTv.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the empty section's space, so the row layout does
			// not shift when there is no tw version.
			twLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.l = l;
	}

	public void setData(OfflineMagSubBean offb) {
		// Order matters here. changeStatus writes 已读0% for a state-2 section, and setInitData,
		// which runs last, replaces it with the stored read progress.
		isFinishDownload(offb);
		changeStatus(offb, false);
		if(offb.getTwRead() == 1){
			hasTw(true);
			changeStatus(offb, true);
		} else {
			hasTw(false);
		}
		setInitData(offb);
	}

	/**
	 * 设置初始数据
	 */
	private void setInitData(OfflineMagSubBean offb) {
		dateTv.setText(offb.getIssue());

		int state = offb.getState();
		// State 2 shows the saved read progress, for example 已读40% for 40. State -1 empties the
		// text and sets the icon's progress to zero. Every other state derives progress from the
		// downloaded file's size against the expected size.
		if(state == 2){								// 已读
			setProgress("已读", offb.getReadProgress(), false);
		} else if(state == -1){						// 未下载
			ybDownloadIv.setProgress(0);
			ybProgressTv.setText("");
			ybProgressTv.setBackgroundResource(R.drawable.transparent);
		} else {									// 按已下载文件大小计算进度
			long curr = FileSizeUtil.getFileSizes(offb.getPath());
			int progress = FileSizeUtil.getProgress(curr, offb.getFileSize());
			// Capped at 100 whatever FileSizeUtil.getProgress returns, so the text never shows
			// more than 100%.
			progress = Math.min(progress, 100);
			setProgress("", progress, false);
		}

		// The tw section is filled only when it is shown, which is when getTwRead is 1.
		if(offb.getTwRead()== 1){ 
			int state_tw = offb.getState_tuwen();
			if(state_tw == 2){
				setProgress("已读", offb.getReadProgress_tuwen(), true);
			} else if(state_tw == -1){
				twDownloadIv.setProgress(0);
				twProgressTv.setText("");
				twProgressTv.setBackgroundResource(R.drawable.transparent);
			} else {
				long curr = FileSizeUtil.getFileSizes(offb.getPath_tuwen());
				int progress = FileSizeUtil.getProgress(curr, offb.getFileSize_tuwen());
				progress = Math.min(progress, 100);
				setProgress("", progress, true);
			}
		}
	}

	/**
	 * 通过传入 offb 杂志 boolean 值判断 true 是图文 false 是原版
	 * 
	 * @param offb
	 * @param isTw
	 */
	public void changeStatus(OfflineMagSubBean offb, boolean isTw) {
		if(isTw){
			int status = offb.getState_tuwen();							// 图文
			if(status == 2){											// 已读
				twDownloadIv.setVisibility(View.GONE);
				twProgressTv.setTextColor(getContext().getResources().
						getColor(R.color.gray));
				setProgress("已读", 0, true);
				setTextColor(true, true);
			} else {
				// The label and progress text are grayed first, and then the progress text is set
				// to red. So in any state but 2, the label stays gray while the progress text is
				// red.
				setTextColor(false, true);
				twDownloadIv.setVisibility(View.VISIBLE);
				twDownloadIv.setColor(
						getContext().getResources().getColor(R.color.red));
				twProgressTv.setTextColor(getContext().getResources().getColor(R.color.red));
	
				// States 1 and 3 both use the transparent image, and a code outside -1 to 3 leaves
				// the image unchanged.
				if(status == -1){										// 准备下载／重新下载
					twDownloadIv.setImageResource(R.drawable.download_start);
				} else if(status == 0){
					twDownloadIv.setImageResource(R.drawable.download_pause);
				} else if(status == 1){
					twDownloadIv.setImageResource(R.drawable.transparent);
				} else if(status == 3){
					twDownloadIv.setImageResource(R.drawable.transparent);
				}

			}
		} else {
			int status = offb.getState();
			if(status == 2){											// 已读
				ybDownloadIv.setVisibility(View.GONE);
				ybProgressTv.setTextColor(getContext().getResources().
						getColor(R.color.gray));
				setProgress("已读", 0, false);
				setTextColor(true, false);
			} else {
				setTextColor(false, false);
				ybDownloadIv.setVisibility(View.VISIBLE);
				ybDownloadIv.setColor(
						getContext().getResources().getColor(R.color.red));
				ybProgressTv.setTextColor(getContext().getResources().getColor(R.color.red));

				if(status == -1){										// 准备下载／重新下载
					ybDownloadIv.setImageResource(R.drawable.download_start);
				} else if(status == 0){
					ybDownloadIv.setImageResource(R.drawable.download_pause);
				} else if(status == 1){
					ybDownloadIv.setImageResource(R.drawable.transparent);
				} else if(status == 3){
					ybDownloadIv.setImageResource(R.drawable.transparent);
				}
			}
		}
	}

	public void isFinishDownload(OfflineMagSubBean offb) {
		// For file type 1, the tag is removed only when the original is in state 2 and the tw
		// version is either absent (getTwRead 0) or also in state 2. Other file types look only at
		// the original's state.
		if (offb.getFileType() == 1) {							// 文件类型为 1
			if (offb.getState() == 2 && 						// 原版书已读
					(offb.getTwRead() == 0 || 					// 无图文
					offb.getState_tuwen() == 2)) 				// 或者图文已读
			{
				dateTv.setCompoundDrawables(null, null, null, null);
			} else {
				dateTv.setCompoundDrawables(downloadTag, null, null, null);
			}
		} else {
			if(offb.getState() == 2) {
				dateTv.setCompoundDrawables(null, null, null, null);
			} else {
				dateTv.setCompoundDrawables(downloadTag, null, null, null);
			}
		}
	}

	/**
	 * The text is infoStr followed by the number and a percent sign, so (已读, 40) gives 已读40% and
	 * (empty, 75) gives 75%. A non-empty infoStr also adds the gray stroke background.
	 */
	public void setProgress(String infoStr, int progress, boolean isTw) {
		if(isTw){
			twDownloadIv.setProgress(progress);
			twProgressTv.setText(infoStr + progress + "%");
			if(TextUtils.isEmpty(infoStr)){
				twProgressTv.setBackgroundResource(R.drawable.transparent);
			} else {
				twProgressTv.setBackgroundResource(
						R.drawable.stroke_gray_solid_transparent);
			}
		} else {
			ybDownloadIv.setProgress(progress);
			ybProgressTv.setText(infoStr + progress + "%");
			if(TextUtils.isEmpty(infoStr)){
				ybProgressTv.setBackgroundResource(R.drawable.transparent);
			} else {
				ybProgressTv.setBackgroundResource(
						R.drawable.stroke_gray_solid_transparent);
			}
		}
	}

	public void setTextColor(boolean isDownloadOver, boolean isTw) {
		if(isTw){
			if(isDownloadOver){
				tuwenTv.setTextColor(
						getResources().getColor(R.color.download_over_color));
				twProgressTv.setTextColor(
						getResources().getColor(R.color.download_over_color));
			} else {
				tuwenTv.setTextColor(getResources().getColor(R.color.gray));
				twProgressTv.setTextColor(getResources().getColor(R.color.gray));
			}
		} else {
			if(isDownloadOver){
				ybTv.setTextColor(
						getResources().getColor(R.color.download_over_color));
				ybProgressTv.setTextColor(
						getResources().getColor(R.color.download_over_color));
			} else {
				ybTv.setTextColor(getResources().getColor(R.color.gray));
				ybProgressTv.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}

	class MyOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (l != null) {
				l.onClick(v);
			}
		}
	}

}
