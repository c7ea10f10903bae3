/*
 * Declares what a download list adapter must supply beyond BaseAdapter: setData with an
 * empty-state TextView, changeNight, removal by position, and String-keyed updates for progress,
 * state and error text.
 */
package com.bratevel.phone.adapter;

import java.util.List;

import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevel.phone.bean.OfflineMagSubBean;

/** 下载列表适配器的基类：下载进度、状态与出错由下载管理回调到这些方法。 */
public abstract class OfflineSubBaseAdapter extends BaseAdapter {

	public abstract void setData(List<OfflineMagSubBean> itembeans, TextView emptyTv);

	public abstract void changeNight();

	public abstract void removeItem(int position);

	public abstract void handlerProgressValue(String key, int progress, String pstr, int state);

	public abstract void changeStatus(String key, int state);

	public abstract void showError(String key, String error);
}
