/*
 * Pages through a list of exhibition chapter items, showing each one's title, image and
 * description. A global flag, NlcReaderApplication.isVisible, decides whether each page's scView
 * section is shown. Tapping a page's image flips that flag and calls notifyDataSetChanged, so
 * every page is rebuilt with the new visibility. Each getView call also writes the bound item's
 * chapter title into the caller's tempAq header.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitem;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class ZhanLanViewFlowAdapter extends BaseAdapter {
    private List<ExhibitionChaptersitem> list;

    MyQuery aq;
    MyQuery tempAq;
    private Context context;
    String code;

    public ZhanLanViewFlowAdapter(Context context,
                                  List<ExhibitionChaptersitem> list, MyQuery tempAq) {
        this.list = list;
        this.context = context;
        this.tempAq = tempAq;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.zhanlan_page_item, null);

        }

        // The aq field is replaced on every getView call, so it only points at the last row that
        // was bound.
        aq = new MyQuery(convertView);

        // zhanlan_page_item
        aq.id(R.id.TVtitle).text(list.get(position).title);

        View view = aq.id(R.id.scView).getView();
        // Both branches read the shared flag, so every page shows or hides its section together.
        if (!NlcReaderApplication.isVisible) {
            view.setVisibility(View.GONE);
        } else if (NlcReaderApplication.isVisible) {
            view.setVisibility(View.VISIBLE);
        }

        // The section view is stored as the image's tag so the click listener can find it without
        // a lookup.
        aq.id(R.id.img)
                .tag(view)
                .image(ServerConfig.host() + "/api2".replace("/api2", "")
                        + list.get(position).image).clicked(listener);

        aq.id(R.id.TVdescription).text(list.get(position).description);

        // Because this runs for whichever position is being bound, the header ends up showing the
        // title of the last page rendered.
        tempAq.id(R.id.title).text(list.get(position).ZhangjieTitle);

        return convertView;
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View view = (View) v.getTag();
            // A hidden section means this tap should show it, so the flag is set to true and the
            // pages are redrawn.
            if (!view.isShown()) {
                NlcReaderApplication.isVisible = true;
                notifyDataSetChanged();
            } else {
                NlcReaderApplication.isVisible = false;
                // Hiding happens at once on this view, and the redraw then applies the cleared
                // flag to the other pages.
                view.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }
    };
}
