package com.bratevel.phone.adapter;

import java.util.List;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.util.OfflinePrefrenceData;
import com.bratevel.phone.util.PreferencesUtil;

/** 离线图文的目录：每行一篇文章的标题，上次读到的一篇高亮，点击打开该篇。 */
public abstract class OfflineArticleAdapter extends BaseAdapter {

	private Activity mContext;
	private String magId;
	private List<ListItemSubBean> items;

	public OfflineArticleAdapter(Activity context, String magId) {
		this.mContext = context;
		this.magId = magId;
	}

	protected abstract void openReadJx(ListItemSubBean item, int position);

	public void setData(List<ListItemSubBean> items, TextView emptyTv) {
		this.items = items;
		if (emptyTv != null) {
			emptyTv.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public ListItemSubBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			tv.setPadding(p, p, p, p);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		final ListItemSubBean item = getItem(position);
		tv.setText((position + 1) + ". " + (TextUtils.isEmpty(item.title) ? "" : item.title));
		boolean night = PreferencesUtil.getReadModel(mContext);
		boolean current = OfflinePrefrenceData.getArticlePageByMId(mContext, magId) == position;
		tv.setTextColor(current ? 0xFFE03C3C : night ? 0xFFAAAAAA : 0xFF333333);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReadJx(item, position);
			}
		});
		return tv;
	}
}
