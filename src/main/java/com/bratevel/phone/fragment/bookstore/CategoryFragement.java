/*
 * Shows bookstore categories in one list with a magazine tab and a book tab. isShowMag picks the
 * tab: the adapter shows that tab's cached list, and a tab whose list is null or empty is loaded
 * through loadData. One AsyncTask slot serves both tabs, so starting a load cancels the one in
 * flight. Each result is cached for its tab but shown only if that tab is still selected.
 * Pull-to-refresh reloads the selected tab, and tapping a row passes its title, the tab type and
 * its category id to the abstract showCategorySubFragment.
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
import com.bratevel.phone.bean.CategoryBean;
import com.bratevel.phone.bean.CategorySubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.view.MyXListView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.List;

/**
 * 书城 分类 Fragment
 */
public abstract class CategoryFragement extends BaseFragment implements View.OnClickListener {

    private PullToRefreshView view;
    private TextView magTv, bookTv;
    private View topSelectV;
    private MyXListView listView;
    private LisAdapter adapter;
    private LoadDataManager dataManager;
    /**
     * true means the magazine tab. It starts true and is reset to true in onDestroyView.
     */
    private boolean isShowMag = true;

    /**
     * Cached per tab and replaced on each successful load; null until the first one.
     */
    private List<CategorySubBean> magCategorys, bookCategorys;

    /**
     * Shared by both tabs, so at most one category load runs at a time.
     */
    private AsyncTask<Void, Void, CategoryBean> loadCategoryTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initDataBeforeView() {
        super.initDataBeforeView();
        // Must exist before any load, since both task bodies call it from doInBackground.
        dataManager = LoadDataManager.getInstance(act);
    }

    @Override
    protected void initRootView() {
        super.initRootView();
        view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whichever tab is selected when the pull ends, passing true for the
                // refresh flag.
                loadData(isShowMag, true);
            }

            @Override
            public void onLoadMore(String url) {
            }
        });
        view.onLoadMoreComplete("");
        topSelectV = findViewById(R.id.fr_category_top_v);
        // Runs before magTv, bookTv and adapter are assigned. This is harmless only because
        // isShowMag is still true here, so showMag returns without touching them. Moving this call
        // later in the order is fine, but starting on the book tab here would reach null views.
        setBookbuyedStatus();
        magTv = (TextView) findViewById(R.id.fr_category_mag_tv);
        bookTv = (TextView) findViewById(R.id.fr_category_book_tv);
        listView = (MyXListView) rootView.findViewById(R.id.fr_category_lv);
        magTv.setOnClickListener(this);
        bookTv.setOnClickListener(this);
        adapter = new LisAdapter(act);
        listView.setAdapter(adapter);
    }

    private void setBookbuyedStatus() {
        if (isAdded()) {
            // When the preference is false, the tab bar is hidden and the magazine tab is forced.
            if (PreferencesUtil.getUserBookbuyed(act)) {
                topSelectV.setVisibility(View.VISIBLE);
            } else {
                topSelectV.setVisibility(View.GONE);
                showMag();
            }
        }
    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.openView();
            }
        }, 200);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rechecks the preference each time the page is shown again.
            setBookbuyedStatus();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fr_category_mag_tv) {
            showMag();
        } else if (id == R.id.fr_category_book_tv) {
            showBook();
        }

    }

    private void showBook() {
        // Does nothing when the book tab is already selected. The flag flips before loadData, so
        // loadData(isShowMag, true) loads books. For example, from the magazine tab with
        // bookCategorys null: the adapter gets null, isShowMag becomes false, and
        // loadBookCategory(true) runs.
        if (isShowMag) {
            magTv.setTextColor(getResources().getColor(R.color.gray));
            bookTv.setTextColor(getResources().getColor(R.color.red));
            adapter.setData(bookCategorys);
            isShowMag = false;
            if (bookCategorys == null || bookCategorys.isEmpty()) {
                loadData(isShowMag, true);
            }
        }
    }

    private void showMag() {
        // Mirror of showBook for the magazine tab.
        if (!isShowMag) {
            magTv.setTextColor(getResources().getColor(R.color.red));
            bookTv.setTextColor(getResources().getColor(R.color.gray));
            adapter.setData(magCategorys);
            isShowMag = true;
            if (magCategorys == null || magCategorys.isEmpty()) {
                loadData(isShowMag, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets to the magazine tab so a recreated view passes the ordering rule in initRootView.
        // The load is cancelled so no result lands on destroyed views.
        isShowMag = true;
        cancelCategoryTask();
    }

    private void cancelCategoryTask() {
        if (loadCategoryTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, which still ends
            // the refresh animation.
            loadCategoryTask.cancel(true);
        }
        loadCategoryTask = null;
    }

    /**
     * 加载书城分类子集的数据
     */
    public void loadData(final boolean isLoadMag, final boolean isRefersh) {
        // isRefersh is passed unchanged to the data manager.
        if (isLoadMag) {
            loadMagCategory(isRefersh);
        } else {
            loadBookCategory(isRefersh);
        }
    }

    private void loadBookCategory(final boolean isRefersh) {
        cancelCategoryTask();
        loadCategoryTask = new AsyncTask<Void, Void, CategoryBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected CategoryBean doInBackground(Void... params) {
                return dataManager.getBookCategoryBean(isRefersh);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                view.onRefreshComplete();
            }

            @Override
            protected void onPostExecute(CategoryBean result) {
                super.onPostExecute(result);
                // Guards against a cancel that arrives as the task completes.
                if (isCancelled()) {
                    return;
                }
                view.onRefreshComplete();
                // Only status 1 is accepted; otherwise the refresh ends and the previous list
                // stays. The list is cached even if the user switched to the magazine tab
                // meanwhile, but it is shown only while the book tab is selected.
                if (result != null && result.status == 1) {
                    bookCategorys = result.cgLists;
                    handleRid(bookCategorys, false);
                    if (!isShowMag) {
                        adapter.setData(bookCategorys);
                    }
                }
            }
        };
        loadCategoryTask.execute();
    }


    private void loadMagCategory(final boolean isRefersh) {
        cancelCategoryTask();
        loadCategoryTask = new AsyncTask<Void, Void, CategoryBean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected CategoryBean doInBackground(Void... params) {
                return dataManager.getMagCategoryBean(isRefersh);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                view.onRefreshComplete();
            }

            @Override
            protected void onPostExecute(CategoryBean result) {
                super.onPostExecute(result);
                if (isCancelled()) {
                    return;
                }
                view.onRefreshComplete();
                // Same acceptance rule as the book load; the list is shown only while the magazine
                // tab is selected.
                if (result != null && result.status == 1) {
                    magCategorys = result.cgLists;
                    handleRid(magCategorys, true);
                    if (isShowMag) {
                        adapter.setData(magCategorys);
                    }
                }

            }

        };
        loadCategoryTask.execute();
    }

    private void handleRid(List<CategorySubBean> beans, boolean isMag) {
        if (isMag) {
            for (CategorySubBean bean : beans) {
            }
        } else {
            for (CategorySubBean bean : beans) {
            }
        }
    }

    /**
     * 显示书城分类子集的Framgent
     */
    public abstract void showCategorySubFragment(String title, String type, String categoryId);

    private class LisAdapter extends RootAdapter<CategorySubBean> {

        public LisAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: view lookups run once per inflated row, and later binds read them
            // back from the tag.
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = CategoryFragement.this.inflater.inflate(R.layout.item_store_category, null);
                holderView.pivIv = (ImageView) convertView.findViewById(R.id.item_pic_iv);
                holderView.countTv = (TextView) convertView.findViewById(R.id.item_count_tv);
                holderView.keywordsTv = (TextView) convertView.findViewById(R.id.item_keyword_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // The click listener is set on every bind because a recycled row may now show another
            // item.
            final CategorySubBean item = (CategorySubBean) getItem(position);
            BitmapLoadUtil.display(holderView.pivIv, item.thumbnail);
            holderView.countTv.setText(item.title);
            holderView.keywordsTv.setText(item.des1);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type follows the current tab, "magazine" or "book", which matches the
                    // list the adapter is showing.
                    String type = isShowMag ? "magazine" : "book";
                    showCategorySubFragment(item.title, type, item.categoryId);
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views in that row's tag.
         */
        class HolderView {
            ImageView pivIv;
            TextView countTv, keywordsTv;
        }
    }

}
