/*
 * Runs the consultation screen. On creation it may cancel the notification that launched it, then
 * asks RemoteApi for a list of contact items and a description, which come back in
 * messageListCallback. The click handlers are bound in onStart. Submitting a message checks the
 * text, requires a phone number or an email, and checks any email against a pattern before posting
 * it. messageBoarddosayCallback reports the result and clears the three inputs on success.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.TypeOrValueArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.MessageBoarddosay;
import com.cyrivia.nlcreader.models.opac.ZiXunAndMessageItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeaveLanguageActivity extends NlcReadActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The notification is cancelled only while NlcReaderApplication.pushId is not -1. Its id
		// comes from the "notifId" extra, which is 0 when the intent lacks it.
		if(NlcReaderApplication.pushId!=-1){
			int pushid = getIntent().getIntExtra("notifId", 0);

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(pushid);
		}
		// The callback is named by a string, so renaming messageListCallback means changing this
		// argument as well.
		RemoteApi.ziXunAndMessagelist(aq, this, "messageListCallback");
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 0);
	}
	
	public void messageListCallback(String url,ZiXunAndMessageItems messageItems,AjaxStatus status){
		// A null result and an empty items list both count as failure. The toast is shown, and the
		// list and description keep whatever they held before.
		if(messageItems == null || messageItems.items.size() == 0){
			ActivityUtil.showToast(aq.getContext(), "国图咨询获取数据失败!");
		}else{
			// Each item becomes a row using the email_list layout, and desc fills the text shown
			// with the list.
			aq.id(R.id.listview_phone).adapter(new TypeOrValueArrayAdapter(this, R.layout.email_list, messageItems.items));
			aq.id(R.id.leavelanguage_textview_show_present).text(messageItems.desc);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_leave_language;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// These bindings run on every onStart, so they are set again each time the screen becomes
		// visible. The handlers are looked up by method name.
		aq.id(R.id.leavelanguage_exitbutton).clicked(this, "goback");//返回按钮的点击事件
		aq.id(R.id.leavelanguage_textview_button_call_phone).clicked(this, "callPhoneCallback");//拨打电话
		aq.id(R.id.leavelanguage_textview_button_email).clicked(this, "sendEmailCallback");//发送电子邮件
		aq.id(R.id.leavelanguage_button).clicked(this, "submitToLeaveLanguageCallback");//发送留言
	}
	//拨打电话按钮回调
	public void callPhoneCallback(View v){
		// The number is read from a TextView found inside the clicked view v, not from the whole
		// activity. ACTION_CALL with a "tel:" URI asks the system to place the call itself rather
		// than open the dialer.
		TextView telephone = (TextView)v.findViewById(R.id.leavelanguage_callphone_name);
		String tel = telephone.getText().toString();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:"+tel);
		intent.setData(data);
		startActivity(intent);
	}
	//发送电子邮件
	public void sendEmailCallback(View v){
		
	}
	//发送留言
	public void submitToLeaveLanguageCallback(View v){
		String leaveLanguage = aq.id(R.id.leavelanguage_edittext).getText().toString();
		String phone = aq.id(R.id.edittext_phone).getText().toString();
		String email = aq.id(R.id.edittext_email).getText().toString();
		// The checks run in a fixed order: content first, then at least one contact, then the
		// email format. Each failure shows its own toast and returns before any request is sent.
		if(TextUtils.isEmpty(leaveLanguage)){
			ActivityUtil.showToast(aq.getContext(), "提交内容不能为空");
			return;
		}
		if(ActivityUtil.isEmpty(phone) && ActivityUtil.isEmpty(email)){
			ActivityUtil.showToast(aq.getContext(), "至少填写一个正确的联系方式");
			return;
		}
		// The format is checked only for a non-empty email, so a message with just a phone number
		// passes.
		if(!ActivityUtil.isEmpty(email) && !isEmail(email)){
			ActivityUtil.showToast(aq.getContext(), "请重新输入邮箱");
			return;
		}
		RemoteApi.messageBoarddosay(aq, leaveLanguage , phone , email , this, "messageBoarddosayCallback");
	}
	
	public void messageBoarddosayCallback(String url,MessageBoarddosay messageBoarddosay,AjaxStatus status){
		// Success needs a non-null result with code 0. On success, the server's errorMsg field is
		// what the user sees as the confirmation toast.
		if(messageBoarddosay == null || messageBoarddosay.code!= 0){
			ActivityUtil.showToast(aq.getContext(), "留言提交失败!");
			return;
		}
		ActivityUtil.showToast(aq.getContext(), messageBoarddosay.errorMsg);
		// The inputs are cleared only after a successful post, so a failed submission keeps what
		// the user typed.
		aq.id(R.id.edittext_phone).text("");
		aq.id(R.id.edittext_email).text("");
		aq.id(R.id.leavelanguage_edittext).text("");
	}
	
	//判断邮箱是否合法
	public boolean isEmail(String strEmail) {   
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";   
		Pattern p = Pattern.compile(strPattern);   
		Matcher m = p.matcher(strEmail);   
		return m.matches();   
	}
}
