/*
 * Shows the signed-in user's followed brands in a pull-to-refresh list with paged load-more, and
 * lets each row unfollow its brand or open it through the host. The first load, pull refreshes and
 * load-more all run through loadFollowTask, which keeps at most one AsyncTask live by cancelling
 * the previous one. Each successful result replaces or extends resultBean and the adapter
 * together. A broadcast on "follow_action" and the end of the first plain load only set
 * isAutoRefresh, and autoRefresh acts on that flag once the fragment is visible and its list
 * exists. Subclasses supply showOverdueFragment to navigate when a row's picture is tapped.
 */
package com.bratevel.phone.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.FollowInfoEntryBean;
import com.bratevel.phone.bean.FollowInfoEntrySubBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BroadcastUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.List;

/**
 * 关注
 */
public abstract class FollowFragment extends BaseFragment {
    private LoadDataManager dataManager;
    private String userId;
    private PullToRefreshView view;
    private FollowAdapter adapter;
    private MyLoadMoreListView followLv;
    /**
     * Last list of followed entries; it is kept across view recreation so loadDataAfterView can
     * rebind without a network call, and it is extended in place on load-more.
     */
    private List<FollowInfoEntrySubBean> resultBean;
    private BroadcastUtil broadcastUtil;
    private boolean isVisibleToUser;//是否还在前台
    /**
     * Set by the follow broadcast or after the first page loads, and cleared by autoRefresh once
     * it has acted, so each trigger opens the pull view at most once.
     */
    private boolean isAutoRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initDataBeforeView() {
        super.initDataBeforeView();
        dataManager = LoadDataManager.getInstance(act);
        // Read once here and then passed as the first-page argument on every pull refresh.
        userId = PreferencesUtil.getUserId(act);
        registerBroadcast();
    }

    private void registerBroadcast() {
        // The subclass only marks the data stale; the reload is deferred to autoRefresh, so a
        // hidden fragment does not fetch until it is shown.
        broadcastUtil = new BroadcastUtil(getActivity()) {
            @Override
            public void updateData(Intent intent) {
                super.updateData(intent);
                isAutoRefresh = true;
            }
        };
        broadcastUtil.registerBroadcast("follow_action");
    }

    /**
     * Does nothing when registerBroadcast has not run yet.
     */
    public void unRegisterBrocast() {
        if (broadcastUtil != null) {
            broadcastUtil.unRegisterBroadcast();
        }
    }

    @Override
    protected void initRootView() {
        super.initRootView();
        view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh reloads the first page by user id with isRefresh true, so
                // onPostExecute returns before re-arming isAutoRefresh.
                loadFollowTask(false, userId, true);
            }

            @Override
            public void onLoadMore(String nexturl) {
                // Load-more receives the next-page URL that the previous result handed to the view
                // through onLoadMoreComplete.
                loadFollowTask(true, nexturl, false);
            }
        });
        view.onLoadMoreComplete("");
        followLv = (MyLoadMoreListView) findViewById(R.id.fr_follow_lv);
        adapter = new FollowAdapter(act);
        followLv.setAdapter(adapter);
    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
        // resultBean is null only until a first page has been stored; a recreated view reuses the
        // cached list instead of refetching.
        if (resultBean == null) {
            loadFollowTask(false, userId, false);
        } else {
            adapter.setData(resultBean);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide get onHiddenChanged rather than
        // setUserVisibleHint, so both paths check for a pending refresh.
        if (!hidden) {
            autoRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        autoRefresh();
    }

    /**
     * 判断是否需要刷新数据
     */
    private void autoRefresh() {
        // followLv is null until initRootView runs, which guards against setUserVisibleHint
        // arriving before the views exist; view is assigned in the same method just before
        // followLv.
        if (isVisibleToUser && isAutoRefresh && followLv != null) {
            view.openView();
            isAutoRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tasks touch views and the adapter in onPostExecute, so they are cancelled when the
        // view is torn down.
        cancelDeleteFollowTask();
        cancelFollowTask();
    }

    private void cancelFollowTask() {
        if (loadFollowTask != null) {
            loadFollowTask.cancel(true);
            loadFollowTask = null;
        }
    }

    /**
     * At most one load task is referenced at a time; cancelFollowTask clears it before each new
     * load starts.
     */
    private AsyncTask<Void, Void, FollowInfoEntryBean> loadFollowTask;

    /**
     * loadMore selects the paging call, and then nextUrl is a page URL; otherwise nextUrl carries
     * the user id and isRefresh is forwarded to the data manager. Example: the first load calls
     * (false, userId, false), a pull calls (false, userId, true), and load-more calls (true, url,
     * false).
     */
    public void loadFollowTask(final boolean loadMore, final String nextUrl, final boolean isRefresh) {
        cancelFollowTask();
        loadFollowTask = new AsyncTask<Void, Void, FollowInfoEntryBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected FollowInfoEntryBean doInBackground(Void... params) {
                return loadMore ? dataManager.getMoreFollowInfoEntryBean(nextUrl) : dataManager.getFollowInfoEntryBean(nextUrl, isRefresh);
            }

            @Override
            protected void onPostExecute(FollowInfoEntryBean result) {
                super.onPostExecute(result);
                // Ends the refresh indicator even for a cancelled task, since it runs before the
                // cancellation check.
                view.onRefreshComplete();
                if (!isCancelled()) {
                    // Status 1 marks success; any other result leaves the list unchanged but still
                    // updates the load-more URL below.
                    if (result != null && result.status == 1) {
                        if (loadMore) {
                            resultBean.addAll(result.ibLists);
                            adapter.appendData(result.ibLists);
                        } else {
                            resultBean = result.ibLists;
                            adapter.setData(result.ibLists);
                        }
                    }
                    // A null result hands a null next URL to the view.
                    String tempUrl = result == null ? null : result.nexturl;
                    view.onLoadMoreComplete(tempUrl);
                    // Only the first plain load gets past this check: it arms isAutoRefresh and
                    // calls autoRefresh, which opens the pull view when the fragment is visible.
                    if (isRefresh || loadMore) {
                        return;
                    }
                    isAutoRefresh = true;
                    autoRefresh();
                }
            }
        };
        loadFollowTask.execute();
    }

    /**
     * Kept apart from the load task so an unfollow does not cancel a list load; starting a new
     * unfollow cancels the previous one.
     */
    private AsyncTask<Void, Void, InfoEntryBean> deleteFollowTask;

    private void cancelDeleteFollowTask() {
        if (deleteFollowTask != null) {
            deleteFollowTask.cancel(true);
            deleteFollowTask = null;
        }
    }

    private void deleteFollowTask(final FollowInfoEntrySubBean bean) {
        cancelDeleteFollowTask();
        deleteFollowTask = new AsyncTask<Void, Void, InfoEntryBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadProgress();
            }

            @Override
            protected InfoEntryBean doInBackground(Void... params) {
                // The user id is read again here rather than taken from the field.
                String userId = PreferencesUtil.getUserId(act);
                return dataManager.postFollow(userId, bean.getBrandId(), 2);
            }

            @Override
            protected void onPostExecute(InfoEntryBean result) {
                super.onPostExecute(result);
                hideLoadProgress();
                // A cancelled task or a null result only hides the progress, with no message.
                if (!isCancelled() && result != null) {
                    if (result.status == 1) {
                        // Removes the row locally, without reloading the list from the server.
                        adapter.removeItems(bean);
                        ToastUtil.show(act, R.string.success);
                    } else {
                        ToastUtil.show(act, result.error);
                    }
                }
            }
        };
        deleteFollowTask.execute();
    }

    private class FollowAdapter extends RootAdapter<FollowInfoEntrySubBean> {

        public FollowAdapter(Context context) {
            super(context);
        }

        public void removeItems(FollowInfoEntrySubBean bean) {
            // List.remove uses equals on the bean; a bean that is not in the list leaves it
            // unchanged, but the list is still redrawn.
            getData().remove(bean);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Rows are recycled: a new row inflates item_follow and caches its child views in a
            // HolderView tag, while a reused row reads them back.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = FollowFragment.this.inflater.inflate(R.layout.item_follow, null);
                holderView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
                holderView.titleTv = (TextView) convertView.findViewById(R.id.item_name_tv);
                holderView.IssueTv = (TextView) convertView.findViewById(R.id.item_issue_tv);
                holderView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
                holderView.cancelBtn = (Button) convertView.findViewById(R.id.item_cancel_follow_btn);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            FollowInfoEntrySubBean item = (FollowInfoEntrySubBean) getItem(position);
            List<InfoEntrySubBean> dataList = item.getmDataLs();
            // The unfollow button is bound on every call, so a recycled row never keeps the
            // previous item's listener.
            holderView.cancelBtn.setOnClickListener(new ItemClick(item));
            if (dataList != null && dataList.size() > 0) {
                // Only the first entry of the brand's list is shown; its brandId is copied from
                // the parent item so ItemClick can read it back through getmDataLs().get(0).
                InfoEntrySubBean bean = item.getmDataLs().get(0);
                bean.brandId = item.getBrandId();
                BitmapLoadUtil.display(holderView.picIv, bean.thumbnail_small);
                holderView.titleTv.setText(bean.title);
                holderView.IssueTv.setText(bean.issue);
                holderView.dateTv.setText(bean.pubDate);
                holderView.picIv.setOnClickListener(new ItemClick(item));
            } else {
                // Clears every field and the picture's click listener, so a recycled row shows no
                // stale content and the picture click, which reads the first entry, is never bound
                // for an empty list.
                BitmapLoadUtil.display(holderView.picIv, null);
                holderView.titleTv.setText(null);
                holderView.IssueTv.setText(null);
                holderView.dateTv.setText(null);
                holderView.picIv.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * Each listener holds the item it was built for; onClick tells the unfollow button from
         * the picture by view id.
         */
        private class ItemClick implements View.OnClickListener {
            FollowInfoEntrySubBean bean;

            public ItemClick(FollowInfoEntrySubBean item) {
                bean = item;
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.item_cancel_follow_btn) {
                    deleteFollowTask(bean);
                } else if (id == R.id.item_iv) {
                    showOverdueFragment(bean.getBrandName(), bean.getmDataLs().get(0).brandId);
                }
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView skips findViewById when a row is
     * reused.
     */
    private static class HolderView {
        ImageView picIv;
        TextView titleTv;
        TextView IssueTv;
        TextView dateTv;
        Button cancelBtn;
    }

    /**
     * The host decides how to open a brand's entries, given the brand's name and id.
     */
    public abstract void showOverdueFragment(String brandName, String brandId);
}
