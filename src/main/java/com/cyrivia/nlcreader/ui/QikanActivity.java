package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import cn.gov.nlc.ndlib.R;

/**
 * Plain activity that only shows activity_qikan and inflates its matching options menu.
 */
public class QikanActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qikan);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_qikan, menu);
        return true;
    }

}
