/*
 * Banner header that shows a paged list of ads with page indicator dots. The banner height is the
 * screen width divided by scale. setAdBeans passes the list to MyBannerViewGroup, which calls back
 * loadPage, changePage and onClick through IMyBannerGroupView. loadPage keeps each page's bitmap
 * in a SparseArray of SoftReferences. On a cache miss it decodes the image file from disk in an
 * AsyncTask, downloading it first if needed, and taskId stops two loads of one page from running
 * at once. An empty or null list falls back to one default ad from JsonHandler.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratevel.common.handler.JsonHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.AdBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.view.MyBannerViewGroup.IMyBannerGroupView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class HeaderView extends RelativeLayout implements
		OnClickListener, IMyBannerGroupView {
	private MyBannerViewGroup viewgroup;
	private MyPointView pointview;
	private IOnclick ionclick;
	private View bannView;
	private int rId=-1;
	public interface IHeadGridView{
		void onScrollTop(int scrollTop);
		void loadMoreData();
		void onScrollStateChanged(int where);
	}
	/**
	 * Width-to-height ratio of the banner: a 1080 px wide screen gives 1080 / 2.064516 ≈ 523.1,
	 * truncated to 523 px.
	 */
	private float scale=2.064516f;
	public interface IOnclick{
		void openLeft();
		void openRight();
		void openBanner(AdBean adBean);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute();
	}

	public HeaderView(Context context) {
		super(context);
		initAttribute();
	}
	
	private void initAttribute(){
		// Removing existing children lets onConfigurationChanged call this again without stacking
		// a second header.
		this.removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_webmain_header_table, null);
		bannView = view.findViewById(R.id.web_header_banner_rl);
		viewgroup = (MyBannerViewGroup) view
				.findViewById(R.id.web_header_table_bannerview);
		pointview = (MyPointView) view
				.findViewById(R.id.web_header_table_pointview);
		setDrawingCacheEnabled(true);
		viewgroup.setIMyBannerGroupView(this);
		setViewLayoutPl(scale);
		this.addView(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void setViewLayoutPl(float scale){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		float height = width/scale;
		viewgroup.setViewLayoutParmas((int)height);
		bannView.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, (int)height));
	}
	
	/**
	 * Re-inflates for the new screen width and reapplies the last ad list; the bitmap cache is
	 * kept, so cached pages show again without reloading.
	 */
	public void onConfigurationChanged(){
		initAttribute();
		setAdBeans(abLists);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The banner container is set as well as this view itself.
		bannView.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	public void setIOnclick(IOnclick ionclick) {
		this.ionclick = ionclick;
	}
	
	public void showDefaultAd() {
		List<AdBean> tmp = new ArrayList<AdBean>();
		// A single default ad gives one indicator dot and the default bitmap instead of a loaded
		// image.
		tmp.add(JsonHandler.getAdBean());
		viewgroup.setInfo(0, tmp);
		pointview.setTotalCircle(tmp.size());
		viewgroup.setDefaultBitmap();
	}

	public List<AdBean> abLists;

	public void setAdBeans(List<AdBean> adBeans) {
		this.abLists = adBeans;
		if (adBeans != null && !adBeans.isEmpty()) {
			viewgroup.setInfo(0, adBeans);
			pointview.setTotalCircle(adBeans.size());
			// The first two pages are loaded after a 10 ms delay posted to the banner view, which
			// runs them on the UI thread after setInfo.
			viewgroup.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadPage(0);
					loadPage(1);
				}
			}, 10);
		} else {
			// 显示默认的广告
			showDefaultAd();
		}

	}

	@Override
	public void onClick(View v) {
		// Only records the id of the last tapped view; banner taps go through onClick(AdBean)
		// instead.
		if(rId!=v.getId()){
			rId=v.getId();
		}
	}

	/**
	 * Returns true when the page is unusable: no list, a negative index, or one past the end; with
	 * 3 ads, page 3 returns true and loadPage does nothing.
	 */
	public boolean checkNum(int page) {
		if (abLists == null || page < 0 || page > abLists.size() - 1) {
			return true;
		}
		return false;
	}

	private SparseArray<SoftReference<Bitmap>> sList = new SparseArray<SoftReference<Bitmap>>();
	private SparseArray<Integer> taskId = new SparseArray<Integer>();

	@Override
	public void loadPage(final int targetPage) {
		if (!checkNum(targetPage)) {
			SoftReference<Bitmap> sBp = sList.get(targetPage);
			// A hit needs both a cached entry and a reference the garbage collector has not yet
			// cleared.
			if (sBp != null && sBp.get() != null) {
				Bitmap bmp = sBp.get();
				viewgroup.setImageBitmap(bmp, targetPage);
			} else {
				// The marker in taskId means a load for this page is already running, so repeat
				// requests are dropped until it finishes.
				if (taskId.get(targetPage) == null) {
					taskId.put(targetPage, 0);
					final String url = abLists.get(targetPage).url;
					AsyncTask<Void, Void, SoftReference<Bitmap>> loadTask = new AsyncTask<Void, Void, SoftReference<Bitmap>>() {
						private String filePath = ConstantUtil
								.getImageFilePath(url);
						private int page;

						@Override
						protected SoftReference<Bitmap> doInBackground(
								Void... params) {
							// The page is copied into a field so onPostExecute knows which slot to
							// fill.
							page = targetPage;
							Bitmap bmp = getBitmap(filePath);
							// A missing or undecodable file triggers a download to the same path
							// and a second decode; if that also fails the reference holds null.
							if (bmp == null) {
								ConstantUtil.downLoadImagefromUrl(url,
										filePath);
								bmp = getBitmap(filePath);
							}
							SoftReference<Bitmap> sBp = new SoftReference<Bitmap>(
									bmp);
							return sBp;
						}

						@Override
						protected void onPostExecute(
								SoftReference<Bitmap> result) {
							super.onPostExecute(result);
							// A null bitmap is cached too, but the next loadPage sees get() ==
							// null and tries again, since taskId is cleared here.
							sList.put(page, result);
							viewgroup.setImageBitmap(result.get(), page);
							taskId.remove(page);
						}

					};
					loadTask.execute();
				}
			}
		}
	}

	@Override
	public void changePage(int targetPage) {
		pointview.setSelectId(targetPage);
	}

	@Override
	public void onClick(AdBean ab) {
		if (ionclick != null)
			ionclick.openBanner(ab);
	}
	
	/**
	 * decodeFile returns null for a missing or undecodable file; catching Error also turns a
	 * failure such as OutOfMemoryError into a null result.
	 */
	public Bitmap getBitmap(String filePath){
		Bitmap bitmap=null;
		try{
			bitmap=BitmapFactory.decodeFile(filePath);
		}catch(Error err){
			err.printStackTrace();
		}
		return bitmap;
	}
}
