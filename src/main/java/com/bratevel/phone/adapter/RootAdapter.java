/*
 * Generic BaseAdapter base over a private list. getCount, getItem and getItemId read that list,
 * subclasses supply getView using mContext and mInflater, and each mutator ends with
 * notifyDataSetChanged.
 */
package com.bratevel.phone.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/** 列表适配器的基类：持有数据列表，子类只写 getView。 */
public abstract class RootAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<T> mData = new ArrayList<T>();

	public RootAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * Stores a copy, so later edits to the caller's list don't reach the adapter; null leaves it
	 * empty.
	 */
	public void setData(List<T> list) {
		mData = new ArrayList<T>();
		if (list != null) {
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void appendData(List<T> list) {
		if (list != null) {
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first element equal to item.
	 */
	public void removeItem(T item) {
		mData.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
