/*
 * Supplies pages of ViewFlowInfo entries. Each page shows an image loaded from the server host
 * plus the entry's image path, and writes the entry's code into textView_code. Clicking a page
 * reads that code back from the view and opens the screen mapped to it; "url" opens a news message
 * screen with the entry's url. Empty or unrecognised codes do nothing. getItem returns the
 * position rather than the entry.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.ViewFlowInfo;
import com.cyrivia.nlcreader.ui.AdvanceOpacSearchActivity;
import com.cyrivia.nlcreader.ui.BookHomeActivity;
import com.cyrivia.nlcreader.ui.DownloadListActivity;
import com.cyrivia.nlcreader.ui.ExhibitionHomeActivity;
import com.cyrivia.nlcreader.ui.LeaveLanguageActivity;
import com.cyrivia.nlcreader.ui.LectureHeraldActivity;
import com.cyrivia.nlcreader.ui.MediaActivity;
import com.cyrivia.nlcreader.ui.MinuteNewsMessageActivity;
import com.cyrivia.nlcreader.ui.MyGouTuActivity;
import com.cyrivia.nlcreader.ui.NewsInformationMainActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ViewFlowInfo> ids;
	private Context context;

	public ImageAdapter(Context context, List<ViewFlowInfo> ids) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ids = ids;
		this.context = context;
	}

	public int getCount() {
		return ids.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both fields are shared across calls: aq is replaced on each getView, and code holds the code
	 * of the last clicked page.
	 */
	private MyQuery aq;
	String code;

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}

		aq = new MyQuery(convertView);
		// Final copy captured by the listener below so it can index ids for this page's entry.
		final int pos = position;
		aq.id(R.id.imgView).image(ServerConfig.host() + ids.get(pos).image);

		aq.id(R.id.textView_code).text(ids.get(pos).code);

		// A new listener replaces the one from the view's previous position, so a recycled page
		// always acts for the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyQuery aq = new MyQuery(v);
				// Read from the displayed view rather than from ids, so the action matches the
				// code getView last wrote into this page.
				code = aq.id(R.id.textView_code).getText().toString();
				if (!ActivityUtil.isEmpty(code)) {
					// The checks are separate ifs, but code can equal only one literal, so at most
					// one screen opens per click.
					if (code.equals("search")) {
						ActivityUtil.gotoActivity(context, AdvanceOpacSearchActivity.class);
					}
					if (code.equals("read")) {
						ActivityUtil.gotoActivity(context, BookHomeActivity.class);
					}
					if (code.equals("exhibition")) {
						ActivityUtil.gotoActivity(context, ExhibitionHomeActivity.class);
					}

					if (code.equals("video")) {
						ActivityUtil.gotoActivity(context, MediaActivity.class);
					}
					if (code.equals("mynlc")) {
						ActivityUtil.gotoActivity(context, MyGouTuActivity.class);
					}
					if (code.equals("consulting")) {
						ActivityUtil.gotoActivity(context, LeaveLanguageActivity.class);
					}
					if (code.equals("downloading")) {
						ActivityUtil.gotoActivity(context, DownloadListActivity.class);
					}
					if (code.equals("news")) {
						ActivityUtil.gotoActivity(context, NewsInformationMainActivity.class);
					}
					if (code.equals("url")) {
						MinuteNewsMessageActivity.show(context, ids.get(pos).url, null);
					}
					if (code.equals("movienotice")) {
						// Unlike the other branches, this one uses the clicked view's context
						// instead of the adapter's stored context.
						ActivityUtil.gotoActivity(aq.getContext(), LectureHeraldActivity.class);
					}
				}

			}
		});

		return convertView;
	}

}
