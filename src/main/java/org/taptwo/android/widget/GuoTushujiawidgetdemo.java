/*
 * Home-screen widget that shows covers of up to three books from the locally stored
 * BookManagerHistory records. Every broadcast the provider receives reloads all records through
 * FinalDb and takes at most the first three. It places each book's cached cover on one of three
 * image buttons in reverse order and makes a tap open BookDetailActivity for that book. It hides
 * the unused buttons and pushes the views to every instance of this widget.
 */
package org.taptwo.android.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.BookManagerHistory;
import com.cyrivia.nlcreader.ui.BookDetailActivity;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class GuoTushujiawidgetdemo extends AppWidgetProvider {

	private List<BookManagerHistory> allBooks;
	private FinalDb db;
	private Intent extraIntent;
	private Intent detailIntent;
	private Intent spareIntent;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		db = FinalDb.create(context, true);
		allBooks = db.findAll(BookManagerHistory.class);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
		db = FinalDb.create(context, true);
		allBooks = db.findAll(BookManagerHistory.class);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches update, enable, disable and delete broadcasts to the matching
		// methods before the views are rebuilt below.
		super.onReceive(context, intent);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.guotu_shujia_widget);

		db = FinalDb.create(context, true);
		allBooks = db.findAll(BookManagerHistory.class);
		if (allBooks != null && allBooks.size() > 0) {
			MyQuery aq = new MyQuery(context);
			// For example, 5 records give 3 slots and 2 records give 2.
			int maxSize = allBooks.size() > 3 ? 3 : allBooks.size();
			List<BookManagerHistory> books = allBooks.subList(0, maxSize);
			int[] resIds = {R.id.ib_scan, R.id.ib_scan1, R.id.ib_scan2};
			if (books.size() == 3) {
				remoteViews.setViewVisibility(resIds[0], View.VISIBLE);
				remoteViews.setViewVisibility(resIds[1], View.VISIBLE);
				remoteViews.setViewVisibility(resIds[2], View.VISIBLE);
			}
			for (int i = 0; i < books.size(); i++) {
				// Slots are filled back to front: with three books, slot 0 shows books[2] and slot
				// 2 shows books[0]. The image comes from MyQuery's cache for host plus thumbImage.
				remoteViews.setImageViewBitmap(resIds[i], aq.getCachedImage(
						ServerConfig.host()
								+ books.get(books.size() - 1 - i).thumbImage));
				detailIntent = new Intent(context, BookDetailActivity.class);
				// The data URI is the book id alone, so BookDetailActivity receives the id as the
				// intent's data.
				Uri bookUri = Uri.parse(""
						+ books.get(books.size() - 1 - i).id);
				detailIntent.setData(bookUri);
				// Every slot uses request code 0, but the intents differ in their data URI, so
				// each slot gets its own PendingIntent.
				PendingIntent detailPendingIntent = PendingIntent.getActivity(
						context, 0, detailIntent, PendingIntent.FLAG_IMMUTABLE);
				remoteViews
						.setOnClickPendingIntent(resIds[i], detailPendingIntent);
			}
			// With an empty list no visibility is set, and the layout's defaults stay.
			if (books.size() == 2) {
				remoteViews.setViewVisibility(resIds[1], View.VISIBLE);
				remoteViews.setViewVisibility(resIds[2], View.GONE);
				remoteViews.setViewVisibility(resIds[0], View.VISIBLE);
			}
			if (books.size() == 1) {
				remoteViews.setViewVisibility(resIds[2], View.GONE);
				remoteViews.setViewVisibility(resIds[1], View.GONE);
				remoteViews.setViewVisibility(resIds[0], View.VISIBLE);
			}

		}

		// Updating by ComponentName applies the same views to every placed instance of this
		// widget.
		ComponentName compont = new ComponentName(context,GuoTushujiawidgetdemo.class);
		AppWidgetManager manger = AppWidgetManager.getInstance(context);
		// A failed update is only logged, so it does not escape onReceive.
		try
		{
			manger.updateAppWidget(compont, remoteViews);
		}
		catch(Throwable t)
		{
			Log.e("GuoTushujiawidgetdemo", "updateAppWidget failed", t);
			
		}
	}
}
