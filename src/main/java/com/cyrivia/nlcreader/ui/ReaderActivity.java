/*
 * Shows either a login form or the reader's account, chosen by whether a username is saved in the
 * "user_info" preferences. A login keeps the typed card number and password in fields and sends
 * them through RemoteApi.login. On success they are saved with the server's account type, and the
 * saved values then drive every later request. The account view asks for the reader's details and
 * fills one shared list with loans, holds or history; each answer is turned into two-line rows by
 * its callback and shown through showRows. The static helpers read, write and clear the same
 * preferences for other code, such as the test below that logs a reader in with saveLoginInfo.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.LoginResult;
import com.cyrivia.nlcreader.models.reader.BorrowBook;
import com.cyrivia.nlcreader.models.reader.HistoryBook;
import com.cyrivia.nlcreader.models.reader.HoldBook;
import com.cyrivia.nlcreader.models.reader.LoginResponse;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读者账户: login with the library card (kept in the "user_info" preferences), then the reader's
 * data with the borrowed books, holds and loan history. Opened with "param" "isOrdering" it
 * returns to the reservation after the login.
 */
public class ReaderActivity extends NlcReadActivity {
	/**
	 * One preferences file holds the login. cleanLoginInfo empties all of it, autologin included,
	 * and it is not the "nlc_config" file of ActivityUtil.
	 */
	private static final String PREFS = "user_info";
	/**
	 * Keys of each row map, paired in order with ROW_IDS: "title" goes into text1 and "info" into
	 * text2 of the two-line list item.
	 */
	private static final String[] ROW_KEYS = { "title", "info" };
	private static final int[] ROW_IDS = { android.R.id.text1, android.R.id.text2 };
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Credentials used by every reader request; showPanel copies them from the preferences and
	 * loginClick from the form.
	 */
	private String username;
	private String password;

	public static class UserInfo {
		public boolean logined;
		public String username;
		public String password;
		public String accountType;

		/**
		 * userTypes: comma-separated reader levels allowed; "00" is every reader.
		 */
		public boolean canVisit(String userTypes) {
			// Checks each entry after trimming it. "00" admits anyone, logged in or not; any other
			// entry admits a logged-in reader whose accountType equals it, ignoring case. Example:
			// "00" gives true at once; " 02,03" with accountType "03" and logined gives true on
			// the second entry, and the same without a login gives false. userTypes must not be
			// null, since split is called on it.
			for (String type : userTypes.split(",")) {
				if (type.trim().equals("00") || (logined && type.trim().equalsIgnoreCase(accountType))) {
					return true;
				}
			}
			return false;
		}
	}

	public static UserInfo getUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		UserInfo info = new UserInfo();
		info.username = pref.getString("username", "");
		info.password = pref.getString("password", "");
		info.accountType = pref.getString("accountType", "");
		// Logged in means only that a non-blank username is saved; the password is not checked,
		// and missing keys read as "".
		info.logined = !ActivityUtil.isEmpty(info.username);
		return info;
	}

	public static void saveLoginInfo(Context context, boolean autologin, String username,
			String password, String accountType) {
		// commit() writes before returning, so a getUserInfo call right after, as in showPanel,
		// sees the new values.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("autologin", autologin)
				.putString("username", username).putString("password", password)
				.putString("accountType", accountType).commit();
	}

	public static void cleanLoginInfo(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AQuery calls these handlers by name through reflection, so each must stay public and
		// take one View.
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.bt_login).clicked(this, "loginClick");
		aq.id(R.id.bt_logout).clicked(this, "logoutClick");
		aq.id(R.id.bt_borrow).clicked(this, "borrowClick");
		aq.id(R.id.bt_hold).clicked(this, "holdClick");
		aq.id(R.id.bt_history).clicked(this, "historyClick");
		showPanel();
	}

	/**
	 * Builds the screen from the preferences alone, so onCreate, a login and a logout all end here
	 * to redraw it.
	 */
	private void showPanel() {
		UserInfo info = getUserInfo(this);
		if (info.logined) {
			// Copied before the requests below, which read these fields, not the preferences.
			username = info.username;
			password = info.password;
			aq.id(R.id.login_layout).gone();
			aq.id(R.id.account_layout).visible();
			RemoteApi.readerInfo(aq, username, password, this, "readerInfoCallback");
			// The loans list is the one shown first; the button argument is never read, so null is
			// allowed.
			borrowClick(null);
		} else {
			aq.id(R.id.account_layout).gone();
			aq.id(R.id.login_layout).visible();
		}
	}

	public void loginClick(View button) {
		username = aq.id(R.id.et_username).getText().toString().trim();
		// The card number is trimmed but the password is kept as typed, spaces included.
		password = aq.id(R.id.et_password).getText().toString();
		if (ActivityUtil.isEmpty(username) || ActivityUtil.isEmpty(password)) {
			ActivityUtil.showToast(this, "请输入读者证号和密码");
			return;
		}
		RemoteApi.login(aq, username, password, this, "doLoginCallback");
	}

	/**
	 * Three outcomes. No result (request or parse failure) gives a generic toast. A code other
	 * than SUCCESS shows the server's errorMsg when it has one. Success saves the fields set by
	 * loginClick together with the server's autologin flag and account type.
	 */
	public void doLoginCallback(String url, LoginResult result, AjaxStatus status) {
		if (result == null) {
			ActivityUtil.showToast(this, "登录出错，请重试");
		} else if (result.code != LoginResult.SUCCESS) {
			ActivityUtil.showToast(this, ActivityUtil.isEmpty(result.errorMsg) ? "登录出错" : result.errorMsg);
		} else {
			saveLoginInfo(this, result.autologin, username, password, result.accountType);
			ActivityUtil.showToast(this, "登录成功");
			// Opened for a reservation, the screen closes and returns to its caller; otherwise it
			// redraws as the account view.
			if ("isOrdering".equals(getIntent().getStringExtra("param"))) {
				finish();
			} else {
				showPanel();
			}
		}
	}

	public void logoutClick(View button) {
		// Once the preferences are cleared, showPanel finds no username and shows the login form.
		cleanLoginInfo(this);
		ActivityUtil.showToast(this, "注销成功");
		showPanel();
	}

	public void readerInfoCallback(String url, LoginResponse response, AjaxStatus status) {
		// A missing response, a failing code or a missing userInfo each count as failure; the
		// toast falls back to a fixed text when the server gives no message.
		if (response == null || response.code != LoginResponse.SUCCESS || response.userInfo == null) {
			ActivityUtil.showToast(this, response == null || ActivityUtil.isEmpty(response.errorMsg)
					? "读者信息获取失败" : response.errorMsg);
		} else {
			aq.id(R.id.tv_reader_name).text(response.userInfo.name);
			aq.id(R.id.tv_reader_card).text("读者证号：" + response.userInfo.cardid);
			aq.id(R.id.tv_reader_expiry).text("有效期至：" + format(response.userInfo.z305_expiry_date));
		}
	}

	public void borrowClick(View button) {
		// The title changes at once, while the list keeps its old rows until loansCallback
		// replaces the adapter.
		aq.id(R.id.tv_list_title).text("借阅的图书");
		RemoteApi.readerLoans(aq, username, password, this, "loansCallback");
	}

	public void holdClick(View button) {
		aq.id(R.id.tv_list_title).text("预约的图书");
		RemoteApi.readerHolds(aq, username, password, this, "holdsCallback");
	}

	public void historyClick(View button) {
		aq.id(R.id.tv_list_title).text("历史借阅");
		RemoteApi.readerHistory(aq, username, password, this, "historyCallback");
	}

	public void loansCallback(String url, BorrowBook[] books, AjaxStatus status) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (books != null) {
			for (BorrowBook b : books) {
				// Example row: the title, then "应还日期：" with the due date as yyyy-MM-dd (blank when
				// null), the sub-library and the call number, joined by two spaces.
				rows.add(row(b.title, "应还日期：" + format(b.due_date) + "  " + b.sub_library_desc + "  " + b.z30_call_no));
			}
		}
		showRows(books, rows);
	}

	public void holdsCallback(String url, HoldBook[] books, AjaxStatus status) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (books != null) {
			for (HoldBook b : books) {
				// "R" and "W" have their own labels; any other status, null included, shows 暂停.
				String state = "R".equals(b.z37_status) ? "预约到货" : "W".equals(b.z37_status) ? "排队等候" : "暂停";
				rows.add(row(b.title, state + "  取书地点：" + b.pick_up_loc + "  截止：" + format(b.z37_end_request_date)));
			}
		}
		showRows(books, rows);
	}

	public void historyCallback(String url, HistoryBook[] books, AjaxStatus status) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (books != null) {
			for (HistoryBook b : books) {
				rows.add(row(b.z13_title, b.z13_author + "  归还日期：" + format(b.returned_date)));
			}
		}
		showRows(books, rows);
	}

	private void showRows(Object[] books, List<Map<String, String>> rows) {
		// A null array means the request failed, and an empty one means there is nothing to show.
		// Either way a new adapter is set, so the previous list is cleared.
		if (books == null) {
			ActivityUtil.showToast(this, "数据获取失败");
		} else if (books.length == 0) {
			ActivityUtil.showToast(this, "没有相关图书");
		}
		aq.id(R.id.lv_reader_books).adapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, ROW_KEYS, ROW_IDS));
	}

	private Map<String, String> row(String title, String info) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ROW_KEYS[0], title);
		map.put(ROW_KEYS[1], info);
		return map;
	}

	private String format(Date date) {
		// A null date prints as an empty string instead of throwing.
		return date == null ? "" : dateFormat.format(date);
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_reader;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
