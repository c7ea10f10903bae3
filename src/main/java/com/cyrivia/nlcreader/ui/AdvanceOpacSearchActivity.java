/*
 * Catalogue search screen with a keyword box, a hot-search ranking list, barcode scanning and
 * voice input. onCreate reads the launching intent's data string into the static voice flag,
 * cancels a notification when a push id is set, and requests the hot-search list asynchronously.
 * showHotSearchItems receives that list, trims it to ten entries and binds it. onStart wires the
 * buttons by handler method name through MyQuery and may start speech recognition once. Typed
 * searches and hot-list taps both open OpacSearchResultActivity with a two-element list: the
 * keyword, then "0". A voice result only fills the text box.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.google.zxing.client.android.CaptureActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.HotSearchArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.HotSearchItems;
import com.cyrivia.nlcreader.models.opac.SearcWord;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明  高级检索 主页面
 *
 */
public class AdvanceOpacSearchActivity extends NlcReadActivity implements TextView.OnEditorActionListener{
	/**
	 * Filled by showHotSearchItems and indexed by list position in hotSearchItemsCallback; it
	 * stays null until the callback delivers data.
	 */
	private List<SearcWord> hotSearchItems;
	/**
	 * Static flag read in onStart: when it equals NlcReaderApplication.widgetSearch, the exit
	 * button goes back instead of to MainActivity. It is then reset to "" so later starts use
	 * goTop.
	 */
	public static String gobackMark="";
	/**
	 * Static flag taken from the launching intent's data string in onCreate. onStart compares it
	 * with "yes".equals, so a null data string is harmless.
	 */
	public static String voiceFlog="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断语音识别消息
		Intent intent=getIntent();
		voiceFlog=intent.getDataString();
		// Cancels the notification whose id arrives in the "notifId" extra, defaulting to 0.
		// AlarmReceiver puts the same extra on the intents it posts.
		if(NlcReaderApplication.pushId!=-1){
			int pushid=getIntent().getIntExtra("notifId",0);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(pushid);
		}
		// The response is delivered to showHotSearchItems, which is looked up by the method name
		// given here.
		RemoteApi.hotSearchlist(aq, this, "showHotSearchItems");

	}
	public void showHotSearchItems(String url, HotSearchItems hotSearchItems, AjaxStatus status) {
		// A null model means the request failed, so only a toast is shown and the list is left
		// unbound.
		if(hotSearchItems == null) {
			ActivityUtil.showToast(this.aq.getContext(), "热门排行获取数据失败!");
		} else {	
			this.hotSearchItems =hotSearchItems.items;
			// Keeps the first ten items by removing index 10 repeatedly. For example, 13 items
			// give delNum 3; index 10 is removed three times, leaving indices 0–9. This changes
			// the list owned by the model.
			if(this.hotSearchItems.size() > 10) {
				int delNum = this.hotSearchItems.size() - 10;
				for(int i = 0; i < delNum; i ++) {
					this.hotSearchItems.remove(10);
				}
			}
			// Taps are routed by name to hotSearchItemsCallback, whose position matches the
			// trimmed list given to the adapter.
			this.aq.id(R.id.lv_ranking).adapter(new HotSearchArrayAdapter(this.aq.getContext(), this.hotSearchItems)).itemClicked(this, "hotSearchItemsCallback");
		}
	}

	public void hotSearchItemsCallback(AdapterView<?> parent, View view, int position, long id) {
		this.hideInputBox();
		ArrayList<String> transmitValue = new ArrayList<String>();
		transmitValue.add(this.hotSearchItems.get(position).searchWord);
		// "0" marks a first query, the same value ibScanCallback sends.
		transmitValue.add("0");
		ActivityUtil.gotoActivity(this.aq.getContext(), OpacSearchResultActivity.class, transmitValue);		
	}
	@Override
	protected void onStart() {
		super.onStart();

		//widget 来的
		if(gobackMark.equals(NlcReaderApplication.widgetSearch)){
			((MyQuery)this.aq.id(R.id.advance_search_top_exitbutton)).clicked(this, "goback");
			gobackMark="";
		}else{
			((MyQuery)this.aq.id(R.id.advance_search_top_exitbutton)).clicked(this, "goTop");
		}

		((MyQuery)this.aq.id(R.id.simple_search_mybookshelf)).clicked(this, "topMybookShelfCallback");
		((MyQuery)this.aq.id(R.id.ib_scan)).clicked(this, "ibScanCallback");
		((MyQuery)this.aq.id(R.id.tv_button_setting)).clicked(this, "tvButtonSenior");
		((MyQuery)this.aq.id(R.id.bt_animation)).clicked(this, "btAnimationCallback");
		
		//语音识别按钮
		((MyQuery)this.aq.id(R.id.bt_speech)).clicked(this, "voiceSearchClick");
		// Runs on the first onStart while voiceFlog is "yes", then clears it.
		if("yes".equals(voiceFlog)){
			voiceFlog="";
			voiceSearchClick();
		}
		((MyQuery)this.aq.id(R.id.bt_toolbar)).clicked(this, "");	

		
		// Sends keyboard actions from the search box to onEditorAction.
		this.aq.id(R.id.et_scan).getEditText().setOnEditorActionListener(this);
		
	}
	// 返回按钮GO TOP 到第一屏
	public void goTop(View v) {
		ActivityUtil.gotoActivity(this, MainActivity.class);
		finish();
	}

	
	public void topMybookShelfCallback(View button) {
		ActivityUtil.gotoActivity(this.aq.getContext(),
				BookHomeActivity.class, BookHomeActivity.strarry[2]);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
		// Only IME_ACTION_SEARCH starts a search. The method returns true for every action, so the
		// editor event is always consumed.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			ibScanCallback(null);
			break;
		default:
			break;
		}
		
		return true;
	}
	public void ibScanCallback(View ibScan) {
		// The text is read before the keyboard is hidden. The box is cleared only after a
		// non-empty keyword has launched the result screen.
		final String et_text=this.aq.id(R.id.et_scan).getText().toString();
		this.hideInputBox();		
		ArrayList<String> transmitValue = new ArrayList<String>();
		transmitValue.add(et_text);
		transmitValue.add("0");  //参数为0 为首次查询
		// With an empty keyword no screen opens, and the box keeps its (empty) text.
		if (!TextUtils.isEmpty(et_text)) {
			ActivityUtil.gotoActivity(this.aq.getContext(), OpacSearchResultActivity.class, transmitValue);
			((MyQuery)this.aq.id(R.id.et_scan)).text("");
		}
		else {//首次查询 文本框为空的提醒
			ActivityUtil.showToast(this.aq.getContext(), "请输入搜索关键字!");
		}
	}
	private void hideInputBox() {
		ActivityUtil.hideSoftKeyboard((EditText)this.findViewById(R.id.et_scan));
	}
	public void tvButtonSenior(View tvButton) {//高级检索
		this.hideInputBox();
		ActivityUtil.gotoActivity(this.aq.getContext(), SimpleOpacSearchActivity.class);
		((MyQuery)this.aq.id(R.id.et_scan)).text("");
	
	}
	public void btAnimationCallback(View buttonAnimation) {//动画页面的跳转
		this.hideInputBox();
		ActivityUtil.gotoActivity(this.aq.getContext(), CaptureActivity.class);//动画页面
		
	}
	
	/*点击屏幕隐藏键盘*/
	@Override
	public boolean onTouchEvent(MotionEvent event){
		hideInputBox();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_advance_opac_search;
	}
	/**
	 * Request code 12345 is matched in onActivityResult. The recognition prompt is in Chinese.
	 */
	public void voiceSearchClick() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要检索的内容");
		startActivityForResult(intent, 12345);
	}

	// 语音识别
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取返回结果
		if (requestCode == 12345
				&& resultCode == Activity.RESULT_OK) {

			// 获取语音识别结果并匹配
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first entry is the recognizer's best match. It is only placed in the search box;
			// the user must still press search.
			if (results != null && results.size() != 0) {
				String resultString = results.get(0);
				((MyQuery) this.aq.id(R.id.et_scan)).text(resultString);
			} else {
				ActivityUtil.showToast(this, "无法识别");
			}
		}

	}
}
