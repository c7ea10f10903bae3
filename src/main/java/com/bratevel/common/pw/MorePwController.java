/*
 * Builds a reading-settings popup with three font-size buttons, a brightness seek bar, a
 * night-mode switch and three share buttons. Each of these reports to an ISeleteMorePw listener
 * that the caller sets after construction. Every listener call is skipped while no listener is
 * set. The chosen font size and the night-mode flag are saved through PreferencesUtil. The saved
 * font index also picks which button is highlighted when the popup is built. The constructor
 * inflates and wires the views before it colours them, because changeNight needs the fields that
 * initview fills.
 */
package com.bratevel.common.pw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newcustom.view.MyTextView2;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;

public class MorePwController{
	private LayoutInflater inflater;
	private Context mContext;
	private CustomPopuWindow popw;
	private View mainLl;
	private View invalidBg;
	private TextView fontTv,liangduTv;
	private MyTextView2 smallTv,normalTv,bigTv;
	private TextView weixinTv,friendTv,sinaTv;
	private LinearLayout shareLl;
	private SeekBar seekbar;
	private int rId;
	private int font_size=0;
	private int font_pref;
	private ISeleteMorePw idialog;
	private View mainView;
	private ImageView nightIv;
	public MorePwController(Context ctx,int progress){
		inflater=LayoutInflater.from(ctx);
		mContext=ctx;
		initview(progress);
		changeNight(ctx);
	}
	
	/**
	 * Recolours the panel background and both labels from the stored read mode, and can be called
	 * again after that mode changes.
	 */
	public void changeNight(Context ctx){
		boolean isNight=PreferencesUtil. getReadModel(ctx);
		if(isNight){
			mainView.setBackgroundColor(ctx.getResources().getColor(R.color. read_night_bg_black));
		}else{
			mainView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		}
		setChangeBgColor(ctx,isNight);
	}
	
	public void setChangeBgColor(Context ctx,boolean isayne){
		if(isayne){
			liangduTv.setTextColor(ctx.getResources().getColor(R.color.read_night));
			fontTv.setTextColor(ctx.getResources().getColor(R.color. read_night));
		}else{
			liangduTv.setTextColor(ctx.getResources().getColor(R.color.read_day));
			fontTv.setTextColor(ctx.getResources().getColor(R.color.read_day));
		}
	}
	
	public void setISeleteMorePw(ISeleteMorePw idialog) {
		this.idialog = idialog;
	}
	private void initview(int progress) {
		mainLl = inflater.inflate(R.layout.pw_selete_more, null);
		invalidBg = mainLl.findViewById(R.id.pw_more_data_bg_invalid);
		mainView = mainLl.findViewById(R.id.pw_more_data_main_ll);
		smallTv = (MyTextView2) mainLl.findViewById(R.id.pw_font_small_tv);
		normalTv = (MyTextView2) mainLl.findViewById(R.id.pw_font_normal_tv);
		bigTv = (MyTextView2) mainLl.findViewById(R.id.pw_font_big_tv);
		fontTv = (TextView) mainLl.findViewById(R.id.pw_font_info_tv);
		liangduTv = (TextView) mainLl.findViewById(R.id.pw_liangdu_tv);
		
		smallTv.setColor(ConstantUtil.getCommonColor(mContext), false);
		smallTv.setTextColor(ConstantUtil.getCommonColor(mContext));
		normalTv.setColor(ConstantUtil.getCommonColor(mContext), false);
		normalTv.setTextColor(ConstantUtil.getCommonColor(mContext));
		bigTv.setColor(ConstantUtil.getCommonColor(mContext), false);
		bigTv.setTextColor(ConstantUtil.getCommonColor(mContext));
		
		seekbar = (SeekBar) mainLl.findViewById(R.id.pw_liangdu_seekbar);
        shareLl=(LinearLayout) mainLl.findViewById(R.id.pw_share_ll);
        sinaTv=(TextView) mainLl.findViewById(R.id.sinna_tv);
        weixinTv=(TextView) mainLl.findViewById(R.id.weixin_tv);
	    friendTv=(TextView) mainLl.findViewById(R.id.weixinfriend_tv);
	    sinaTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(idialog!=null){
					// Each share button sends its own code to the listener: 100 here, 102 and 103
					// for the next two.
					idialog.share(100);
				}
			}
		});
	    weixinTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(idialog!=null){
					idialog.share(102);
				}
			}
		});
	    friendTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(idialog!=null){
					idialog.share(103);
				}
			}
		});
	    nightIv=(ImageView) mainLl.findViewById(R.id.pw_night_imageview);
	    // At construction no listener can be set yet, so this call only sets the icon and the
	    // listener is not notified.
	    changeNightIv();
	    nightIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the opposite of the stored mode, then refreshes the icon and notifies the
				// listener. changeNight is not called here, so the panel colours change only when
				// a caller invokes it.
				boolean b=PreferencesUtil.getReadModel(v.getContext());
				PreferencesUtil.saveReadModel(v.getContext(), !b);
				changeNightIv();
			}
		});
	    // The starting value is clamped to 8..98, the same range the drag handler enforces. For
	    // example, 3 becomes 8 and 120 becomes 98.
	    if(progress<8){
	    	progress=8;
	    }else if(progress>98){
	    	progress=98;
	    }
	    seekbar.setProgress(progress);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Only user drags reach the listener. The setProgress above also runs before this
				// listener is registered.
				if(fromUser){
					
				if(progress<8){
					progress=8;
				}else if(progress>98){
					progress=98;
				}
				// This turns the clamped value into a fraction of the bar's maximum. For example,
				// with a maximum of 100, a progress of 50 gives 0.5.
				float pro = (progress * 1.0f) / seekBar.getMax();
				setData(progress,pro);
				}
			}
		});
		MyOnclick on = new MyOnclick();
		smallTv.setOnClickListener(on);
		normalTv.setOnClickListener(on);
		bigTv.setOnClickListener(on);
		popw = new CustomPopuWindow(mainLl, invalidBg,mainView, false);

		font_pref = PreferencesUtil.getFontRId(mainLl.getContext());
		// A saved index of 0 selects small and 2 selects big. Any other value, including 1, falls
		// back to normal. rId records the id of the highlighted button so the click handler can
		// unhighlight it later.
		switch (font_pref) {
			case 0:
				rId = R.id.pw_font_small_tv;
				changeTextUI(smallTv, true);
				break;
			case 2:
				rId = R.id.pw_font_big_tv;
				changeTextUI(bigTv, true);
				break;
			default:
				rId = R.id.pw_font_normal_tv;
				changeTextUI(normalTv, true);
				break;
		}
	}
	
	public void hiddenShareTv(){
		shareLl.setVisibility(View.GONE);
		
	}

	public void showPw() {
		popw.showPw();
	}

	public void hidePw() {
		popw.hidePw();
	}

	class MyOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicking the button that is already selected does nothing, so nothing is saved again
			// and the popup stays open. Otherwise the old button is unhighlighted and the clicked
			// one is highlighted. The listener then gets the new size, the popup closes, and the
			// size and index are stored.
			if (v.getId() != rId) {
				if (rId==R.id.pw_font_small_tv) {
					changeTextUI(smallTv, false);
				} else if (rId==R.id.pw_font_normal_tv) {
					changeTextUI(normalTv, false);
				} else if (rId==R.id.pw_font_big_tv) {
					changeTextUI(bigTv, false);
				}
				int id = v.getId();
				if (id == R.id.pw_font_small_tv) {
					font_size = ConstantUtil.convertpxTodip(mContext, 16);
					// The index values 0, 1 and 2 are the same ones the switch in initview reads
					// back.
					font_pref=0;
					changeTextUI((MyTextView2) v, true);
				} else if (id == R.id.pw_font_normal_tv) {
					font_size = ConstantUtil.convertpxTodip(mContext, 18);
					font_pref=1;
					changeTextUI((MyTextView2) v, true);
				} else if (id == R.id.pw_font_big_tv) {
					font_size = ConstantUtil.convertpxTodip(mContext, 20);
					font_pref=2;
					changeTextUI((MyTextView2) v, true);
				}
				setChangeFontSize(font_size);
				rId = v.getId();
				hidePw();
				PreferencesUtil.saveFontSize(v.getContext(), font_size);
				PreferencesUtil.saveFontRId(v.getContext(), font_pref);
			}

		}
	}

	/**
	 * When b is true the button is drawn in the common colour with the flag set and gets white
	 * text. When b is false the flag is cleared and the text takes the common colour.
	 */
	public void changeTextUI(MyTextView2 tv, boolean b) {
		if (b) {
			tv.setColor(ConstantUtil.getCommonColor(mContext), true);
			tv.setTextColor(tv.getResources().getColor(R.color.white));
		} else {
			tv.setColor(ConstantUtil.getCommonColor(mContext), false);
			tv.setTextColor(ConstantUtil.getCommonColor(mContext));
		}
	}

	private void changeNightIv(){
		if(PreferencesUtil.getReadModel(mainLl.getContext())){
			nightIv.setImageResource(R.drawable.ic_on);
		}else{
			nightIv.setImageResource(R.drawable.ic_off);
		}
		setchangeNigh();
	}
	
	public void setchangeNigh(){
		if(idialog!=null){
			idialog.changeNigh();
		}
	}
	
	public void setChangeFontSize(int size){
		if(idialog!=null){
			idialog.changeFontSize(size);
		}
	}
	protected void setData(int progress, float pro) {
		if(idialog!=null){
			idialog.changeLiangdu(progress, pro);
		}
	}
	/**
	 * Receives the font size, share codes, night-mode toggles and brightness changes. The
	 * brightness call gets the clamped progress together with its fraction of the bar's maximum.
	 */
	public interface ISeleteMorePw{
		public void changeFontSize(int fontsize);
		public void share(int type);
		public void changeNigh();
		public void changeLiangdu(int progress, float pro);
	}
	
}
