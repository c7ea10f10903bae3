/*
 * Reads the current book from NlcReaderApplication and turns the requested href into a position in
 * the spine. It saves the book to the reading history once, then loads chapters into a WebView.
 * href and index are shared state. Previous and next move index and recompute href, and
 * showChapter updates the buttons from index.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.google.gson.Gson;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.api.ServerConfig;
import com.cyrivia.nlcreader.models.opac.BookManagerHistory;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;
import nl.siegmann.epublib.domain.SpineReference;

/**
 * 阅读: the chapters of NlcReaderApplication.opfBook in spine order, each loaded from the server
 * beside the book's OPF (books/{id}/{href}); opening it puts the book in the reading history.
 */
public class ReadActivity extends NlcReadActivity {
	private List<SpineReference> spine;
	/**
	 * Position of href in the spine, or -1 when href matches no spine entry.
	 */
	private int index;
	/**
	 * The chapter path relative to the book, which may carry a "#fragment".
	 */
	private String href;

	/**
	 * Opens the chapter at href ("" = the first one); fromToc: opened from the table of contents.
	 */
	public static void showPage(Context context, String href, boolean fromToc) {
		Intent in = new Intent(context, ReadActivity.class);
		in.putExtra("href", href);
		in.putExtra("fromToc", fromToc);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.bt_pre).clicked(this, "preClick");
		aq.id(R.id.bt_next).clicked(this, "nextClick");
		aq.id(R.id.bt_dir).clicked(this, "dirClick");
		aq.id(R.id.title).text(NlcReaderApplication.book.title);
		aq.id(R.id.read_webview).getWebView().getSettings().setJavaScriptEnabled(true);
		spine = NlcReaderApplication.opfBook.getSpine().getSpineReferences();
		href = getIntent().getStringExtra("href");
		index = -1;
		// An empty href with a non-empty spine starts at the first chapter.
		if (ActivityUtil.isEmpty(href) && !spine.isEmpty()) {
			index = 0;
			href = spine.get(0).getResource().getHref();
		}
		// Stops at the first match. The fragment is cut off only for matching, so "ch2.html#s3"
		// finds "ch2.html" while the full href, fragment included, is still loaded.
		for (int i = 0; i < spine.size() && index < 0; i++) {
			if (href.split("#")[0].equals(spine.get(i).getResource().getHref())) {
				index = i;
			}
		}
		// Reached with an empty href only when the spine is empty too, so the screen closes before
		// any database or WebView work.
		if (ActivityUtil.isEmpty(href)) {
			ActivityUtil.showToast(this, "本书没有内容");
			finish();
			return;
		}
		FinalDb db = FinalDb.create(this, true);
		// Keyed by the book id, so reopening a book adds no second history row.
		if (db.findById(NlcReaderApplication.book.id, BookManagerHistory.class) == null) {
			Gson gson = new Gson();
			// The JSON round trip copies the book's same-named fields into a BookManagerHistory,
			// which can be saved to the history table.
			db.save(gson.fromJson(gson.toJson(NlcReaderApplication.book), BookManagerHistory.class));
		}
		showChapter();
	}

	private void showChapter() {
		// For book id 42 and href "text/ch1.html", this loads host +
		// "/api2/books/42/text/ch1.html".
		aq.id(R.id.read_webview).getWebView().loadUrl(ServerConfig.host() + "/api2/books/"
				+ NlcReaderApplication.book.id + "/" + href);
		// Button state keeps the index changes below in range: with index 0 or -1 "previous" is
		// off, and "next" is off on the last chapter or when index is -1.
		aq.id(R.id.bt_pre).enabled(index > 0);
		aq.id(R.id.bt_next).enabled(index >= 0 && index < spine.size() - 1);
	}

	public void preClick(View button) {
		// Pre-decrement moves index first, so href and index always name the same chapter.
		href = spine.get(--index).getResource().getHref();
		showChapter();
	}

	public void nextClick(View button) {
		href = spine.get(++index).getResource().getHref();
		showChapter();
	}

	public void dirClick(View button) {
		// When opened from the table of contents, finishing alone returns there; otherwise the
		// contents screen is opened first.
		if (!getIntent().getBooleanExtra("fromToc", false)) {
			ActivityUtil.gotoActivity(this, BookDirActivity.class);
		}
		finish();
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_read;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
