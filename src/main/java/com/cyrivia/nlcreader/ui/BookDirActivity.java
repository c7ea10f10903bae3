/*
 * Shows the current book's table of contents and opens the reader at a chosen entry. The book and
 * its parsed package come from static fields on NlcReaderApplication. When the package has no
 * contents, the NCX is fetched from the server, parsed into that same package, and the list is
 * bound from the result. Otherwise the list is bound at once.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.BookDirArrayAdapter;
import com.cyrivia.nlcreader.util.MyQuery;

import java.io.StringReader;
import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;
import com.cyrivia.nlcreader.util.EpubText;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BookDirActivity extends NlcReadActivity {

	List<TOCReference> tOCReferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(NlcReaderApplication.book.getTitle()+"--目录");
		
		((MyQuery) aq.id(R.id.button_more_news_ornotice_back)).clicked(this,"goback");
		// A missing or empty reference list triggers the server fetch; only a non-empty list skips
		// it.
		tOCReferences = NlcReaderApplication.opfBook.getTableOfContents().getTocReferences();
		if(tOCReferences==null||tOCReferences.size()==0)
		{
			
			String url = 	ServerConfig.host() + "/api2/books/"+NlcReaderApplication.book.id+".ncx";
			// AQuery delivers this callback on the main thread. A null body from a failed request
			// makes the StringReader throw, so it lands in the catch and shows the toast like any
			// parse error. The read button is bound here after parsing, whether or not parsing
			// succeeded.
			aq.ajax(url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String html, AjaxStatus status) {
					Log.d("BOOK", String.valueOf(html));
					StringReader ss = null;
					try {
						ss = new StringReader(html);
						EpubText.readNcx(NlcReaderApplication.opfBook, ss);
						tOCReferences = NlcReaderApplication.opfBook.getTableOfContents().getTocReferences();
						BookDirArrayAdapter adapter = new BookDirArrayAdapter(BookDirActivity.this, tOCReferences);
						aq.id(R.id.book_dir_list).adapter(adapter).itemClicked(BookDirActivity.this, "bookDirClick");
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BookDirActivity.this, "目录加载失败", Toast.LENGTH_SHORT).show();
					}
					((MyQuery) aq.id(R.id.read_book_image)).clicked(BookDirActivity.this,"readBookClick");
				}
			});
		}
		else
		{
			BookDirArrayAdapter adapter = new BookDirArrayAdapter(BookDirActivity.this, tOCReferences);
			aq.id(R.id.book_dir_list).adapter(adapter).itemClicked(BookDirActivity.this, "bookDirClick");
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_dir;
	}

	public void bookDirClick( AdapterView<?> parent, View view, int position, long id)
	{
		// Position indexes tOCReferences directly, the same list the adapter was built from.
		TOCReference tref = tOCReferences.get(position);
		String completeHref = tref.getCompleteHref();
		ReadActivity.showPage(this, completeHref,true);
	}
	
	public void readBookClick(View view) {
		ReadActivity.showPage(this, "", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_book_dir, menu);
		return true;
	}

}
