/*
 * Renders the download controls of one offline item: a title line, a progress bar, a
 * size-and-status line, and an action text whose label and colors follow the download state.
 * onFinishInflate looks up the views and colors and sets the default title, so handlerViewState
 * and the other setters work only after inflation. handlerViewState updates the action text, the
 * bar drawable and the status line for one state code, in that order.
 */
package com.bratevel.phone.view.itemlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class OfflineItemRelativaLayout extends RelativeLayout {

	private TextView showTv, readTv, sizeTv;
	private ProgressBar pbar;

	private int download_begin_bg;
	private int download_ing_bg;
	private int download_pause_bg;
	private int download_finish_bg;
	private int color_red;
	private int color_white;

	public OfflineItemRelativaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showTv = (TextView) findViewById(R.id.list_offline_item_down_sub_show_tv);
		sizeTv = (TextView) findViewById(R.id.list_offline_item_down_sub_progress_tv);
		pbar = (ProgressBar) findViewById(R.id.list_offline_item_down_sub_pb);
		readTv = (TextView) findViewById(R.id.list_offline_item_down_read_sub_tv);
		
		// Unlike the colors below, this is a drawable resource id, which is why state -1 applies
		// it with setBackgroundResource rather than setBackgroundColor.
		download_begin_bg = R.drawable.white_stroke_red;
		download_ing_bg = getResources().getColor(R.color.download_ing_btn_bg);
		download_pause_bg = getResources().getColor(R.color.download_pause_btn_bg);
		download_finish_bg = getResources().getColor(R.color.download_finish_btn_bg);
		color_red = getResources().getColor(R.color.red);
		color_white = getResources().getColor(R.color.white);
		
		handlerView(false);
	}

	
	public void handlerView(boolean isTuwen){
		if (isTuwen) {
			showTv.setText(R.string.bokshelf_tuwen_read);
		} else {
			// The title format string takes one argument, which is filled here with four spaces.
			showTv.setText(getResources().getString(R.string.bokshelf_pdf_read, "    "));
		}
	}
	
	
	public void setReadTvOnclick(OnClickListener l){
		readTv.setOnClickListener(l);
	}
	
	
	/**处理下載状态***/
	public void handlerViewState(boolean isTuwen, int status, int progress, String filesize){
		handlerReadState(isTuwen, status);
		
		handlerProgressState(isTuwen, status);
		
		setProgress(progress, filesize, status);
	
	}
	
	/**处理进度条下载状态***/
	private void handlerProgressState(boolean isTuwen,int state){
		// States 1 and 2 use the in-progress bar drawable and every other state uses the paused
		// one. isTuwen does not change the choice.
		if (state == 1 || state == 2) {
			if (isTuwen) {
				pbar.setProgressDrawable(getResources().getDrawable(
						R.drawable.download_progressbar_ing));
			} else {
				pbar.setProgressDrawable(getResources().getDrawable(
						R.drawable.download_progressbar_ing));
			}
		} else {
			pbar.setProgressDrawable(getResources().getDrawable(
					R.drawable.download_progressbar_pause));

		}
	}
	
	/**处理阅读栏下载状态***/
	private void handlerReadState(boolean isTuwen,int state){
		// Each state picks a label. State 2 gets finished, and -1 gets begin, with red text on the
		// outlined drawable. State 1 gets pause, 3 gets wait, and any other code, such as 0, gets
		// the again label.
		if (state == 2) {
			if (isTuwen) {
				readTv.setTextColor(color_white);
				readTv.setBackgroundColor(download_finish_bg);
			} else {
				readTv.setTextColor(color_white);
				readTv.setBackgroundColor(download_finish_bg);
			}
			readTv.setText(getStringById(R.string.offline_down_finish, -1));
		} else {
			if (state == -1) {
				readTv.setText(getStringById(R.string.offline_down_begin, -1));
				readTv.setTextColor(color_red);
				readTv.setBackgroundResource(download_begin_bg);
			} else if (state == 1) {
				readTv.setText(getStringById(R.string.offline_down_pause, -1));
				readTv.setTextColor(color_white);
				readTv.setBackgroundColor(download_ing_bg);
			} else if(state == 3){
				readTv.setText(getStringById(R.string.offline_down_wait, -1));
				readTv.setTextColor(color_white);
				readTv.setBackgroundColor(download_pause_bg);
			} else {
				readTv.setText(getStringById(R.string.offline_down_again, -1));
				readTv.setTextColor(color_white);
				readTv.setBackgroundColor(download_pause_bg);
			}
		}
	}

	public void setProgress(int percent, String fileSizes, int state){
		pbar.setProgress(percent);
		// The status line is the file size followed by a state text. States 1 and 3 and the
		// fallback format the percent into that text, while -1 uses its text with no argument.
		if(state == 1){
			sizeTv.setText(fileSizes + getStringById(R.string.down_ing, percent));
		}else if(state == -1){
			sizeTv.setText(fileSizes + getStringById(R.string.down_no, -1));
		}else if(state == 3){
			sizeTv.setText(fileSizes + getStringById(R.string.down_wait, percent));
		}else{
			sizeTv.setText(fileSizes + getStringById(R.string.down_pasue, percent));
		}
	}
	
	private String getStringById(int id, int percent){
		// A value of -1 marks a string with no format argument, so a percent of -1 cannot itself
		// be formatted. Otherwise a percent of 40 calls getString(id, 40).
		if (percent == -1) {
			return getResources().getString(id);
		} else {
			return getResources().getString(id, percent);
		}
	}
	
	

}
