/*
 * Runs an OPAC search and shows its records split across four bases, one toggle button per base.
 * init reads the "param" string list and starts either a simple search or a multi-base search over
 * the static find_base list. Either callback fills scanResultList with per-base entries and calls
 * showBaseResult, which highlights one base, finds its entry and requests page 1 through
 * doPresent. baseResultCallback appends records, adds a "more" footer that fetches the next page,
 * and drops it once every entry is loaded. The search, paging and tap callbacks share page,
 * selectedBaseIndex, presentRecordtList and more.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.adapter.ScanResultArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.Dopresent;
import com.cyrivia.nlcreader.models.opac.Find;
import com.cyrivia.nlcreader.models.opac.MutiBaseSearchResult;
import com.cyrivia.nlcreader.models.opac.PresentRecord;
import com.cyrivia.nlcreader.models.opac.SearchResult;
import com.cyrivia.nlcreader.models.opac.SimpleSearchResult;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

public class OpacSearchResultActivity extends NlcReadActivity {
	// 库名
	public static final String[] BASENAME = { "nlc01", "nlc09", "ucs01",
			"ucs09" };
	// 库按钮ID
	public static final int[] BUTTONBASEID = { R.id.bt_result_nlc01,
			R.id.bt_result_nlc09, R.id.bt_result_ucs01, R.id.bt_result_ucs09 };
	/**
	 * Index into BASENAME and BUTTONBASEID, set by the four button handlers; searchScanCallback
	 * declares a local of the same name instead of using this one.
	 */
	private int baseIndex;
	/**
	 * Static and read by init and searchScanCallback when the request code is 1, so it must be set
	 * before the activity starts in that mode.
	 */
	public static List<String> find_base;
	private List<MutiBaseSearchResult> scanResultList;
	/**
	 * Position inside scanResultList, not inside BASENAME, of the base being paged; the "more"
	 * click and baseResultCallback both read it.
	 */
	private int selectedBaseIndex;
	private List<PresentRecord> presentRecordtList;
	/**
	 * One-based page of the current base: reset to 1 per base, raised by the "more" click, lowered
	 * again when a page fails.
	 */
	private int page;
	private int pageSize;
	private LinearLayout more;
	private ScanResultArrayAdapter scanResultAdapter;
	/**
	 * Index 0 holds the search term, 1 the request code, and 2 the extra search argument used only
	 * when the code is 1.
	 */
	private ArrayList<String> tempList;
	private int requestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// 每页显示个数
		pageSize = 10;
		scanResultList = new ArrayList<MutiBaseSearchResult>();
		Intent getIntent = getIntent();
		tempList = getIntent.getStringArrayListExtra("param");
		((MyQuery) aq.id(R.id.tv_scan_text)).text(tempList.get(0).toString());
		// A code that is not all digits becomes 0, so any value other than 1 takes the simple
		// search branch.
		if (!TextUtils.isDigitsOnly(tempList.get(1))) {
			requestCode = 0;
		} else {
			requestCode = Integer.parseInt(tempList.get(1));
		}
		if (requestCode != 1) {
			// 获得简单检索结果
			RemoteApi.simpleSearch(aq, tempList.get(0).toString(), this,
					"simpleSearchCallback");
		} else {
			// 获得扫描检索结果
			RemoteApi.search(aq, tempList.get(0), tempList.get(2), find_base,
					pageSize, this, "searchScanCallback");
		}
	}

	// 处理简单检索需要的数据
	public void simpleSearchCallback(String url, SimpleSearchResult simpleResult,
			AjaxStatus arg2) {
		// Shows and wires all four base buttons before the result is checked, so they appear even
		// when the search fails.
		isScanResultBase(scanResultList);
		if (simpleResult == null || !simpleResult.code.equals("0")) {
			ActivityUtil.showToast(aq.getContext(), "简单检索获取数据失败");
		} else {
			if (simpleResult.results.size() > 0) {
				scanResultList = simpleResult.results;
				int tempIndex = 0;
				// The simple search always opens on BASENAME[0].
				showBaseResult(scanResultList, tempIndex);
			} else {
				ActivityUtil.showToast(aq.getContext(), "没有检索到任何与" + tempList.get(0)
						+ "匹配的记录");
				((MyQuery) aq.id(R.id.tv_scan_result_number)).text("0");
			}
		}
	}

	// 处理扫描检索需要的数据
	public void searchScanCallback(String url, SearchResult searchResult,
			AjaxStatus arg2) {
		// 右上库选择---接口返回的数据加显示---取消显示所有库名称
		int baseIndex = 10;

		// A button is hidden on each non-matching entry of find_base but shown again as soon as a
		// match is found, since the match calls visible() and breaks. With find_base = [nlc09],
		// nlc01 is hidden and nlc09 shown. baseIndex starts at 10, above any index, and ends at
		// the lowest matching one, here 1.
		for (int i = 0; i < BASENAME.length; i++) {
			for (int j = 0; j < find_base.size(); j++) {
				if (BASENAME[i].equals(find_base.get(j))) {
					((MyQuery) aq.id(BUTTONBASEID[i]).visible())
							.clicked(this,
									"buttonResultChoose_" + BASENAME[i]);
					((MyQuery) aq.id(BUTTONBASEID[i])
							.background(R.drawable.base_button))
							.textColor(Color.BLACK);
					if (baseIndex > i) {
						baseIndex = i;
					}
					break;
				} else {
					((MyQuery) aq.id(BUTTONBASEID[i])).gone();
				}
			}
		}
		if (searchResult == null || !searchResult.code.equals("0")) {
			ActivityUtil.showToast(aq.getContext(), "多库检索失败!");

		} else {

			// With one base the reply carries count and set_number directly, so a
			// MutiBaseSearchResult with a Find is built by hand to give showBaseResult the same
			// shape the multi-base reply has.
			if (find_base.size() == 1) {
				if (searchResult.present != null
						&& searchResult.present.code == 0
						&& searchResult.present.records.size() > 0) {
					MutiBaseSearchResult mutiBaseScanResult = new MutiBaseSearchResult();
					mutiBaseScanResult.base = find_base.get(0);
					Find findMutiBaseScanResult = new Find();
					findMutiBaseScanResult.base = find_base.get(0);
					findMutiBaseScanResult.no_entries = searchResult.count;
					findMutiBaseScanResult.set_number = searchResult.set_number;
					mutiBaseScanResult.f = findMutiBaseScanResult;
					scanResultList.add(mutiBaseScanResult);
					page = 1;
					showBaseResult(scanResultList, baseIndex);
				} else {
					ActivityUtil.showToast(aq.getContext(), "没有检索到任何与"
							+ tempList.get(0) + "匹配的记录");
					((MyQuery) aq.id(R.id.tv_scan_result_number))
							.text("0");
				}
			} else {
				// With several bases the reply's per-base list replaces scanResultList outright.
				if (searchResult.results.size() > 0) {
					scanResultList = searchResult.results;
					showBaseResult(scanResultList, baseIndex);
				} else {
					ActivityUtil.showToast(aq.getContext(), "没有检索到任何与"
							+ tempList.get(0) + "匹配的记录");
					((MyQuery) aq.id(R.id.tv_scan_result_number)).text("0");

				}
			}
		}
	}

	private void showBaseResult(List<MutiBaseSearchResult> baseSearchResult,
			int baseIndex) {
		// Switching base restarts paging: page 1, a new record list, and the old footer detached
		// so baseResultCallback's page-1 branch can add a fresh one.
		page = 1;
		presentRecordtList = new ArrayList<PresentRecord>();

		if (more != null) {
			aq.id(R.id.lv_scan_result).getListView().removeFooterView(more);
		}
		// Only the chosen button gets the pressed background and the 0xFF00567E text color; the
		// rest are reset.
		for (int p = 0; p < BUTTONBASEID.length; p++) {
			if (p == baseIndex) {
				((MyQuery) aq.id(BUTTONBASEID[baseIndex])
						.background(R.drawable.base_press))
						.textColor(0xFF00567E);
			} else {

				((MyQuery) aq.id(BUTTONBASEID[p])
						.background(R.drawable.base_button))
						.textColor(Color.BLACK);
			}
		}

		if (baseSearchResult.size() == 0) {
			ActivityUtil.alert(this, "提示", "没有检索到任何相匹配的信息");
		} else {
			int j = -1;

			// The first entry whose base equals BASENAME[baseIndex] sets the count text and
			// selectedBaseIndex and fetches page 1. With entries [nlc09, ucs01] and baseIndex 2,
			// ucs01 matches at i = 1, so selectedBaseIndex becomes 1.
			for (int i = 0; i < baseSearchResult.size(); i++) {
				if (baseSearchResult.get(i).base.equals(BASENAME[baseIndex])) {
					++j;
					((MyQuery) aq.id(R.id.tv_scan_result_number)).text(""
							+ baseSearchResult.get(i).f.no_entries);
					selectedBaseIndex = i;
					RemoteApi.doPresent(aq, baseSearchResult.get(i).base,
							baseSearchResult.get(i).f.set_number,
							baseSearchResult.get(i).f.no_entries, page,
							pageSize, this, "baseResultCallback");
					break;
				}
			}

			// j stays -1 when the chosen base has no entry; the list then gets an adapter over the
			// empty record list.
			if (j < 0) {
				((MyQuery) aq.id(R.id.tv_scan_result_number)).text("0");
				ActivityUtil.alert(this, "提示", "没有检索到任何相匹配的信息");
				aq.id(R.id.lv_scan_result).adapter(
						new ScanResultArrayAdapter(this,
								R.layout.simple_scan_result_list,
								presentRecordtList));
			}

		}
	}

	public void baseResultCallback(String url, Dopresent doPresent,
			AjaxStatus arg2) {
		// A late reply for a base the user has left is dropped.
		if (doPresent != null && doPresent.base != null && !scanResultList.get(selectedBaseIndex).base.equals(doPresent.base)) {
			// A null reply or one without a base skips this check and is handled below.
			return;
		}
		if (doPresent == null || !doPresent.code.equals("0")) {
			ActivityUtil.showToast(aq.getContext(), "获取数据失败");
			// Rolling the page back makes the next "more" click ask for the same page again; page
			// 1 is never lowered.
			if (page > 1) {
				--page;
			}
			aq.id(R.id.lv_scan_result).adapter(
					new ScanResultArrayAdapter(this,
							R.layout.simple_scan_result_list,
							presentRecordtList));
		} else {
			List<PresentRecord> tempValue = doPresent.present.records;

			// Records build up across pages in the one list the adapter holds.
			presentRecordtList.addAll(tempValue);// 在获取数据的基础上添加数据

			// 更多按钮
			if (page == 1) {
				// Only the first page inflates the footer and attaches it before the adapter is
				// set on the list.
				more = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.listview_button, null);//找到按钮
				TextView moreButton = (TextView) more
						.findViewById(R.id.listview_button);

				moreButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Raising page before the request makes the reply skip the page-1 branch
						// and only refresh the adapter.
						++page;
						RemoteApi.doPresent(aq,
								scanResultList.get(selectedBaseIndex).base,
								scanResultList.get(selectedBaseIndex).f.set_number,
								scanResultList.get(selectedBaseIndex).f.no_entries,
								page, pageSize, OpacSearchResultActivity.this,
								"baseResultCallback");
					}
				});
				aq.id(R.id.lv_scan_result).getListView()
						.addFooterView(more);
				scanResultAdapter = new ScanResultArrayAdapter(this,
						R.layout.simple_scan_result_list, presentRecordtList);
				aq.id(R.id.lv_scan_result)
						.adapter(scanResultAdapter)
						.itemClicked(this, "presentRecordCallback");
			} else {
				// New records were added to the list the adapter already wraps, so a change
				// notification is enough.
				scanResultAdapter.notifyDataSetChanged();
			}
			// With no_entries 23 and pages of 10, 10 and 3 records, the count reaches 23 after
			// page 3 and the footer is removed.
			if (presentRecordtList.size() >= scanResultList.get(selectedBaseIndex).f.no_entries) {
				// 取消更多按钮

				aq.id(R.id.lv_scan_result).getListView()
						.removeFooterView(more);
			}
		}
	}

	// 单击列表触发的事件
	public void presentRecordCallback(AdapterView<?> parent, View view,
			int position, long id) {
		// The detail activity receives base, document number and "0", in that order.
		ArrayList<String> transmitValue = new ArrayList<String>();
		transmitValue.add(presentRecordtList.get(position).base);
		transmitValue.add(presentRecordtList.get(position).doc_number);
		transmitValue.add("0");
		ActivityUtil.gotoActivity(this, OpacSearchDetailActivity.class,
				transmitValue);

	}

	// 按钮显示---接口返回的数据加显示---取消显示所有库名称
	private void isScanResultBase(List<MutiBaseSearchResult> baseSearchResult) {

		// Wires each button to the handler named "buttonResultChoose_" plus its base name, so
		// those method names must match BASENAME exactly.
		for (int i = 0; i < BUTTONBASEID.length; i++) {
			((MyQuery) aq.id(BUTTONBASEID[i]).visible().clicked(this,
					"buttonResultChoose_" + BASENAME[i])
					.background(R.drawable.base_button))
					.textColor(Color.BLACK);

		}

	}

	// 多库检索结果---按钮选择---多库检索结果按库选择的结果
	public void buttonResultChoose_nlc01(View buttonChoose) {
		// Handlers are reached only through the string name built from BASENAME, so renaming one
		// breaks its button.
		baseIndex = 0;
		showBaseResult(scanResultList, baseIndex);
	}

	public void buttonResultChoose_nlc09(View buttonChoose) {
		baseIndex = 1;
		showBaseResult(scanResultList, baseIndex);
	}

	public void buttonResultChoose_ucs01(View buttonChoose) {
		baseIndex = 2;
		showBaseResult(scanResultList, baseIndex);
	}

	public void buttonResultChoose_ucs09(View buttonChoose) {
		baseIndex = 3;
		showBaseResult(scanResultList, baseIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_opac_search_result, menu);
		return true;
	}

	@Override
	protected void onStart() {
		// Re-wires the exit and toolbar views each time the activity starts.
		super.onStart();
		((MyQuery) aq.id(R.id.opac_search_result_top_exitbutton)).clicked(this,
				"goback");
		((MyQuery) aq.id(R.id.opac_search_result_toolbar)).clicked(this, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_opac_search_result;
	}

}
