/*
 * Shows comment rows with avatar, user name, date and text, either the full list or, when built
 * with allCommentAct false, only the first four. setData replaces the list reference, while both
 * addData forms create the list if needed and then prepend or append before refreshing. The
 * night-mode flag is read from preferences once in the constructor and applied to the text color
 * only when a row is first inflated.
 */
package com.bratevel.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	LayoutInflater inflate;
	private Context mContext;
	private List<CommentSubBean> beanList;
	/**
	 * False limits getCount to four rows; the constructor always overwrites this default with its
	 * argument.
	 */
	private boolean showTotal = true;
	private boolean night;

	public CommentListAdapter(Context con, boolean allCommentAct) {
		mContext = con;
		night = PreferencesUtil.getReadModel(con);
		inflate = LayoutInflater.from(mContext);
		this.showTotal = allCommentAct;
	}

	/**
	 * Stores the caller's list itself, so later addData calls change that same list.
	 */
	public void setData(List<CommentSubBean> list) {
		beanList = list;
		notifyDataSetChanged();
	}

	/**
	 * isAddLast true appends; false inserts the whole batch at the front, keeping its order. A
	 * null list still triggers a refresh. For example, [c,d] followed by addData([a,b], false)
	 * gives [a,b,c,d].
	 */
	public void addData(List<CommentSubBean> list, boolean isAddLast) {
		if (beanList == null) {
			beanList = new ArrayList<CommentSubBean>();
		}
		if (isAddLast) {
			if (list != null) {
				beanList.addAll(list);
			}
		} else {
			if (list != null) {
				beanList.addAll(0, list);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null comment changes nothing but still refreshes; a non-null one goes to the top, so it
	 * shows even when only four rows are displayed.
	 */
	public void addData(CommentSubBean csb) {
		if (csb != null) {
			if (beanList == null) {
				beanList = new ArrayList<CommentSubBean>();
			}
			beanList.add(0, csb);
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView picIv;
		TextView usernameTv;
		TextView timeTv;
		TextView contentTv;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// 非全部显示时最多显示4条
		if (!showTotal) {
			// For example, six comments give a count of 4, three give 3, and no list gives 0.
			return beanList == null ? 0 : (beanList.size() > 4 ? 4 : beanList
					.size());
		}
		return beanList == null ? 0 : beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item_magzine_comment_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.picIv = (ImageView) convertView
					.findViewById(R.id.item_magzine_comment_iv_pic);
			viewHolder.usernameTv = (TextView) convertView
					.findViewById(R.id.item_magzine_comment_tv_username);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.item_magzine_comment_tv_date);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.item_magzine_comment_tv_content);
			// The color is set only on fresh inflation and recycled rows keep it, which stays
			// correct because night never changes after construction.
			if (night) {
				viewHolder.contentTv.setTextColor(mContext.getResources()
						.getColor(R.color.grey_line_color));
			} else {
				viewHolder.contentTv.setTextColor(mContext.getResources()
						.getColor(R.color.grey_dark_color));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions map straight to beanList indexes; the four-row cap only shortens the count, so
		// they stay in range.
		CommentSubBean bean = beanList.get(position);
		viewHolder.usernameTv.setText(bean.user);
		viewHolder.timeTv.setText(bean.commentDate);
		viewHolder.contentTv.setText(bean.content);
		// A null userIcon, or one of 20 characters or fewer, gets the default picture instead of a
		// load.
		if (bean.userIcon == null || bean.userIcon.length() <= 20) {
			viewHolder.picIv.setImageResource(R.drawable.ic_comment_default_pic);
		} else {
			BitmapLoadUtil.display(viewHolder.picIv, bean.userIcon);
		}
		return convertView;
	}

}
