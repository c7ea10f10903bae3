/*
 * Feeds a list of books for a category in one of two modes fixed by mark at construction: mark 3
 * shows at most the first three books with rank labels in the book_listitem layout, and mark 0
 * shows every book with its thumbnail and a numbered title in book_more_listitem. getCount and
 * getView both branch on the same mark, so the row count and the row layout always agree. Besides
 * the visible title and description, each row copies the book's id, image paths, creator,
 * publisher and ISBN into text views of the row.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.BookByTag;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class BooksAllFenLeiListAdapter extends BaseAdapter{

	private List<BookByTag> list;
	private Context context;
	private int mark = 0;
	/**
	 * Cached row count; since mark never changes after construction, any mark other than 3 or 0
	 * leaves it at 0.
	 */
	private int size;

	public BooksAllFenLeiListAdapter(Context context,List<BookByTag> list,int mark) {
		super();
		this.context = context;
		this.list = list;
		this.mark = mark;
	}

	@Override
	public int getCount() {
		if(mark == 3){
			// With mark 3, a 10-book list gives 3 rows and a 2-book list gives 2.
			if(list.size() >= 3){
				size = 3;
			}else{
				size = list.size();
			}
			
		}
		if(mark == 0){
			size = list.size();
		}
		
		return size;
	}
	
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View myView = null;
		// Every call inflates a new row and ignores convertView; with a mark other than 3 or 0 no
		// branch runs and null is returned, though getCount then reports no rows.
		if(mark == 3){
			myView = LayoutInflater.from(context).inflate(R.layout.book_listitem, null);
			
			
			TextView tvMingci = (TextView) myView.findViewById(R.id.MingCi);
			TextView tvBookname = (TextView) myView.findViewById(R.id.bookname);
			TextView bookimg = (TextView) myView.findViewById(R.id.bookimg);
			TextView tvbookinfo = (TextView) myView.findViewById(R.id.tvbookinfo);
			TextView id = (TextView) myView.findViewById(R.id.id);
			TextView creator = (TextView) myView.findViewById(R.id.creator);
			TextView publisher = (TextView) myView.findViewById(R.id.publisher);
			TextView coverImage = (TextView) myView.findViewById(R.id.coverImage);
			TextView isbn = (TextView) myView.findViewById(R.id.isbn);

			String s = String.valueOf(list.get(position).id);
			id.setText(new StringBuilder(s).toString());
			tvbookinfo.setText(list.get(position).description);
			bookimg.setText(list.get(position).thumbImage);
			creator.setText(list.get(position).creator);
			publisher.setText(list.get(position).publisher);
			coverImage.setText(list.get(position).coverImage);

			tvBookname.setText(list.get(position).title);
			isbn.setText(list.get(position).isbn);
			// Positions past 2 never reach this mode because getCount caps it at three rows.
			if(position == 0 ){
				tvMingci.setText("第一名");
			}
			if(position == 1 ){
				tvMingci.setText("第二名");
			}
			if(position == 2 ){
				tvMingci.setText("第三名");
			}
		}
		if(mark == 0){
			
			int i = position + 1;
			
			myView = LayoutInflater.from(context).inflate(R.layout.book_more_listitem, null);
			MyQuery aq = new MyQuery(myView);
			aq.id(R.id.bookimge).image(ServerConfig.host() + list.get(position).thumbImage); 
			TextView bookimg = (TextView) myView.findViewById(R.id.bookimg);
			TextView tvBookname = (TextView) myView.findViewById(R.id.tvbookname);
			TextView tvbookinfo = (TextView) myView.findViewById(R.id.tvbookinfo);
			TextView id = (TextView) myView.findViewById(R.id.id);
			TextView creator = (TextView) myView.findViewById(R.id.creator);
			TextView publisher = (TextView) myView.findViewById(R.id.publisher);
			TextView isbn = (TextView) myView.findViewById(R.id.isbn);
			TextView coverImage = (TextView) myView.findViewById(R.id.coverImage);

			bookimg.setText(list.get(position).thumbImage);
			//初始化排名显示
			String s = String.valueOf(i);
			// Prefixes the one-based rank, so position 0 with title X becomes "1 X".
			tvBookname.setText(new StringBuilder(s).append(" ").append(list.get(position).title).toString());
			tvbookinfo.setText(list.get(position).description);
			String s1 = String.valueOf(list.get(position).id);
			id.setText(new StringBuilder(s1).toString());
			isbn.setText(list.get(position).isbn);
			creator.setText(list.get(position).creator);
			publisher.setText(list.get(position).publisher);
			coverImage.setText(list.get(position).coverImage);
		}
		return myView;
	}

}
