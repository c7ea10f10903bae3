/*
 * Shows the current book's cover and loads its OPF package and NCX table of contents into the
 * shared NlcReaderApplication.opfBook. onCreate picks one of two paths. If both documents are
 * cached, FetchBookAsync parses them off the UI thread and posts the result back. Otherwise two
 * chained requests download the OPF and then the NCX, parse each one, and cache both. Either path
 * stores the TOC references in the static tOCReferences field and keeps a progress dialog up while
 * it works, and the cover click that opens ReadActivity is attached only after the NCX step has
 * run.
 */
package com.cyrivia.nlcreader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.io.StringReader;
import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;
import com.cyrivia.nlcreader.util.EpubText;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BookCoverImageActivity extends NlcReadActivity {

	ProgressDialog dialog;
	/**
	 * Static so it outlives this instance; both loading paths fill it from opfBook's table of
	 * contents.
	 */
	static List<TOCReference> tOCReferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// coverImage is appended to the host, so it is a server-relative path.
		String imageUrl = ServerConfig.host() + NlcReaderApplication.book.coverImage;

		aq.id(R.id.read_book_image).image(imageUrl);

		final String url1 = ServerConfig.host() + "/api2/books/"
				+ NlcReaderApplication.book.id + ".opf";
		final String url2 = ServerConfig.host() + "/api2/books/"
				+ NlcReaderApplication.book.id + ".ncx";
		
		// Parse from cache when both the OPF and NCX are cached, otherwise download them
		if(ActivityUtil.isCacheExsit(url1)&&ActivityUtil.isCacheExsit(url2))
		{

			dialog = ActivityUtil.makeProgressDialog(aq, "图书加载中......");
			try {
				// Any exception from show is ignored, so loading goes on even if the dialog cannot
				// appear.
				dialog.show();
			} catch (Exception e) {
			}
            new FetchBookAsync().execute();
		}else{
		
		dialog = ActivityUtil.makeProgressDialog(aq, "图书加载中......");
		try {
			dialog.show();
		} catch (Exception e) {
		}
		;
		// The NCX request starts only inside this callback after readOpf returns, so readNcx works
		// on the opfBook that the OPF has already filled.
		aq.ajax(url1, String.class, new AjaxCallback<String>() {
			public void callback(String url1, String html1, AjaxStatus status) {
				// Null content means the download failed; the dialog is hidden, a retry toast is
				// shown, and no NCX request is made.
				if (html1 == null) {
					dialog.hide();
					ActivityUtil.showToast(BookCoverImageActivity.this, "数据获取失败，请重试");
				} else {

					StringReader reader = new StringReader(html1);
					try {
						EpubText
								.readOpf(reader,
										NlcReaderApplication.opfBook);

						final String url2 = ServerConfig.host() + "/api2/books/"
								+ NlcReaderApplication.book.id + ".ncx";
						aq.ajax(url2, String.class, new AjaxCallback<String>() {

							public void callback(String url, String html,
									AjaxStatus status) {
								if (html == null) {
									dialog.dismiss();
									ActivityUtil.showToast(BookCoverImageActivity.this, "数据获取失败，请重试");
									return;
								}
								StringReader reader = new StringReader(html);
								try {
									EpubText.readNcx(
											NlcReaderApplication.opfBook,
											reader);
                                    tOCReferences = NlcReaderApplication.opfBook
											.getTableOfContents()
											.getTocReferences();

								} catch (Exception e) {
									e.printStackTrace();
								}
								aq.id(R.id.read_book_image).clicked(
										BookCoverImageActivity.this,
										"readBookClick");
								dialog.dismiss();
								// Caching happens only after both downloads return content, under
								// the URLs the callbacks received, which is what isCacheExsit
								// checks on the next visit.
								ActivityUtil.saveToFile(url1, html1);
								ActivityUtil.saveToFile(url, html);
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
						// An OPF parse failure closes the dialog without fetching the NCX or
						// caching anything.
						dialog.dismiss();
					}

				}

			}

		});
	 }	
	}

	/**
	 * Parsing runs on a background thread; views and the dialog are touched only inside the
	 * Runnable posted to the main thread.
	 */
	class FetchBookAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				final String url1 = ServerConfig.host() + "/api2/books/"
						+ NlcReaderApplication.book.id + ".opf";
				final String url2 = ServerConfig.host() + "/api2/books/"
						+ NlcReaderApplication.book.id + ".ncx";

				String html = ActivityUtil.getContentFromCache(url1);

				StringReader reader = new StringReader(html);

				EpubText.readOpf(reader,
						NlcReaderApplication.opfBook);

				html = ActivityUtil.getContentFromCache(url2);
				reader = new StringReader(html);

				try {
					EpubText.readNcx(NlcReaderApplication.opfBook,
							reader);
					tOCReferences = NlcReaderApplication.opfBook
							.getTableOfContents().getTocReferences();
				} catch (Exception e) {
					e.printStackTrace();
				}

				AQUtility.post(new Runnable() {
					@Override
					public void run() {
						// A null or empty table of contents leaves the cover unclickable and shows
						// a toast instead.
						if (tOCReferences != null && tOCReferences.size() != 0) {
							aq.id(R.id.read_book_image).clicked(
									BookCoverImageActivity.this,
									"readBookClick");
							dialog.hide();
						} else {
							dialog.hide();
							ActivityUtil.showToast(BookCoverImageActivity.this,
									"本书没有内容");
						}
					}
				});

				
			} catch (Exception e) {

			}
             // Any exception outside the NCX parse, such as a failed cache read or OPF parse, ends
             // the task before the post, so nothing on screen changes.
             return null;

		}
	}
	/**
	 * Called by name through AQuery's clicked registration; opens ReadActivity with an empty
	 * string and false.
	 */
	public void readBookClick(View view) {
		ReadActivity
				.showPage(BookCoverImageActivity.this, "", false);
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_read_bookimage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
