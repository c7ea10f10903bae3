/*
 * Supplies rows that show only the name of each OlccLibrary in the given list, using the
 * list_item_base_library layout.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.OlccLibrary;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class BaseLibraryArrayAdapter extends ArrayAdapter<OlccLibrary>{
	private MyQuery listAq;
	private static int RESID = R.layout.list_item_base_library;
    private LayoutInflater layoutInflater;

    public BaseLibraryArrayAdapter(Context context, List<OlccLibrary> contentItemList) {
        super(context, RESID, contentItemList);
        
    	listAq = new MyQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates against parent without attaching, and only when no recycled row is supplied;
        // the shared listAq is then recycled onto this row so one query object serves every row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(RESID, parent, false);
        }
        MyQuery aq = listAq.recycle(convertView);

        OlccLibrary config = getItem(position);
        
        aq.id(R.id.text).text(config.name);
		return convertView;
    }

}
