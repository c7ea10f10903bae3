/*
 * Lists chapter names from a list of strings, numbering each row by its position; one constructor
 * uses the contents_item_list layout, the other takes any layout and an isShowAbstract flag.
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

public class BookContentsArrayAdapter extends ArrayAdapter<String>{
	private MyQuery listAq;
	private static int RESID = R.layout.contents_item_list;
	/**
	 * Layout inflated by getView; the two-argument constructor keeps RESID and the four-argument
	 * one replaces it.
	 */
	private int resId = RESID;
    private LayoutInflater layoutInflater;
    private boolean isShowAbstract;

    public BookContentsArrayAdapter(Context context, List<String> contentItemList) {
        super(context, RESID, contentItemList);
        
    	listAq = new MyQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isShowAbstract = false;
    }
    
    /**
     * The supplied layout must contain book_contents_item_number and book_contents_item_name,
     * since getView fills those two ids whatever layout is used.
     */
    public BookContentsArrayAdapter(Context context, int viewSourceId, List<String> contentItemList, boolean isShowAbstract) {
        super(context, viewSourceId, contentItemList);
        resId = viewSourceId;
        this.isShowAbstract = isShowAbstract;
        
    	listAq = new MyQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(resId, parent, false);
        }
        MyQuery aq = listAq.recycle(convertView);

        String config = getItem(position);
        
        // Chapter numbers are one-based: position 0 is shown as 第1章, position 4 as 第5章.
        aq.id(R.id.book_contents_item_number).text("第"+(position+1)+"章");
        aq.id(R.id.book_contents_item_name).text(config);
        
		return convertView;
    }

}
