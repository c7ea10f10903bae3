/*
 * Shows a list from a caller-supplied adapter inside a popup, with its panel background set to
 * black or white according to the stored read mode. The constructor inflates the layout, wraps it
 * in a CustomPopuWindow and applies the colour. showPw attaches the adapter and then shows the
 * popup.
 */
package com.bratevel.common.pw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.PreferencesUtil;

public class JXMuluController{
	private LayoutInflater inflater;
	private CustomPopuWindow popw;
	private View mainLl;
	private ListView listview;
	private View invalidBg;
	private View mainView;
	
	public JXMuluController(Context ctx){
		inflater=LayoutInflater.from(ctx);
		initview();
		// This must run after initview, because it writes to mainView, which initview assigns; in
		// the other order mainView would still be null.
		changeNight(ctx);
	}
	private void initview(){
		mainLl=inflater.inflate(R.layout.pw_selete_jx_mulu, null);
		invalidBg=mainLl.findViewById(R.id.pw_more_data_bg_invalid);
		mainView=mainLl.findViewById(R.id.pw_more_data_main_ll);
		listview=(ListView) mainLl.findViewById(R.id.jx_mulu_bookshelf_lv);
		popw = new CustomPopuWindow(mainLl, invalidBg,mainView, true);
	}
	
	public void changeNight(Context ctx){
		boolean isNight=PreferencesUtil. getReadModel(ctx);
		if(isNight){
			mainView.setBackgroundColor(ctx.getResources().getColor(R.color. read_night_bg_black));
		}else{
			mainView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		}
	}
	
	public void showPw(BaseAdapter mulu_adapter) {
		// The adapter is attached again on each show, so one popup can present different list data
		// on each call.
		listview.setAdapter(mulu_adapter);
		popw.showPw();
	}

	public void hidePw() {
		popw.hidePw();
	}
}
