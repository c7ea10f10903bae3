package com.bratevel.nlcreader.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one data list; subclasses write getView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected List<T> dataSetReference;

	public void setData(List<T> data) {
		dataSetReference = data;
		notifyDataSetChanged();
	}

	public List<T> getDataSet() {
		return dataSetReference;
	}

	@Override
	public int getCount() {
		return dataSetReference == null ? 0 : dataSetReference.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSetReference.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
