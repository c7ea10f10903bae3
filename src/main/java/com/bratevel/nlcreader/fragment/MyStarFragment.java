/*
 * Lists the user's favourite books fetched from the server, and lets each one be removed from
 * favourites or opened in BookDetailFragment. onCreate starts loadStarTask, which posts a
 * collection request built by JsonHandler and fills the StarAdapter with the beans in the reply;
 * the loading bar made visible in onViewCreated is hidden once the reply is handled. The delete
 * icon calls loadCancelStarTask, which posts a cancel request and, when it succeeds, removes that
 * bean from the adapter's data set. Only the list task is kept in a field, so it is the only one
 * onDestroy cancels.
 */
package com.bratevel.nlcreader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.ResultBean;
import com.bratevel.nlcreader.bean.StarBean;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.cyrivia.nlcreader.api.ServerConfig;

public class MyStarFragment extends Fragment {

	private ImageView backIv, infoIv;
	private TextView titleTv;
	private ListView mListView;
	private ProgressBar loadingBar;

	private IActivityControl callback;
	/**
	 * Holds the pending list request so that a reload or onDestroy can cancel it; null when no
	 * request is pending.
	 */
	private CommonAsyncTask<StarBean> starListTask;
	private StarBean currentBean;
	private DBHandlerDao dbDao;

	private StarAdapter mAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mystar, null);
		backIv = (ImageView)view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView)view.findViewById(R.id.common_head_btn_right);
		titleTv = (TextView)view.findViewById(R.id.common_head_title);
		mListView = (ListView) view.findViewById(R.id.star_listview);
		loadingBar = (ProgressBar)view.findViewById(R.id.common_progressbar);

		infoIv.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleTv.setText("我的收藏");
		mAdapter = new StarAdapter();
		mListView.setAdapter(mAdapter);

		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = (IActivityControl) this.getActivity();
		// The favourites request starts as soon as the fragment is created.
		loadStarTask();
	}

	@Override
	public void onDestroy() {
		// Cancelled before super.onDestroy so that a reply arriving after this point does not
		// update the list.
		cancelStarTask();
		super.onDestroy();
	}

	private void cancelStarTask(){
		if (starListTask != null) {
			// Cancelled with interruption allowed; the field is cleared in either case, so calling
			// this twice does no harm.
			starListTask.cancel(true);
		}
		starListTask = null;
	}

	public void loadStarTask(){
		// Cancelling first keeps at most one list request in flight; a second call to loadStarTask
		// restarts the request.
		cancelStarTask();
		starListTask = new CommonAsyncTask<StarBean>() {
			@Override
			public String requestData(URLHandler handler, String url) {
				// The body carries type 1 plus the user and device fields that
				// JsonHandler.getBaseParameter adds.
				return handler.getResultByPost(url, JsonHandler.getPostStarJSON(MyStarFragment.this.getActivity(),1));
			}

			@Override
			public BaseBean<StarBean> handlerResult(ResultHandler handler, String str) {
				return handler.getStarBean(str);
			}

			@Override
			protected void onPostExecute(BaseBean<StarBean> result) {
				super.onPostExecute(result);
				if(isCancelled()) return;

				// Status 1 with a list replaces the adapter's data; status 0 means the user has no
				// favourites and shows a toast; any other result, including null, leaves the list
				// as it is. The loading bar is hidden in every case.
				if(result != null && result.status == 1 && result.dataLs != null){
					mAdapter.setData(result.dataLs);
				} else if (result != null && result.status == 0){
					Toast.makeText(MyStarFragment.this.getActivity(),"您还没有收藏图书！",Toast.LENGTH_LONG).show();
				}
				loadingBar.setVisibility(View.GONE);
			}
		};
		starListTask.setCache(false);
		starListTask.execute(ServerConfig.host() + "/?m=Index&a=getusercollect&g=Home","");
	}

	public void loadCancelStarTask(final int type, final String resId, final String ctype, final StarBean bean){
		CommonAsyncTask<ResultBean> cancelStarTask = new CommonAsyncTask<ResultBean>() {
			@Override
			public String requestData(URLHandler handler, String url) {
				// resId must be a decimal integer string, for example "42" becomes 42; otherwise
				// Integer.valueOf throws NumberFormatException.
				int rId = Integer.valueOf(resId);
				return handler.getResultByPost(url,JsonHandler.getPostCancelStarJSON(MyStarFragment.this.getActivity(),type,rId,ctype));
			}

			@Override
			public BaseBean<ResultBean> handlerResult(ResultHandler handler, String str) {
				return handler.getResultBean(str);
			}
			@Override
			protected void onPostExecute(BaseBean<ResultBean> result) {
				super.onPostExecute(result);
				if(isCancelled()) return;
				if(result != null){
					// On status 1 the tapped bean is removed from the adapter's list and the list
					// is redrawn, with no reload from the server; any other status shows the
					// server's error text. A null result does nothing.
					if(result.status == 1){
						mAdapter.getDataSet().remove(bean);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyStarFragment.this.getActivity(),result.error,Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		cancelStarTask.execute(ServerConfig.host() + "/?m=Index&a=cancelusercollect&g=Home","");
	}

	class StarAdapter extends AbstractAdapter<StarBean> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyStarFragment.this.getActivity()).inflate(R.layout.star_item, null);
				holder.mNameTv=(TextView)convertView.findViewById(R.id.item_book_name);
				holder.mChapterTv=(TextView)convertView.findViewById(R.id.item_book_chapters);
				holder.mIcon = (ImageView)convertView.findViewById(R.id.item_book_cover);
				holder.mDeleteIv = (ImageView)convertView.findViewById(R.id.item_book_delete);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// The bean is final so that the click listeners below keep the row's current item even
			// after the view is recycled.
			final StarBean bean = (StarBean) getItem(position);
			holder.mNameTv.setText(bean.title_proper);
			AFinalUtil.display(holder.mIcon, bean.front_cover);
			// For a diversity_total of 12 this shows 共12节.
			holder.mChapterTv.setText("共"+bean.diversity_total+"节");

			holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 and ctype "collect" go unchanged into the cancel request body, along
					// with the bean's id converted to an int.
					loadCancelStarTask(1,bean.id,"collect",bean);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BookDetailFragment fragment = new BookDetailFragment();
					Bundle bundle = new Bundle();
					// The bean id is passed under bookId, the same key the history list uses.
					bundle.putString("bookId", bean.id);
					bundle.putString("title", bean.title_proper);
					fragment.setArguments(bundle);
					callback.push(fragment);
				}
			});

			return convertView;
		}
	}

	class ViewHolder{
		TextView mNameTv;
		TextView mChapterTv;
		ImageView mIcon;
		ImageView mDeleteIv;
	}
}
