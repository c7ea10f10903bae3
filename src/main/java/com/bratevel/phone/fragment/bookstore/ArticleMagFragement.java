/*
 * Shows the articles of one magazine, whose id comes from the "magazineId" argument, with
 * pull-to-refresh and load-more. loadArticleTask takes either that id or a next-page URL,
 * depending on isLoadMore, and cancels any running task before starting its own. Once the initial
 * load finishes, autoFlush at once starts a refresh load and opens the pull view; that refresh
 * does not arm it again. The back button hands control to the subclass's goBack(), and tapping a
 * row opens the reader at that row.
 */
package com.bratevel.phone.fragment.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.ArticleItemBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

/**
 * <p>
 * 文章列表页,文章属于某一期杂志
 * </p>
 */
public abstract class ArticleMagFragement extends BaseFragment implements View.OnClickListener{
	private ImageView leftIv;
	private TextView titleMiddleTv;
	private PullToRefreshView view;
	private MyLoadMoreListView articleLv;
	private String magId;
	private LoadDataManager dataManager;
	/**
	 * The single running load task; cancelArticleTask clears it before each new load and when the
	 * view is destroyed.
	 */
	private AsyncTask<Void, Void, ArticleItemBean> loadAritcleTask;
	/**
	 * Set only after an initial load finishes, and cleared as soon as autoFlush acts on it.
	 */
	private boolean isAutoFlush;
	
	private LvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_articlemag, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		magId=getArguments().getString("magazineId");
		dataManager=LoadDataManager.getInstance(act);
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		leftIv = (ImageView) findViewById(R.id.title_left_iv);

		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(R.string.article_list);
		
		view = (PullToRefreshView)findViewById(R.id.pulltorefresh);
		//设置上拉、下拉刷新监听
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {//下拉刷新
				// A refresh always restarts from the magazine id, not from a page URL.
				loadArticleTask(magId, false, true);
			}

			@Override
			public void onLoadMore(String nextUrl) {//上拉加载
				// In load-more mode the first argument is a next-page URL rather than a magazine
				// id.
				loadArticleTask(nextUrl, true, false);
			}
		});

		// No next page is known before the first result arrives.
		view.onLoadMoreComplete("");
		
		articleLv = (MyLoadMoreListView) rootView.findViewById(R.id.fr_article_lv);
		articleLv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(articleLv));
		adapter = new LvAdapter(act);

		articleLv.setAdapter(adapter);
		leftIv.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		int vId=v.getId();
		if(vId==R.id.title_left_iv){
			goBack();
		}
	}
	
	public abstract void goBack();
	
	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// No list is kept between views here, so every new view loads from the start.
		loadArticleTask(magId, false, false);
	}	

	/**
	 * 自动刷新
	 */
	private void autoFlush() {
		if (isAutoFlush&&articleLv!=null) {
			// This starts from onPostExecute of the initial load; that task has already finished,
			// so the cancel inside loadArticleTask stops nothing that is still working. Sequence:
			// initial load (false, false), then a refresh load (false, true), which ends without
			// arming again.
			loadArticleTask(magId, false, true);
			view.openView();
			isAutoFlush = false;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelArticleTask();
	}
	
	public void cancelArticleTask(){
		if (loadAritcleTask!=null) {
			loadAritcleTask.cancel(true);
		}
		loadAritcleTask=null;
	}
	
	public void loadArticleTask(final String magIdOrUrl,final boolean isLoadMore,final boolean isRefresh){
		cancelArticleTask();
		loadAritcleTask=new AsyncTask<Void, Void, ArticleItemBean>() {

			@Override
			protected ArticleItemBean doInBackground(Void... params) {
				// isRefresh goes only to the first-page call; load-more ignores it.
				return isLoadMore?dataManager.getMoreArticleBeans(magIdOrUrl):dataManager.getArticleBeansBuyMagId(magIdOrUrl,isRefresh);
			}

			@Override
			protected void onPostExecute(ArticleItemBean result) {
				super.onPostExecute(result);
				view.onRefreshComplete();
				if(result!=null){
					// A status other than 1 leaves the list unchanged.
					if (result.status == 1) {
						if (isLoadMore) {
							adapter.appendData(result.mArticleList);
						} else {
							adapter.setData(result.mArticleList);
						}
					}
				}
				// A null result passes null, so load-more gets no next-page URL.
				String nextUrl=result==null?null:result.nexturl;
				view.onLoadMoreComplete(nextUrl);
				
				if (!isLoadMore&&!isRefresh) {
					isAutoFlush = true;
					autoFlush();
				}
			}
		};
		loadAritcleTask.execute();
	}

	class LvAdapter extends RootAdapter<ListItemSubBean> {
		public LvAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			return ((ListItemSubBean) getItem(position)).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Only the holder matching this row's type gets set; the other stays null and is not
			// used.
			HolderView noPicHolder = null;
			HolderView onePicHolder = null;
			if (convertView == null) {
				switch (getItemViewType(position)) {
					case 0:
						noPicHolder = new HolderView();
						convertView = inflater
								.inflate(R.layout.item_article_nopic, null);
						noPicHolder.titleTv = (TextView) convertView
								.findViewById(R.id.item_title_tv);
						noPicHolder.introTv = (TextView) convertView
								.findViewById(R.id.item_intro_tv);
						noPicHolder.dateTv = (TextView) convertView
								.findViewById(R.id.item_date_tv);
						convertView.setTag(noPicHolder);
						break;
					case 1:
						onePicHolder = new HolderView();
						convertView = inflater.inflate(
								R.layout.item_article_one_pic, null);
						onePicHolder.titleTv = (TextView) convertView
								.findViewById(R.id.item_title_tv);
						onePicHolder.introTv = (TextView) convertView
								.findViewById(R.id.item_intro_tv);
						onePicHolder.dateTv = (TextView) convertView
								.findViewById(R.id.item_date_tv);
						onePicHolder.picIv = (ImageView) convertView
								.findViewById(R.id.item_pic_iv);
						convertView.setTag(onePicHolder);
						break;
					default:
						break;
				}
			} else {
				switch (getItemViewType(position)) {
					case 0:
						noPicHolder = (HolderView) convertView.getTag();
						break;
					case 1:
						onePicHolder = (HolderView) convertView.getTag();
						break;

					default:
						break;
				}
			}

			ListItemSubBean item = (ListItemSubBean) getItem(position);
			// Unlike the article list, titles here are not colored by read state.
			switch (getItemViewType(position)) {
				case 0:
					noPicHolder.titleTv.setText(item.title);
					noPicHolder.introTv.setText(item.des);
					noPicHolder.dateTv.setText(item.magTitle);
					break;
				case 1:
					onePicHolder.titleTv.setText(item.title);
					onePicHolder.introTv.setText(item.des);
					onePicHolder.dateTv.setText(item.magTitle);
					BitmapLoadUtil.display(onePicHolder.picIv, item.thumbnail_small);
					break;
				default:
					break;
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reader gets the adapter's whole list and starts at the tapped position.
					ProvideData.ibLists=getData();
					OpenTargetActivityUtils.openNewSweepReaderActivity(act,
							position);
				}
			});
			return convertView;
		}

		class HolderView {
			TextView titleTv;
			TextView introTv;
			TextView dateTv;
			ImageView picIv;
		}
	}
}
