/*
 * Builds the introduction pages at runtime: one centred TextView per PAGES entry, paged by
 * MyViewPager in vp_introduce. The start button, bound by method name, stores the flag. It then
 * either opens the main screen or just closes, depending on the launch extra.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.adapter.MyViewPager;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍, shown on first run (then the main screen) or again from the settings ("param" true,
 * then back to them). Going on records the int preference "IntroduceActivity"=1.
 */
public class IntroduceActivity extends NlcReadActivity {
	/**
	 * The page count equals this array's length; "\n" puts the heading and body of each page on
	 * separate lines.
	 */
	private static final String[] PAGES = { "馆藏检索\n检索国家图书馆馆藏，预约图书",
			"微阅书刊\n经典图书、在线期刊与我的书架", "经典视听\n讲座视频、有声读物与展览" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<View> views = new ArrayList<View>();
		for (String text : PAGES) {
			TextView page = new TextView(this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setText(text);
			views.add(page);
		}
		((ViewPager) findViewById(R.id.vp_introduce)).setAdapter(new MyViewPager(views));
		// Bound by name through reflection, so renaming startClick silently breaks the button.
		aq.id(R.id.bt_start).clicked(this, "startClick");
	}

	public void startClick(View button) {
		// commit() writes synchronously, so the flag is stored before the next screen starts.
		getSharedPreferences(ActivityUtil.PREFS, MODE_PRIVATE).edit().putInt("IntroduceActivity", 1).commit();
		// A missing "param" extra defaults to false, which is the first-run path into
		// MainActivity.
		if (!getIntent().getBooleanExtra("param", false)) {
			ActivityUtil.gotoActivity(this, MainActivity.class);
		}
		finish();
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_introduce;
	}

	/**
	 * Results from child screens are deliberately ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
