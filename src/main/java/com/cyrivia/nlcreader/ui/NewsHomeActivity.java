package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import cn.gov.nlc.ndlib.R;

/**
 * Extends plain Activity, not NlcReadActivity, so it sets its own layout and has no aq helper.
 */
public class NewsHomeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_home);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_news_home, menu);
        return true;
    }
}
