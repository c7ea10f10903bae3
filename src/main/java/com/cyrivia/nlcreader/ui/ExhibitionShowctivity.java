package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import cn.gov.nlc.ndlib.R;

/**
 * Shows only the activity_exhibition_showctivity layout and its options menu; it keeps no state.
 */
public class ExhibitionShowctivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibition_showctivity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_exhibition_showctivity, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
