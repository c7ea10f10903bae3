/*
 * Settings screen: initStatus copies the stored audio-quality, Wi-Fi-only and continuous-listening
 * values from ConfigManager into the widgets, then listeners write each later change straight
 * back. It also shows the size of the cache directory. When that row is tapped, it deletes the
 * directory on a pool thread and resets the label on the main thread through myHandler.
 */
package com.bratevel.nlcreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.download.ThreadPoolExecutorUtil;
import com.bratevel.nlcreader.handler.FileHandler;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {

	private CheckBox mWifiCb;
	private CheckBox mListenCb;
	private RadioGroup mAudioQuality;
	private RadioButton mHighRb;
	private RadioButton mStandardRb;
	private ImageView backIv;
	private ImageView infoIv;
	private TextView titleTv;
	private RelativeLayout mClearCache;
	private ConfigManager mConfig;
	private FileHandler fileHandler;
	private File cacheFile;
	private TextView cacheTv;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the main
	 * thread, where views may be touched.
	 */
	private Handler myHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = new ConfigManager(this);
		setContentView(R.layout.activity_setting);
		mWifiCb = (CheckBox) findViewById(R.id.setting_wifi_cb);
		mListenCb = (CheckBox) findViewById(R.id.setting_listen_cb);
		mAudioQuality = (RadioGroup) findViewById(R.id.setting_radiogroup);
		mHighRb = (RadioButton) findViewById(R.id.setting_radio_high);
		mStandardRb = (RadioButton) findViewById(R.id.setting_radio_standard);
		backIv = (ImageView) findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) findViewById(R.id.common_head_btn_right);
		titleTv = (TextView) findViewById(R.id.common_head_title);
		mClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		
		titleTv.setText("设置");
		infoIv.setVisibility(View.GONE);
		mClearCache.setOnClickListener(this);
		backIv.setOnClickListener(this);
		cacheFile = new File(ConstantUtil.getCachePath());
		fileHandler = new FileHandler();
		cacheTv = (TextView) findViewById(R.id.settint_cache_size);
		// A failure while measuring or formatting is only logged, so the screen still opens with
		// the label left as the layout defined it.
		try {
			cacheTv.setText(fileHandler.FormetFileSize(fileHandler.getFileSize(cacheFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before the listeners are attached, so setting the initial checked states does not
		// write the same values back to ConfigManager.
		initStatus();
		mWifiCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mConfig.configWifiOnly(isChecked);
			}
		});
		mListenCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mConfig.setIsContinue(isChecked);
			}
		});
		mAudioQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known buttons change the setting; any other id is ignored.
				if(checkedId == R.id.setting_radio_high) {
					mConfig.configHighAudioQuality(true);
				}else if(checkedId == R.id.setting_radio_standard) {
					mConfig.configHighAudioQuality(false);
				}
			}

		});
	}
	private void initStatus() {
		// true means high quality, and exactly one of the two radio buttons ends up checked.
		if(mConfig.getAudioQuality()) {
			mHighRb.setChecked(true);
			mStandardRb.setChecked(false);
		}else {
			mHighRb.setChecked(false);
			mStandardRb.setChecked(true);
		}
		if(mConfig.isWifiOnly()) {
			mWifiCb.setChecked(true);
		}else {
			mWifiCb.setChecked(false);
		}
		if(mConfig.isContinue()) {
			mListenCb.setChecked(true);
		}else {
			mListenCb.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by reference.
		if(v == mClearCache) {
			clearCache();
		}
		if(v == backIv) {
			finish();
		}
	}
	private void clearCache() {
		ThreadPoolExecutorUtil.doTask(new Runnable() {
			@Override
			public void run() {
				// Deletion runs off the main thread, and the label is then set to 0 KB without
				// measuring the directory again.
				fileHandler.delete(cacheFile.getAbsolutePath());
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						cacheTv.setText(" 0 KB");
					}
				});
			}
		});
	}
}
