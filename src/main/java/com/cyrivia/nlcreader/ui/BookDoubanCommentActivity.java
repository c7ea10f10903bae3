/*
 * Displays the activity_book_douban_comment layout and its options menu, extending plain Activity
 * rather than NlcReadActivity.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import cn.gov.nlc.ndlib.R;

public class BookDoubanCommentActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_douban_comment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_book_douban_comment, menu);
		return true;
	}

}
