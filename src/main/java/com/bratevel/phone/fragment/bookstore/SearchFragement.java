/*
 * Shows a search screen that runs a keyword query in the background, lists magazine or book hits,
 * and keeps a local history of past keywords. A search starts from the argument key once the views
 * are built, from the keyboard's search action, or from a tapped history row, and each path goes
 * through doSearchTask, which cancels any running task, records the keyword in the database and
 * fetches results through LoadDataManager. The last result is kept in resultBean so the magazine
 * and book buttons can switch the list without another request, while current records which list
 * is shown. Going back and opening detail pages are left to subclasses.
 */
package com.bratevel.phone.fragment.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.HistorySearchBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.SearchResultBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.InputSoftUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ToastUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * 搜索Fragment
 */
public abstract class SearchFragement extends BaseFragment implements OnClickListener {
    private ImageView backIv;
    private EditText searchEt;
    private ImageView etDeleteIv;
    private View topSelectV;
    private Button magBtn, bookBtn;
    private ListView serchLv;
    private SearchAdapter adapter;
    /**
     * Only one search runs at a time; cancelTask clears this field, and onCancelled reads it to
     * decide whether to hide the progress indicator.
     */
    private AsyncTask<Void, Void, SearchResultBean> searchTask;
    private String key;
    private LoadDataManager dataManager;
    /**
     * Result of the latest finished search, or null while one is loading; select reads it to swap
     * lists without a new request.
     */
    private SearchResultBean resultBean;
    private ListView searchHistoryLv;
    private HistorySearchAdapter historyAdapter;
    private DBHanlderDao dbDao;
    private TextView searchNullResultTv;
    private final String MAG = "mag";
    private final String BOOK = "book";
    /**
     * Which list the result adapter shows, MAG or BOOK; it starts at MAG, and select changes
     * something only when given the other tag.
     */
    private String current = MAG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initDataBeforeView() {
        super.initDataBeforeView();
        // The arguments must hold a "key" string; it becomes the first search, run by
        // loadDataAfterView.
        key = getArguments().getString("key");
        dataManager = LoadDataManager.getInstance(act);
        getDBDao();
    }

    private void getDBDao() {
        dbDao = DBHanlderDao.getInstance(act);
    }

    @Override
    protected void initRootView() {
        super.initRootView();
        backIv = (ImageView) findViewById(R.id.fr_search_back_iv);
        searchEt = (EditText) findViewById(R.id.fr_search_et);
        etDeleteIv = (ImageView) findViewById(R.id.fr_searh_etdelete_iv);
        etDeleteIv.setVisibility(View.GONE);
        topSelectV = findViewById(R.id.fr_search_magbook_select_layout);
        // The magazine/book switch is shown only when the purchase preference is set; otherwise
        // the list stays on the initial MAG choice.
        if (PreferencesUtil.getUserBookbuyed(act)) {
            topSelectV.setVisibility(View.VISIBLE);
        } else {
            topSelectV.setVisibility(View.GONE);
        }
        magBtn = (Button) findViewById(R.id.fr_search_mag_btn);
        bookBtn = (Button) findViewById(R.id.fr_search_book_btn);
        serchLv = (ListView) findViewById(R.id.fr_search_lv);
        adapter = new SearchAdapter(act);
        serchLv.setAdapter(adapter);
        searchNullResultTv = (TextView) findViewById(R.id.fr_search_find_null_result_tv);
        searchHistoryLv = (ListView) findViewById(R.id.fr_search_history_lv);
        historyAdapter = new HistorySearchAdapter(act);
        searchHistoryLv.setAdapter(historyAdapter);
        searchEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is EditorInfo.IME_NULL, which comes with a hardware Enter key event.
                // Searching only on a null event or on key-down keeps one press and release from
                // searching twice, while both still return true so the key is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        doSearch(searchEt.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The history list follows the text: shown while the box holds text, hidden when
                // it is emptied. Text set from code, as in onPreExecute, also fires this.
                if (TextUtils.isEmpty(s)) {
                    etDeleteIv.setVisibility(View.GONE);
                    showHideHistorySearch(false);
                } else {
                    etDeleteIv.setVisibility(View.VISIBLE);
                    showHideHistorySearch(true);
                }
            }
        });
        // All five clickable views share the onClick switch below.
        searchEt.setOnClickListener(this);
        etDeleteIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        magBtn.setOnClickListener(this);
        bookBtn.setOnClickListener(this);
    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
        // Unlike doSearch, this path does not check for an empty key before searching.
        searchEt.setText(key);
        doSearchTask(key);
    }

    /**
     * User-entered searches go through here: an empty box only shows a toast; otherwise the search
     * starts and the soft keyboard is hidden.
     */
    private void doSearch(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(act, R.string.please_enter_seart_key);
        } else {
            doSearchTask(key);
            InputSoftUtil.hideInputMethod(act, searchEt);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The purchase preference is read again on every show or hide, but only while attached.
        // When the switch is hidden the list is forced back to magazines, so it never stays on
        // book results with no button to leave them.
        if (isAdded()) {
            if (PreferencesUtil.getUserBookbuyed(act)) {
                topSelectV.setVisibility(View.VISIBLE);
            } else {
                topSelectV.setVisibility(View.GONE);
                select(MAG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_search_back_iv:
                goBack();
                break;
            case R.id.fr_search_et:
                // Tapping the box hides history only when it is showing and the text is empty; in
                // every other case the history list is shown and reloaded.
                if (searchHistoryLv.getVisibility() == View.VISIBLE && TextUtils.isEmpty(searchEt.getText())) {
                    showHideHistorySearch(false);
                } else {
                    showHideHistorySearch(true);
                }
                break;
            case R.id.fr_searh_etdelete_iv:
                // Emptying the text already hides history through afterTextChanged; the next call
                // does it again explicitly.
                searchEt.setText("");
                showHideHistorySearch(false);
                break;
            case R.id.fr_search_mag_btn:
                select(MAG);
                break;
            case R.id.fr_search_book_btn:
                select(BOOK);
                break;
        }
    }

    /**
     * Showing reloads the type-1 history from the database each time, so entries saved or cleared
     * since the last show appear; hiding also empties the adapter.
     */
    private void showHideHistorySearch(boolean isShow) {
        if (isShow) {
            searchHistoryLv.setVisibility(View.VISIBLE);
            getDBDao();
            List<HistorySearchBean> list = dbDao.getHistorySearch(1);
            if (list.size() > 0) {
                // With at least one entry, a sentinel row is appended last, and
                // HistorySearchAdapter treats the last position as the clear action. For example,
                // 3 saved keywords give 4 rows and index 3 clears; with no entries no sentinel is
                // added and the list stays empty.
                HistorySearchBean bean = new HistorySearchBean();// 清除历史记录
                bean.content = "清空历史记录";
                list.add(bean);
            }
            historyAdapter.setData(list);
        } else {
            searchHistoryLv.setVisibility(View.GONE);
            historyAdapter.setData(null);
        }
    }

    /**
     * Recolours the buttons (selected red, other gray) and, if a result is held, shows the
     * matching list, with the empty-result message when that list is null or empty. Without a
     * result only the colours and current change, and the next onPostExecute then picks the list
     * by current.
     */
    private void select(String tag) {
        if (!tag.equals(current)) {
            if (tag.equals(MAG)) {
                magBtn.setTextColor(getResources().getColor(R.color.red));
                bookBtn.setTextColor(getResources().getColor(R.color.gray));
                if (resultBean != null) {
                    adapter.setData(resultBean.magList);
                    if (resultBean.magList == null || resultBean.magList.size() < 1) {
                        searchNullResultTv.setVisibility(View.VISIBLE);
                    } else {
                        searchNullResultTv.setVisibility(View.GONE);
                    }
                }
            } else {
                magBtn.setTextColor(getResources().getColor(R.color.gray));
                bookBtn.setTextColor(getResources().getColor(R.color.red));
                if (resultBean != null) {
                    adapter.setData(resultBean.bookList);
                    if (resultBean.bookList == null || resultBean.bookList.size() < 1) {
                        searchNullResultTv.setVisibility(View.VISIBLE);
                    } else {
                        searchNullResultTv.setVisibility(View.GONE);
                    }
                }
            }
            current = tag;
        }
    }

    /**
     * Binds search hits with the view-holder pattern: a recycled row reuses the child views cached
     * in its tag.
     */
    private class SearchAdapter extends RootAdapter<InfoEntrySubBean> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = SearchFragement.this.inflater.inflate(R.layout.sdk_item_search, null);
                holderView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
                holderView.titleTv = (TextView) convertView.findViewById(R.id.item_name_tv);
                holderView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
                holderView.priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final InfoEntrySubBean item = getItem(position);
            BitmapLoadUtil.display(holderView.picIv, item.thumbnail_small);
            holderView.titleTv.setText(item.title);
            // Books show their publication date and every other type its issue; the same issueType
            // test picks the detail page on click.
            holderView.dateTv.setText(item.issueType.equals("book") ? item.pubDate : item.issue);
            holderView.priceTv.setText("￥" + item.price);
            // The listener is set on every bind so a recycled row opens the item it now shows, not
            // the one it was first built for.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.issueType.equals("book")) {
                        showBookDetail(item.bookId);
                    } else {
                        showMagDetail(item.magazineId);
                    }
                }
            });
            return convertView;
        }

        class HolderView {
            ImageView picIv;
            TextView titleTv;
            TextView dateTv;
            TextView priceTv;
        }

    }

    /**
     * Lists history keywords plus, as the final row, the clear-history sentinel added by
     * showHideHistorySearch.
     */
    private class HistorySearchAdapter extends RootAdapter<HistorySearchBean> {

        public HistorySearchAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldeView holdeView = null;
            if (convertView == null) {
                holdeView = new HoldeView();
                convertView = SearchFragement.this.inflater.inflate(R.layout.item_history_search, null);
                holdeView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
                convertView.setTag(holdeView);
            } else {
                holdeView = (HoldeView) convertView.getTag();
            }
            final HistorySearchBean item = getItem(position);
            holdeView.nameTv.setText(item.content);
            // The last row is the sentinel, so it is centred, while keyword rows are only centred
            // vertically. Both branches set gravity because rows are recycled between positions.
            if (position == getCount() - 1) {
                holdeView.nameTv.setGravity(Gravity.CENTER);
            } else {
                holdeView.nameTv.setGravity(Gravity.CENTER_VERTICAL);
            }
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getDBDao();
                    // Position, not content, decides the action: the last row clears type-1
                    // history and re-shows the now empty list; any other row reruns its keyword.
                    if (position == getCount() - 1) {
                        dbDao.clearHistorySearch(1);
                        showHideHistorySearch(true);
                    } else {
                        doSearchTask(item.content);
                    }
                }
            });
            return convertView;
        }

        class HoldeView {
            TextView nameTv;
        }
    }

    /**
     * Cancels a pending search when the views go away; since searchTask is then null, onCancelled
     * also hides the progress indicator.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask();
    }

    private void cancelTask() {
        if (searchTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute on the main
            // thread. The field is nulled straight away, before that callback runs.
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Every search path ends here. The screen is reset before the request, the keyword is saved to
     * history and URL-encoded off the main thread, and the result is applied on the main thread
     * according to current.
     */
    private void doSearchTask(final String key) {
        cancelTask();
        searchTask = new AsyncTask<Void, Void, SearchResultBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadProgress();
                // Setting the text shows history through afterTextChanged, so it has to be hidden
                // on the next line, after this call.
                searchEt.setText(key);
                showHideHistorySearch(false);
                resultBean = null;
                adapter.setData(null);
                searchNullResultTv.setVisibility(View.GONE);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // When a new search has replaced this one, searchTask already points at the new
                // task, whose progress indicator must stay; only a plain cancel, which leaves the
                // field null, hides it.
                if (searchTask == null) {
                    hideLoadProgress();
                }
            }

            @Override
            protected SearchResultBean doInBackground(Void... params) {
                // History is saved before the network call, so the keyword is recorded even if the
                // request then fails.
                HistorySearchBean bean = new HistorySearchBean();
                bean.type = 1;
                bean.content = key;
                bean.createDate = "" + System.currentTimeMillis();
                getDBDao();
                dbDao.saveHistorySearchBean(bean);

                String encodedKey = "";
                try {
                    // UTF-8 URL encoding turns spaces and non-ASCII characters, such as Chinese,
                    // into form escapes; for example "a b" becomes "a+b".
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return dataManager.getSearch(encodedKey);
            }

            @Override
            protected void onPostExecute(SearchResultBean result) {
                super.onPostExecute(result);
                hideLoadProgress();
                // A stale task ignores its result. Only a non-null result with status 1 fills the
                // list; a null result or any other status shows the empty-result message, and
                // resultBean is stored either way.
                if (!isCancelled()) {
                    resultBean = result;
                    if (result != null && result.status == 1) {
                        if (current.equals(MAG)) {
                            adapter.setData(result.magList);
                            if (result.magList.size() < 1) {
                                searchNullResultTv.setVisibility(View.VISIBLE);
                            } else {
                                searchNullResultTv.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.setData(result.bookList);
                            if (result.bookList.size() < 1) {
                                searchNullResultTv.setVisibility(View.VISIBLE);
                            } else {
                                searchNullResultTv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        searchNullResultTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        searchTask.execute();
    }

    /**
     * Subclasses supply navigation: leaving this screen and opening the detail page for a tapped
     * book or magazine id.
     */
    public abstract void goBack();

    public abstract void showBookDetail(String bookId);

    public abstract void showMagDetail(String magId);
}
