/*
 * Lists online periodicals fetched through RemoteApi and appends one fixed last entry that opens
 * SdkMainActivity; every other entry opens in MinuteNewsMessageActivity once an access check
 * passes. qikanListCallback stores the list and attaches the click listener. The listener records
 * the tapped entry in the item field, then either opens it or shows a login dialog. After a login,
 * doLoginCallback saves the credentials, runs canvisit again on that same stored item and opens it
 * with username and password appended to its URL.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.bratevel.phone.activity.SdkMainActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.QikanAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.LoginResult;
import com.cyrivia.nlcreader.models.opac.QiKanItems;
import com.cyrivia.nlcreader.models.opac.QiKanItemsList;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.List;

public class ActivityBookHomeCategory extends NlcReadActivity {

	private List<QiKanItems> qiKanItemsList;
	private QiKanItems item;
	AlertDialog logindialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The response arrives later in qikanListCallback, which AQuery calls by the method name
		// given here.
		RemoteApi.qikanList(aq, this, "qikanListCallback");
	}

	// Q刊列表
	public void qikanListCallback(String url, QiKanItemsList qkil,
			AjaxStatus status) {
		// On a null result nothing is shown and no click listener is attached.
		if (qkil != null) {
			QiKanItems items = new QiKanItems();
			items.title = "读览天下";
			items.imageUrl = "";
			items.url = "";
			// The extra entry goes at the end so the click listener can recognise it as position
			// size() - 1; anything added after it would break that check.
			qkil.items.add(items);

			qiKanItemsList = qkil.items;
			QikanAdapter qka = new QikanAdapter(this, qkil.items);
			aq.id(R.id.ListOnLine).adapter(qka).itemClicked(listener);
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
			// Example: four fetched items plus the appended one give size() 5, so position 4 opens
			// SdkMainActivity and positions 0 to 3 go through canvisit.
			if (position == qiKanItemsList.size() - 1) {
				Intent in = new Intent(ActivityBookHomeCategory.this,
						SdkMainActivity.class);
				startActivity(in);
			} else {
				NlcReaderApplication.markStr = "期刊";

				// 判断是否登录
				ReaderActivity.UserInfo userInfo = ReaderActivity
						.getUserInfo(ActivityBookHomeCategory.this);
				// Kept in a field because doLoginCallback needs this same item after the
				// asynchronous login returns.
				item = qiKanItemsList.get(position);
				if (canvisit(userInfo, item)) {
					String url = item.url;
					if (userInfo != null) {
						// A URL that already has a query, such as a?b=1, gets &username=...;
						// otherwise ?username=... starts the query.
						if (url.indexOf("?") > 0) {
							url = url + "&username=" + userInfo.username
									+ "&password=" + userInfo.password;
						} else {
							url = url + "?username=" + userInfo.username
									+ "&password=" + userInfo.password;
						}
					}
					MinuteNewsMessageActivity.show(ActivityBookHomeCategory.this,
							url, qiKanItemsList.get(position).title);

				} else {
					showLoginDialog();
				}
			}
		}
	};

	@SuppressLint("ParserError")
	public void doLoginCallback(String url, LoginResult result,
			AjaxStatus status) {
		if (result == null) {
			ActivityUtil.showToast(this, "登录出错，请重试");
		} else {

			// The dialog is closed on any non-null result, before success is checked, so a failed
			// login also closes it and the user must tap an entry again.
			if (logindialog != null) {
				logindialog.dismiss();
				logindialog = null;
			}

			if (result.code != LoginResult.SUCCESS) {// 失败

				if (ActivityUtil.isEmpty(result.errorMsg)) {
					result.errorMsg = "登录出错";
				}
				ActivityUtil.showToast(this, result.errorMsg);

			} else {// 成功
				// Saved first so that the getUserInfo call below runs after the new login has been
				// stored.
				ReaderActivity.saveLoginInfo(this, result.autologin,
						ActivityUtil.loginusername,
						ActivityUtil.loginpassword, result.accountType);

				ReaderActivity.UserInfo userInfo = ReaderActivity.getUserInfo(this);
				// If the new account still fails canvisit, a toast is shown and the login dialog
				// is not reopened.
				if (canvisit(userInfo, item)) {
					String realUrl = item.url;
					if (userInfo != null) {
						int i = realUrl.indexOf("?");
						if (i > 0) {
							realUrl = realUrl + "&username=" + userInfo.username
									+ "&password=" + userInfo.password;
						} else {
							realUrl = realUrl + "?username=" + userInfo.username
									+ "&password=" + userInfo.password;
						}

					}

					MinuteNewsMessageActivity.show(this, realUrl, item.title);
				} else {
					ActivityUtil.showToast(this, "用户权限不够，无法访问");
				}

			}
		}
	}

	private void showLoginDialog() {
		logindialog = ActivityUtil.showLoginDialog(aq, this, this,
				"doLoginCallback", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private boolean canvisit(ReaderActivity.UserInfo userInfo, QiKanItems item) {
		boolean rt = true;
		// Empty userTypes means no restriction and returns true. Example: "01,00" returns true on
		// its second token even with no user; "01,02" returns false with no user, otherwise
		// userInfo.canVisit decides on the whole string.
		if (!ActivityUtil.isEmpty(item.userTypes)) {
			String[] types = item.userTypes.split(",");
			for (String s : types) {
				// "00" 表示所有用户均可访问
				if (s.equalsIgnoreCase("00")) {
					return rt;
				}
			}
			rt = userInfo == null ? false : userInfo.canVisit(item.userTypes);
		}
		return rt;
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_home_category;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
