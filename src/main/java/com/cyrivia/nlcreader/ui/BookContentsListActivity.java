/*
 * Activity that uses the book-reading layout and adds the activity_book_read menu to its options
 * menu. onCreate reads the "param" string extra from the intent that launched it.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import cn.gov.nlc.ndlib.R;

public class BookContentsListActivity extends NlcReadActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String BookName = it.getStringExtra("param");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_read;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_book_read, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
