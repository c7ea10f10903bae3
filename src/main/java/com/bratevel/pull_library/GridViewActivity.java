/*
 * Shows a load-more grid inside a pull-to-refresh container and fills it with numbered string
 * items. A pull calls onRefresh, which waits 2500 ms on the main-thread handler, rebuilds the
 * adapter's list as "0" through "49", then reports the refresh finished. A load-more request
 * likewise waits, appends fifty more numbers and reports completion. The adapter and container are
 * fields so the delayed runnables can still reach them after onCreate returns.
 */
package com.bratevel.pull_library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends Activity {
	MyLoadMoreGridView gridview;
	MyAdapater adapter;
	PullToRefreshView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridvew);
		gridview = (MyLoadMoreGridView) findViewById(R.id.gridview_gv);
		adapter = new MyAdapater(this);
		gridview.setAdapter(adapter);
		
		
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh_gv);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				myHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The data is replaced before onRefreshComplete, so the container finishes
						// its refresh with the new rows already in place.
						adapter.resetData();
						view.onRefreshComplete();
					}
				}, 2500);
			}
			
			@Override
			public void onLoadMore(String nextUrl) {
				myHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						adapter.makeData();
						view.onLoadMoreComplete("---->");
					}
				}, 2500);
			}
		});
		// Called once at setup, before any load-more request has been made.
		view.onLoadMoreComplete("==>?");
	}
	
	class MyAdapater extends BaseAdapter{
		
		private List<String> items = new ArrayList<String>();
		public MyAdapater(Context mContext){
			makeData();
		}
		public void removeItem(int position){
			items.remove(position);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return items.size();
		}
		/**
		 * Always leaves exactly "0" through "49": size starts at 50 and the check turns it to 0
		 * every time.
		 */
		public void resetData(){
			items.clear();
			int size = 50;
			if(size == 50){
				size = 0;
			}
			for(int i = size;i<size + 50;i++){
				items.add(i+"");
			}
			notifyDataSetChanged();
		}
		public void makeData(){
			// An empty list starts numbering at 0. Otherwise
			// numbering continues from the current count, e.g. 100 items gain 100 to 149.
			int size = items.size() == 0?50:items.size();
			if(items.size() == 0){
				size = 0;
			}
			for(int i = size;i<size + 50;i++){
				items.add(i+"");
			}
			notifyDataSetChanged();
			Log.e("msg", "get..."+getCount());
		}
		
		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder;
			// A recycled view already carries its holder in its tag, set when it was first
			// inflated in the branch below.
			if(convertView!=null){
				holder = (ViewHodler) convertView.getTag();
			}else{
				holder = new ViewHodler();
				convertView = getLayoutInflater().inflate(R.layout.i_test, null);
				convertView.setTag(holder);
			}
			return convertView;
		}
		
	}
	class ViewHodler{
		ImageView img;
	}
	/**
	 * Built while the activity is constructed on the main thread, so posted runnables run there
	 * and may update views.
	 */
	private Handler myHandler = new Handler();
}
