/*
 * Base adapter that pads its item count to complete rows and adds one footer cell at the end.
 * getCount uses getColumns to fill the last row and then adds the footer. getView returns the
 * shared footer for the last position and sends every other position to the abstract four-argument
 * getView. Cells past the data are then passed to clearView. setData keeps the list it is given,
 * and appendData adds into that same list.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bratevel.pull_library.R;

import java.util.List;

public abstract class FootAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	/**
	 * Null until setData; getItemSize treats null as 0, but appendData needs a list set first.
	 */
	private List<T> mData ;
	private Context mContext;
	private boolean footerViewEnable = true;
	private View footView;
	
	public FootAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// The footer is inflated once here and reused for every footer position.
		this.footView = mInflater.inflate(R.layout.refresh_footer_view, null);
	}
	/**
	 * 获取数据的集合
	 */
	public List<T> getData(){
		return mData;
	}
	
	public void setData(List<T> data){
		this.mData = data;
		notifyDataSetChanged();
	}
	
	public void appendData(List<T> data){
		this.mData.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * 返回布局加载器
	 */
	protected final LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置最后一行
	 * @param footerViewEnable
	 */
	public void setFooterViewEnable(boolean footerViewEnable){
		this.footerViewEnable = footerViewEnable;
		// The footer is inflated again only if it is null; disabling does not discard it.
		if(this.footerViewEnable && footView == null){
			this.footView = LayoutInflater.from(mContext).inflate(R.layout.refresh_footer_view, null);
		}
	}
	
	public int getItemSize(){
		return mData == null?0:mData.size();
	}
	
	@Override
	public int getCount() {
		int size = getItemSize();
		int columns = getColumns();
		if(footerViewEnable){
			// Example: 7 items in 3 columns leave 1 in the last row, so 2 blanks plus the footer
			// make 10. 6 items make 7, and 0 items make 1.
			int tempValue = (size % columns == 0)?0:(columns-size % columns);
			size+=1+tempValue;
		}
		return size;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		//返回footView
		if(footerViewEnable && footView!=null && position == getCount()-1){
			// The footer gets a fixed width of 720 and wraps its content height.
			android.widget.AbsListView.LayoutParams pl = new AbsListView.LayoutParams(720, AbsListView.LayoutParams.WRAP_CONTENT);
			footView.setLayoutParams(pl);
			view = footView;
		}else{
			// false when there is no recycled view or the recycled view is the footer, so the
			// subclass must build a new cell.
			boolean starr = (convertView != null) && (convertView!=footView);
			view = getView(position, convertView,parent ,starr);
			// Padding cells sit at positions at or past the item count and are blanked by
			// clearView.
			if(position >getItemSize()-1){
				view = clearView(view);
			}
		}
		return view;
	}
	/**
	 * 返回view
	 * @param position
	 * @param convertView
	 * @param start 是否存在历史的view或者directview
	 */
	public abstract View getView(int position, View convertView,ViewGroup parent,boolean start);
	
	public abstract int getColumns();
	
	public abstract View clearView(View view);
	
}
