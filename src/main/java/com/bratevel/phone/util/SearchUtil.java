/*
 * Shows a full-screen search dialog with an input box, a clear button and a list of past searches,
 * and hands the chosen keyword to the subclass through doSearch. A search can start from the go
 * button, the keyboard action or a tap on a history row. Each of these goes through search, which
 * closes the dialog before calling doSearch. The type given to the constructor picks which history
 * the database returns and which history the clear row deletes.
 */
package com.bratevel.phone.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.bean.HistorySearchBean;

import java.util.List;

public abstract class SearchUtil {
	private Activity act;
	private Dialog dialog;

	public SearchUtil(Activity act,int type) {
		this.act = act;
        this.type = type;
		// The database helper is fetched once per instance; showSearchPw uses it to load and clear
		// history.
		dbDao = DBHanlderDao.getInstance(act);
	}
	private DBHanlderDao dbDao;
    private int type;
	/**************************************** 首页搜索框部分 **************************************/
	private void search(String key) {
		// Cancels the dialog, then passes the key on; typed keys arrive trimmed and non-empty,
		// history rows pass their stored text unchanged.
		dialog.cancel();
		doSearch(key);
	}
	protected abstract void doSearch(String key);

	@SuppressLint("ClickableViewAccessibility")
	public void showSearchPw(){
		// Each call builds a new Dialog and stores it in the field, so search and the cancel
		// button act on the latest one.
		dialog = new Dialog(act, R.style.commondialog);
		View view = (View) dialog.getLayoutInflater().inflate(
				R.layout.view_magzine_search_dialog, null);
		TextView fragment_home_tv_search_cancel = (TextView) view
				.findViewById(R.id.fragment_home_tv_search_cancel);
		ListView history_lv = (ListView) view
				.findViewById(R.id.view_history_search_lv);
		fragment_home_tv_search_cancel
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		final EditText fragment_home_et_search = (EditText) view
				.findViewById(R.id.fragment_home_et_search);
		final ImageView fragment_home_iv_search_clean = (ImageView) view
				.findViewById(R.id.fragment_home_iv_search_clean);
		fragment_home_et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the box holds text.
				if (s.toString().length() > 0) {
					fragment_home_iv_search_clean.setVisibility(View.VISIBLE);
				} else {
					fragment_home_iv_search_clean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		ImageView fragment_home_iv_search_go = (ImageView) view
				.findViewById(R.id.fragment_home_iv_search_go);
		fragment_home_iv_search_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = fragment_home_et_search.getText().toString()
						.trim();
				// Blank or whitespace-only input shows a toast and keeps the dialog open.
				if (key.length() == 0) {
					ToastUtil.show(act, "请输入搜索内容");
				} else {
					search(key);
				}
			}
		});
		fragment_home_iv_search_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment_home_et_search.setText("");
				fragment_home_iv_search_clean.setVisibility(View.GONE);
			}
		});
		fragment_home_et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						String key = fragment_home_et_search.getText()
								.toString().trim();
						if (key.length() == 0) {
							ToastUtil.show(act, "请输入搜索内容");
						} else {
							search(key);
						}
						// Returning false leaves the action unconsumed, so the editor's default
						// handling still runs after the search.
						return false;
					}
				});
		List<HistorySearchBean> historySearch = dbDao.getHistorySearch(type);
		// The clear row is appended only when history exists, so an empty history shows an empty
		// list and the adapter's last row is never a real entry.
		if (historySearch.size() > 0) {
			HistorySearchBean historySearchBean = new HistorySearchBean();
			historySearchBean.content = "清空历史记录";
			historySearch.add(historySearchBean);
		}
		final HistorySearchAdapter historyAdapter = new HistorySearchAdapter(
				act);
		historyAdapter.setData(historySearch);
		history_lv.setAdapter(historyAdapter);
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
		// Setting the layout after show stretches the window to fill the screen.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 300);

	}

	/**
	 * Reuses row views through a holder kept in the view tag; because rows are recycled, each bind
	 * sets a new click listener with the current position and item.
	 */
	private class HistorySearchAdapter extends RootAdapter<HistorySearchBean> {
		public HistorySearchAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldeView holdeView = null;
			if (convertView == null) {
				holdeView = new HoldeView();
				convertView = mInflater.inflate(R.layout.item_history_search,
						null);
				holdeView.nameTv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}

			final HistorySearchBean item = (HistorySearchBean) getItem(position);
			holdeView.nameTv.setText(item.content);

			// the last row is the "clear history" entry
			if (position == getCount() - 1) {
				holdeView.nameTv.setGravity(Gravity.CENTER);
			} else {
				holdeView.nameTv.setGravity(Gravity.CENTER_VERTICAL);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the last row empties the list and deletes this type's history from
					// the database; any other row searches its own text.
					if (position == getCount() - 1) {
						setData(null);
						dbDao.clearHistorySearch(type);
					} else {
						search(item.content);
					}
				}
			});

			return convertView;
		}

		class HoldeView {
			TextView nameTv;
		}

	}

	/**************************************** 首页搜索框部分 end **************************************/

}
