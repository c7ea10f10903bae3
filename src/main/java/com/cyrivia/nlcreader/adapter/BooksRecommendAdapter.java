/*
 * Shows recommended books, each row with a cover thumbnail loaded from the server host plus the
 * book's thumbImage path, and with text views holding its title, description, id, ISBN, creator,
 * publisher and image paths.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BooksRecommendAdapter extends BaseAdapter{

	private List<BookManagerTop> list;
	private Context context;
	public BooksRecommendAdapter(Context context,List<BookManagerTop> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated only when no row is recycled; a recycled row keeps its views and every
			// field is overwritten below, so no value from an earlier book remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.readbooktuijian_items, null);
		}
		int i = position + 1;
		MyQuery aq = new MyQuery(convertView);
		// Loads with both caching flags on and R.drawable.book_default as the fallback image when
		// the load fails.
		aq.id(R.id.bookimge).image(ServerConfig.host() + list.get(position).thumbImage, true, true, 0, R.drawable.book_default); 
		TextView bookimg = (TextView) convertView.findViewById(R.id.bookimg);
		TextView tvBookname = (TextView) convertView.findViewById(R.id.bookname);
		TextView tvbookinfo = (TextView) convertView.findViewById(R.id.tvbookinfo);
		TextView id = (TextView) convertView.findViewById(R.id.id);
		TextView creator = (TextView) convertView.findViewById(R.id.creator);
		TextView publisher = (TextView) convertView.findViewById(R.id.publisher);
		TextView isbn = (TextView) convertView.findViewById(R.id.isbn);
		TextView coverImage = (TextView) convertView.findViewById(R.id.coverImage);
		bookimg.setText(list.get(position).thumbImage);
		tvBookname.setText(list.get(position).title);
		tvbookinfo.setText(list.get(position).description);
		// The numeric id is turned into its decimal string before being set as text.
		id.setText(new StringBuilder(String.valueOf(list.get(position).id)).toString());
		isbn.setText(list.get(position).isbn);
		creator.setText(list.get(position).creator);
		publisher.setText(list.get(position).publisher);
		coverImage.setText(list.get(position).coverImage);
		return convertView;
	}
}
