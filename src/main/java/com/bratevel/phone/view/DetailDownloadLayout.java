/*
 * Compound view for a detail page's purchase and download area. It shows either the buy button or
 * a download row, chosen by hasBuyed. The download row holds two entries, yb and tw, each with a
 * text label, a DownloadImageView ring and a progress label. The constructor routes taps on the
 * buy button and on both entries to onClick, which forwards them to the Onclick callback set by
 * setOnclick. setDownStatus and setProgress update each entry's icon, ring and text from the
 * caller's download state.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class DetailDownloadLayout extends LinearLayout implements OnClickListener{

	private View buyRl;
	private View downloadLl;
	private View downloadYbLl;
	private TextView ybTv;
	private DownloadImageView ybDownloadIv;
	private TextView ybProgressTv;
	
	private View downloadTwLl;
	private TextView twTv;
	private DownloadImageView twDownloadIv;
	private TextView twProgressTv;
	
	private Onclick onClick;
	
	/**
	 * The layout is inflated into this view itself, so findViewById below searches the inflated
	 * children; all three click targets share this object as listener.
	 */
	public DetailDownloadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(getContext()).inflate(R.layout.view_detail_download, this);
		
		buyRl = findViewById(R.id.view_detail_buynow_rl);
		
		downloadLl=findViewById(R.id.view_download_ll);
		
		downloadYbLl=findViewById(R.id.view_download_yb_ll);
		ybTv=(TextView) findViewById(R.id.item_yuanban_tv);
		ybDownloadIv=(DownloadImageView) findViewById(R.id.item_download_iv);
		ybProgressTv=(TextView) findViewById(R.id.item_progress_tv);
		
		downloadTwLl=findViewById(R.id.view_download_tw_ll);
		twTv=(TextView) findViewById(R.id.item_tuwen_tv);
		twDownloadIv=(DownloadImageView) findViewById(R.id.item_twdownload_iv);
		twProgressTv=(TextView) findViewById(R.id.item_twprogress_tv);
		
		buyRl.setOnClickListener(this);
		
		downloadYbLl.setOnClickListener(this);
		downloadTwLl.setOnClickListener(this);
	}
	
	public View getBuyView(){
		return buyRl;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The buy callback gets the tapped view, but clickYb and clickTw get that entry's
		// DownloadImageView so the caller can update the icon directly; with no callback set, taps
		// do nothing.
		if (id == R.id.view_detail_buynow_rl) {
			if(onClick!=null){
				onClick.buy(v);
			}
		} else if (id == R.id.view_download_yb_ll) {
			if(onClick!=null){
				onClick.clickYb(ybDownloadIv);
			}
		} else if (id == R.id.view_download_tw_ll) {
			if(onClick!=null){
				onClick.clickTw(twDownloadIv);
			}
		}
	}
	
	public interface Onclick{
		void buy(View v);
		void clickYb(View v);
		void clickTw(View v);
	}
	
	/**
	 * Passing false stops taps on that entry's row from producing onClick; isTw picks the tw row,
	 * otherwise the yb row.
	 */
	public void setDownloadClickAble(boolean clickAble,boolean isTw){
		if(isTw){
			downloadTwLl.setClickable(clickAble);
		}else{
			downloadYbLl.setClickable(clickAble);
		}
	}
	
	/**
	 * The buy button and download row are kept mutually exclusive, so exactly one of them is
	 * visible after this call.
	 */
	public void hasBuyed(boolean hasBuyed){
		if(hasBuyed){
			buyRl.setVisibility(View.GONE);
			downloadLl.setVisibility(View.VISIBLE);
		}else{
			buyRl.setVisibility(View.VISIBLE);
			downloadLl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否显示图文下载
	 * @param hasTw
	 */
	public void hasTw(boolean hasTw){
		if(hasTw){
			twTv.setVisibility(View.VISIBLE);
			twDownloadIv.setVisibility(View.VISIBLE);
			twProgressTv.setVisibility(View.VISIBLE);
		}else{
			twTv.setVisibility(View.GONE);
			twDownloadIv.setVisibility(View.GONE);
			twProgressTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @param status -1 未开始, 0 暂停, 1 下载中, 2 已完成, 3 等待中
	 */
	public void setDownStatus(int status,boolean isTw){
		// Each call resets the ring colour to red and makes the icon visible, so a later non-2
		// status brings back an icon hidden by status 2; statuses outside -1..3 change only colour
		// and visibility.
		if(isTw){
			twDownloadIv.setColor(getContext().getResources().getColor(R.color.red));
			twDownloadIv.setVisibility(View.VISIBLE);
			// Not started clears ring, text and label background and shows the start image;
			// downloading (1) and waiting (3) clear the image so only the ring is drawn; completed
			// (2) hides the icon.
			if(status==-1){
				twDownloadIv.setProgress(0);
				twProgressTv.setText("");
				twProgressTv.setBackgroundResource(R.drawable.transparent);
				twDownloadIv.setImageResource(R.drawable.download_start);
			}else if(status==1){
				twDownloadIv.setImageResource(R.drawable.transparent);
			}else if(status==0){
				twDownloadIv.setImageResource(R.drawable.download_pause);
			}else if(status==3){
				twDownloadIv.setImageResource(R.drawable.transparent);
			}else if(status==2){
				twDownloadIv.setVisibility(View.GONE);
			}
		}else{
			ybDownloadIv.setColor(getContext().getResources().getColor(R.color.red));
			ybDownloadIv.setVisibility(View.VISIBLE);
			if(status==-1){
				ybDownloadIv.setProgress(0);
				ybProgressTv.setText("");
				ybProgressTv.setBackgroundResource(R.drawable.transparent);
				ybDownloadIv.setImageResource(R.drawable.download_start);
			}else if(status==1){
				ybDownloadIv.setImageResource(R.drawable.transparent);
			}else if(status==0){
				ybDownloadIv.setImageResource(R.drawable.download_pause);
			}else if(status==3){
				ybDownloadIv.setImageResource(R.drawable.transparent);
			}else if(status==2){
				ybDownloadIv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * @param yidu 已读文字
	 * @param progress 0-100
	 * @param isTw 是否是图文
	 */
	public void setProgress(String yidu,int progress,boolean isTw){
		// A negative value clears ring and text and returns; values over 100 are clamped, so 150
		// draws a full ring and shows "100%".
		if (progress < 0) {
			if (isTw) {
				twDownloadIv.setProgress(0);
				twProgressTv.setText("");
			} else {
				ybDownloadIv.setProgress(0);
				ybProgressTv.setText("");
			}
			return;
		}
		progress = Math.min(progress, 100);
		// With yidu "R" and progress 40 the label reads "R40%" on the bordered background; an
		// empty yidu shows "40%" on a transparent one.
		if (isTw) {
			twDownloadIv.setProgress(progress);
			if (TextUtils.isEmpty(yidu)) {
				twProgressTv.setText(progress + "%");
				twProgressTv.setBackgroundResource(R.drawable.transparent);
			} else {
				twProgressTv.setText(yidu + progress + "%");
				twProgressTv.setBackgroundResource(R.drawable.stroke_gray_solid_transparent);
			}
		} else {
			ybDownloadIv.setProgress(progress);
			if(TextUtils.isEmpty(yidu)){
				ybProgressTv.setText(progress + "%");
				ybProgressTv.setBackgroundResource(R.drawable.transparent);
			}else{
				ybProgressTv.setText(yidu + progress + "%");
				ybProgressTv.setBackgroundResource(R.drawable.stroke_gray_solid_transparent);
			}
		}
	}
	
	public void setOnclick(Onclick onclick) {
		this.onClick = onclick;
	}

}
