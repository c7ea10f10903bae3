/*
 * Extends the load-more list with an optional banner header whose taps either open a web page or
 * are passed to the caller. setHeadView must run before setHeaderData or setViewLayoutPl, since
 * both use the header it creates. The header stays hidden until a non-empty banner list arrives.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bratevel.phone.bean.AdBean;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.pull.view.MyLoadMoreListView;

import java.util.List;

public class MyXListView extends MyLoadMoreListView {

	private HeaderView headerView; 			// 轮播顶部
	private AdAction adAction;

	public interface AdAction {
		void doAdAction(String target);
	}
	
	public void setAdAction(AdAction adAction) {
		this.adAction = adAction;
	}
	
	public MyXListView(Context context) {
		super(context);
	}

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadView(Context context) {
		headerView = new HeaderView(context);
		headerView.setIOnclick(this.ionclick);
		headerView.setVisibility(View.GONE);
		addHeaderView(headerView);
	}

	private HeaderView.IOnclick ionclick = new HeaderView.IOnclick() {

		@Override
		public void openRight() {
		}

		@Override
		public void openLeft() {
		}

		// Banners with an empty target are ignored. Action 1 opens the target in a browser, action
		// 2 hands it to the AdAction if one is set, and any other action does nothing.
		@Override
		public void openBanner(AdBean adbean) {
			// 1为打开网页形式，2为跳转内部
			if(!TextUtils.isEmpty(adbean.target)){
				switch (adbean.action) {
				case 1:
					OpenTargetActivityUtils.openBrowser(getContext(), adbean.target);
					break;
				case 2:
					if(adAction != null)
						adAction.doAdAction(adbean.target);
					break;
				}
			}
		}
	};

	public void setHeaderData(List<AdBean> adBeans) {
				
		// The list is handed to the header even when it is null or empty, before visibility is
		// decided.
		headerView.setAdBeans(adBeans);
		
		if (adBeans == null || adBeans.isEmpty()) {
			headerView.setVisibility(View.GONE);
			
		} else {
			headerView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setViewLayoutPl(float scale){
		headerView.setViewLayoutPl(scale);
	}

}
