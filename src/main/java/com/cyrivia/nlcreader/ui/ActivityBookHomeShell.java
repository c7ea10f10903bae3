/*
 * Shows two tabs of books from the local FinalDb store in one grid: reading records from
 * BookManagerHistory rows and favourites from BookManagerTop rows. The position field records the
 * active tab, 1 for records and 0 for favourites. reload repaints that tab, and the long-press
 * delete uses the same field to pick which table to delete from. Both tabs fill
 * mBookManagerTopList, which the tap listener reads by index to hand the chosen book to
 * BookDetailActivity through a static field.
 */
package com.cyrivia.nlcreader.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.adapter.BooksShouCangListAdapter;
import com.cyrivia.nlcreader.models.opac.BookManagerHistory;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ActivityBookHomeShell extends NlcReadActivity {

	/**
	 * Shared by both tabs; history rows are converted into this type so one adapter and one pair
	 * of listeners serve both.
	 */
	private List<BookManagerTop> mBookManagerTopList = new ArrayList<BookManagerTop>();

	private GridView gv;

	private BooksShouCangListAdapter bscla;
	private int position = 0;
	String booknameCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyQuery) aq.id(R.id.wodeshoucang)).clicked(this, "woDeShouCang");
		((MyQuery) aq.id(R.id.yuedujilu)).clicked(this, "yuedujilu");
		gv = (GridView) findViewById(R.id.list);
		// A fully transparent selector removes the default pressed highlight on grid cells.
		gv.setSelector(new ColorDrawable(0x00000000));
		gv.setOnItemClickListener(myGitemListener);
		gv.setOnItemLongClickListener(mylongItemListener);
		// The screen opens on the reading-records tab.
		yuedujilu();
	}

	public void reload() {
		if (position == 1) {
			yuedujilu();
		}
		if(position==0){
			woDeShouCang();
		}
	}

	/**
	 * 阅读记录
	 */
	public void yuedujilu() {
		position = 1;
		// Cleared first so switching tabs never mixes rows; each history row is then converted
		// with toBookManagerTop.
		mBookManagerTopList.clear();
		((MyQuery) aq.id(R.id.wodeshoucang))
				.background(R.drawable.wodeshoucang1);
		((MyQuery) aq.id(R.id.yuedujilu)).background(R.drawable.yuedujilu2);

		FinalDb db = FinalDb.create(this, true);
		List<BookManagerHistory> mBookManagerHistorys = db
				.findAll(BookManagerHistory.class);
		if (mBookManagerHistorys != null && mBookManagerHistorys.size() > 0) {
			for (BookManagerHistory BMH : mBookManagerHistorys) {
				BookManagerTop BMT = BMH.toBookManagerTop(this);
				mBookManagerTopList.add(BMT);
			}
		}
		// A new adapter is set even when there are no rows, so the grid always reflects the
		// records just loaded.
		bscla = new BooksShouCangListAdapter(this, mBookManagerTopList);
		gv.setAdapter(bscla);
		gv.setOnItemClickListener(myGitemListener);
		gv.setOnItemLongClickListener(mylongItemListener);
	}

	/**
	 * 我的收藏
	 */
	public void woDeShouCang() {
		position = 0;
		// clear() runs on the list object the current adapter was given, before the field is
		// pointed at the query result.
		mBookManagerTopList.clear();

		FinalDb db = FinalDb.create(this, true);
		mBookManagerTopList = db.findAll(BookManagerTop.class);

		((MyQuery) aq.id(R.id.wodeshoucang))
				.background(R.drawable.wodeshoucang2);
		((MyQuery) aq.id(R.id.yuedujilu)).background(R.drawable.yuedujilu1);

		// With no favourites, no new adapter is set; the existing adapter, if any, is only
		// notified.
		if (mBookManagerTopList.size() == 0) {
			if (bscla != null) {
				bscla.notifyDataSetChanged();
			}

		} else {
			bscla = new BooksShouCangListAdapter(this, mBookManagerTopList);
			gv.setAdapter(bscla);

			gv.setOnItemClickListener(myGitemListener);
			gv.setOnItemLongClickListener(mylongItemListener);
		}

	}

	AdapterView.OnItemClickListener myGitemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookManagerTop mBookManagerTop = mBookManagerTopList.get(position);
			// The chosen book is passed in a static field rather than in Intent extras, so it must
			// be set before startActivity.
			BookDetailActivity.mBookManagerTop = mBookManagerTop;
			Intent in = new Intent(ActivityBookHomeShell.this,
					BookDetailActivity.class);
			startActivity(in);
		}
	};

	AdapterView.OnItemLongClickListener mylongItemListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// An empty list ignores the press but still returns true.
			if (mBookManagerTopList.size() > 0) {
				final BookManagerTop top = mBookManagerTopList.get(position);
				booknameCurrent = ((TextView) view.findViewById(R.id.tvbookname))
						.getText().toString();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							FinalDb db = FinalDb.create(
									ActivityBookHomeShell.this, true);
							// The tab flag at confirm time picks the table, and top.id is
							// converted with Long.valueOf for deleteById.
							if (ActivityBookHomeShell.this.position == 1) {
								db.deleteById(BookManagerHistory.class, Long.valueOf(top.id));
							} else if (ActivityBookHomeShell.this.position == 0) {
								db.deleteById(BookManagerTop.class, Long.valueOf(top.id));
							}
							// The entry is removed from memory only after the delete call returns;
							// if it throws, the grid stays unchanged and a toast reports the
							// failure.
							mBookManagerTopList.remove(position);
							bscla.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							ActivityUtil.showToast(
									ActivityBookHomeShell.this, "删除失败");
						}

					}
				};
				ActivityUtil.alert(ActivityBookHomeShell.this, "提示",
						"是否删除选定项", listener, null);
			}
			// Returning true consumes the long press, so a normal item click does not also fire.
			return true;
		}
	};

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_home_shell;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
