/*
 * Shows the library's holdings for the book in NlcReaderApplication.message. It binds the back
 * button, sets the title to the book name plus a suffix, and asks for item data keyed by that
 * book's base, document number, ISBN and name. The callback fills the list through
 * ItemMessageArrayAdapter or shows an alert.
 */
package com.cyrivia.nlcreader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.ItemMessageArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.DoItemData;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

/**
 * 
 * 馆藏信息类
 * 
 */

public class CollectionBaseMessageActivity extends NlcReadActivity {

	private LinearLayout ordering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no message set, nothing is requested and the back button is not bound either.
		if (NlcReaderApplication.message != null) {
			// 先对界面进行初始化
			viewInit();
			// 加载数据
			RemoteApi.doItemData(aq,
					NlcReaderApplication.message.getBase(),
					NlcReaderApplication.message.getDocNum(),
					NlcReaderApplication.message.getBook_isbn(),
					NlcReaderApplication.message.getBook_name(),
					CollectionBaseMessageActivity.this, "doItemDataCallback");
		}

	}

	private void viewInit() {
		((MyQuery) aq.id(R.id.advance_search_top_exitbutton)).clicked(this,
				"goback");
		// 将标题设为书籍的名称
		((MyQuery) aq.id(R.id.textView_Title)).text(NlcReaderApplication.message.getBook_name() + "馆藏信息");
	}

	public void orderingClicked(View view) {

	}

	// 馆藏信息的回调函数
	public void doItemDataCallback(String url, DoItemData doItemData,
			AjaxStatus statu) {
		// Success needs a non-null reply, a code of "0" and a non-empty itemData. Any other
		// outcome, including an empty holdings list, gets the same failure alert.
		if (doItemData != null && doItemData.code.equals("0")
				&& doItemData.itemData.size() != 0) {

			aq.id(R.id.listView_up).adapter(
					new ItemMessageArrayAdapter(
							CollectionBaseMessageActivity.this,
							doItemData.itemData));

		} else {
			ActivityUtil.alert(CollectionBaseMessageActivity.this, "提示",
					"数据读取失败");
		}

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_collectionbase_message;
	}
}
