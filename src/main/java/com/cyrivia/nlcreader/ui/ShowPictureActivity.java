package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.gov.nlc.ndlib.R;

/**
 * 查看大图: the picture whose URL comes as "param"; a tap on it closes the page.
 */
public class ShowPictureActivity extends NlcReadActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("param");
		aq.id(R.id.img).progress(R.id.progress).image(url, true, true).clicked(this, "goback");
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_show_picture;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
