/*
 * A plain view whose background is the day or night line color from the reading preference.
 * invalidateLine reads the preference again to follow a mode change, and the one-argument
 * constructor sets no color until that call.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.PreferencesUtil;

public class MyLineView extends View {

	public MyLineView(Context context) {
		super(context);
	}

	public MyLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawView(context);
	}

	private void drawView(Context context) {
		boolean isNight = PreferencesUtil.getReadModel(context);
		if (isNight) {
			setBackgroundColor(getResources().getColor(R.color.read_nigh_line));
		} else {
			setBackgroundColor(getResources().getColor(R.color.read_day_line));
		}
	}

	public void invalidateLine() {
		drawView(getContext());
		Log.e("mg", "---->...invalidate");
	}

}
