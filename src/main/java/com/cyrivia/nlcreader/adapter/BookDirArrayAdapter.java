/*
 * Shows each epublib TOCReference from a book's table of contents as a single title row, reusing
 * recycled rows where the list offers them.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;

public class BookDirArrayAdapter extends ArrayAdapter<TOCReference> {
	private static final int RESID = R.layout.activity_book_dir_listitem;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;

	public BookDirArrayAdapter(Context context, List<TOCReference> objects) {
		super(context, R.layout.activity_book_dir_listitem, objects);
		listAq = new MyQuery(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attach false lets the layout's own size parameters apply without
			// adding the row to the list twice.
			convertView = layoutInflater.inflate(R.layout.activity_book_dir_listitem, parent, false);
		}
		// Rebinds the one listAq query to the current row and writes the entry's title into its
		// title view.
		MyQuery aq = listAq.recycle(convertView);
		TOCReference tocReference = getItem(position);
		aq.id(R.id.title).text(tocReference.getTitle());
		return convertView;
	}
}
