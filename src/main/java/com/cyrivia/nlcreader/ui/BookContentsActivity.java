/*
 * Shows a book's title and a list of contents entries read from an XML document on the server.
 * onCreate does its setup only when the static book field was set before launch. It wires the exit
 * button, starts an AQuery request that hands an XmlPullParser to xmlPullCallback, and binds the
 * list view to an adapter over bookContentsList. The callback appends the text of each "name"
 * element to that shared list, or appends a failure row, and then tells the adapter to redraw.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.adapter.BookContentsArrayAdapter;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BookContentsActivity extends NlcReadActivity {

	private List<String> bookContentsList;
	private BookContentsArrayAdapter mBookContentsArrayAdapter;
	/**
	 * Static so a caller can set it before starting the activity; when null, onCreate shows no
	 * title and makes no request.
	 */
	public static BookManagerTop book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookContentsList = new ArrayList<String>();

		if (book != null) {
			aq.id(R.id.title_book_name).text(book.getTitle());
			aq.id(R.id.book_contents_top_exitbutton).clicked(this, "goback");
			String url = ServerConfig.host("http://203.0.113.20:8080") + "/shooters.xml";
			// AQuery finds xmlPullCallback by this name, so renaming the method breaks the
			// callback.
			aq.ajax(url, XmlPullParser.class, this, "xmlPullCallback");
			// The adapter wraps the same list instance that xmlPullCallback fills, so appended
			// entries appear once notifyDataSetChanged runs.
			mBookContentsArrayAdapter = new BookContentsArrayAdapter(this, bookContentsList);
			aq.id(R.id.book_contents_listview)
					.adapter(mBookContentsArrayAdapter)
					.itemClicked(this, "contentsCallback");
		}
	}

	public void xmlPullCallback(String url, XmlPullParser pull,
			AjaxStatus status) {
		// A null parser means the request produced no document.
		if (pull == null) {
			// When offline, only a toast is shown and the list stays empty; otherwise a failure
			// row is added.
			if (!ActivityUtil.isNetworkAvailable()) {
				ActivityUtil.showToast(aq.getContext(), "网络异常！请检查网络");
			} else {
				bookContentsList.add("连接失败,没有读取到信息");
			}

		} else {
			try {
				int eventType = pull.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("name".equals(pull.getName()))
							bookContentsList.add(pull.nextText());
						break;
					}
					eventType = pull.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Entries parsed before the error stay in the list, and the failure row follows
				// them.
				bookContentsList.add("连接失败,没有读取到信息");
			}
		}
		mBookContentsArrayAdapter.notifyDataSetChanged();
	}

	public void contentsCallback(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_contents;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
