/*
 * Fetches a list of recommended books and shows it in a gallery; tapping a book opens its detail
 * screen. onCreate starts the request, and booksRecommendCallback binds the adapter and chooses
 * the first selected item. The loaded list is kept in a field so the click listener can find the
 * book at the tapped position.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.adapter.BooksRecommendAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.models.opac.BookManagerTopItems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class WidgetTuShuTuiJian extends NlcReadActivity {
	/* 推荐图书gallery */
	private List<BookManagerTop> mBookManagerTopList;

	private static final String GOSPELSONGLISTCALLBACK = "booksRecommendCallback";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name passed here is the method called by reflection when the response arrives, so it
		// must match booksRecommendCallback exactly.
		RemoteApi.booksRecommend(aq, this, GOSPELSONGLISTCALLBACK);
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.widget_book_tuijian;
	}

	/**
	 * 图书推荐Exec
	 */
	public void booksRecommendCallback(String url, BookManagerTopItems bmt,
			AjaxStatus status) {
		if (bmt == null) {
			ActivityUtil.alert(this, "提示", "数据获取失败");
		} else {
			// 推荐图书gallery处理
			mBookManagerTopList = bmt.items;
			BooksRecommendAdapter bra = new BooksRecommendAdapter(
					WidgetTuShuTuiJian.this, bmt.items);
			aq.id(R.id.gallery1).adapter(bra)
					.itemClicked(myItemlistener);
			// Starts the gallery near the middle. Above 8 items the selection is fixed at position
			// 5. Otherwise it is count/2 - 1, never below 0: 6 items select 2, and 1 item gives
			// -1, which is raised to 0.
			if (bra.getCount() > 8) {
				((MyQuery) aq.id(R.id.gallery1)).setSelection(5);
			} else {
				((MyQuery) aq.id(R.id.gallery1))
						.setSelection(Math.max(0, bra.getCount() / 2 - 1));
			}
		}
	}

	/**
	 * 推荐图书gallery形式onclick
	 */
	AdapterView.OnItemClickListener myItemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The chosen book goes to BookDetailActivity through its static field rather than the
			// Intent, so that field must be set before startActivity.
			BookDetailActivity.mBookManagerTop = mBookManagerTopList.get(arg2);
			Intent intent = new Intent(WidgetTuShuTuiJian.this,
					BookDetailActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so Back from the detail screen does not come back
			// here.
			finish();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
