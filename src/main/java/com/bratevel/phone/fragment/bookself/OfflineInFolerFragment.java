/*
 * Shows the offline items stored in one folder as a swipeable list. The user can sort, select,
 * move and delete them, and live download progress is pushed into the rows. The folder id and
 * title come from the fragment arguments, and subclasses supply going back and the search screen.
 * Reloads go through refreshData, which reads this folder's items from DBHanlderDao in the current
 * rank order and saves that rank in preferences. The adapter's selectData list is the shared
 * selection: the check-all box, the bottom move/delete popup, the move dialog and the delete tasks
 * all read or clear it, and moves and deletes run in AsyncTasks that reload or update the list
 * when done.
 */
package com.bratevel.phone.fragment.bookself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.download.FileDownManager.IFileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.CreateFolderActivity;
import com.bratevel.phone.adapter.BookseflAdapter;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.DensityUtil;
import com.bratevel.phone.util.DownloadDialogUtit;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.SearchUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.special.swipemenulistview.SwipeMenu;
import com.bratevel.special.swipemenulistview.SwipeMenuCreator;
import com.bratevel.special.swipemenulistview.SwipeMenuItem;
import com.bratevel.special.swipemenulistview.SwipeMenuListView;
import com.bratevel.special.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.bratevel.special.swipemenulistview.SwipeMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only need to implement goBack and showSearchFragment; creatFolder is protected so
 * they can call it.
 */
public abstract class OfflineInFolerFragment extends BaseFragment {

    private ImageView titleFolderIv;
    private TextView titleMiddleTv;
    private View titleV;
    private ImageView titleDownloadIv;
    private ImageView titleSearchIv;
    private SwipeMenuListView bookselfLv;
    private View topEditLl;
    private CheckBox checkallCb;
    private View bottomLineV;
    private TextView editTv;

    /**
     * Built when the fragment is constructed, so posted runnables run on that thread's looper; it
     * carries download callbacks onto it and delays the reset of the sort-popup flag.
     */
    private Handler myhander = new Handler();

    private PopupWindow orderPWindow;
    /**
     * True from showing the sort popup until 500 ms after it is dismissed; decides whether a title
     * tap opens or closes the popup.
     */
    private boolean isOrderPwShowing;
    private FileHandler fileHandler = new FileHandler();
    private PopupWindow moveDeletePWindow;
    private Dialog moveDialog;
    private PublicDialogUtil publicDialog;
    /**
     * Last started delete task; doDeleteTask requests cancellation of it before starting a new
     * batch, while doItemDeleteTask simply replaces it.
     */
    private AsyncTask<Void, Void, Void> deleteTask;
    private SearchUtil searchUtil;
    private DownloadDialogUtit downloadDialogUtit;
    /**
     * Sort order passed to getOffmagzineLists, set to 1, 2 or 3 from the sort popup and written
     * back through PreferencesUtil on every reload.
     */
    private int rank = 1;
    private FolderAdapter folderAdapter;
    private MyFileManagerIpmt fIpmt;
    private FileDownManager fManager;
    private DBHanlderDao dbDao;
    /**
     * Folder whose items are listed; read once from the arguments and used for every item query.
     */
    private int folderId;
    /**
     * Request code for CreateFolderActivity; onActivityResult reacts only to this value.
     */
    private final int REQUESTCODE = 10000;
    private BookseflAdapter adapter;
    private String title;
    /**
     * One-shot skip flag: when false, the next refreshData call only sets it back to true instead
     * of reloading.
     */
    private boolean isRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Keeps the inflater for the popups and FolderAdapter rows, and inflates the layout into
        // rootView before handing over to the base class.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_offline_in_folder, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding also closes the sort popup if one was ever created; the bottom move/delete popup
        // is left as it is here.
        super.onHiddenChanged(hidden);
        flushData(hidden);
        if (hidden) {
            if (orderPWindow != null) {
                orderPWindow.dismiss();
            }
        }
    }

    /**
     * Does nothing until hasInit is set. Passing true detaches the listener from the shared
     * FileDownManager, so download callbacks stop reaching this adapter. Passing false registers
     * fIpmt again and reloads. Several paths call it with false just to reload: closing the
     * download dialog, choosing a sort entry and finishing a batch delete.
     */
    public void flushData(boolean hidden) {
        if (hasInit) {
            if (hidden) {
                fManager.setIFileDownManager(null);
            } else {
                fManager.setIFileDownManager(fIpmt);
                refreshData();
            }
        }
    }

    /**
     * Skips exactly one reload after showCreateFolderDialog cleared isRefresh, restoring the flag.
     * Otherwise it clears the selection, hands the current DAO to the adapter and loads this
     * folder in rank order. It then shows the edit bar only when there are items and saves rank as
     * the preference. For example, after the second sort entry rank is 2, so
     * getOffmagzineLists(folderId, 2) is queried and 2 is stored.
     */
    private void refreshData() {
        if (!isRefresh) {
            isRefresh = true;
        } else {

            dbDao = DBHanlderDao.getInstance(act);

            adapter.selectData.clear();
            adapter.changeDbFile(dbDao);
            List<OfflineMagSubBean> offLists = dbDao.getOffmagzineLists(folderId, rank);
            adapter.setData(offLists);
            if (offLists.isEmpty()) {
                topEditLl.setVisibility(View.GONE);
            } else {
                topEditLl.setVisibility(View.VISIBLE);
            }
            PreferencesUtil.saveBookselfHomeRank(act, rank);
        }
    }

    @Override
    protected void initDataBeforeView() {
        super.initDataBeforeView();
        // getArguments must return a Bundle or the next line throws; a missing folderId reads as 0
        // and a missing title as null.
        Bundle bundle = getArguments();
        folderId = bundle.getInt("folderId");
        title = bundle.getString("title");
        // Starting from the saved preference reuses the last chosen sort order.
        rank = PreferencesUtil.getBookselfHomeRank(act);

        fIpmt = new MyFileManagerIpmt();
        fManager = FileDownManager.getInstance();

        dbDao = DBHanlderDao.getInstance(act);
        // Closing the download dialog calls flushData(false), which reattaches the listener and
        // reloads the list.
        downloadDialogUtit = new DownloadDialogUtit(act) {

            @Override
            public void onDissmiss() {
                flushData(false);
            }
        };
        // Text entered in the search popup is forwarded to the subclass through
        // showSearchFragment.
        searchUtil = new SearchUtil(act, 0) {
            @Override
            protected void doSearch(String content) {
                showSearchFragment(content);
            }
        };
        publicDialog = new PublicDialogUtil(act);
    }

    @Override
    public void initRootView() {
        super.initRootView();
        titleFolderIv = (ImageView) findViewById(R.id.title_left_iv);
        titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
        titleMiddleTv.setText(title);
        titleV = findViewById(R.id.fr_booksefl_title_layout);
        titleDownloadIv = (ImageView) findViewById(R.id.title_download_iv);
        titleSearchIv = (ImageView) findViewById(R.id.title_right_iv);
        topEditLl = findViewById(R.id.fr_bookself_top_bianji_ll);
        editTv = (TextView) findViewById(R.id.fr_bookself_bianji_tv);
        checkallCb = (CheckBox) findViewById(R.id.fr_bookself_checkall_cb);
        bookselfLv = (SwipeMenuListView) findViewById(R.id.fr_booksefl_lv);
        bookselfLv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(bookselfLv));
        bookselfLv.setMenuCreator(getCreater());
        bookselfLv.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(SwipeMenuView view, int position, SwipeMenu menu, int index) {
                // index follows the order in which getCreater adds the swipe items: 0 is the move
                // icon and 1 the delete icon. A single swiped item is wrapped in its own
                // one-element list, so moving it leaves the edit-mode selection untouched.
                final OfflineMagSubBean item = (OfflineMagSubBean) adapter.getItem(position);
                if (index == 0) {// 移动
                    ArrayList<OfflineMagSubBean> beans = new ArrayList<OfflineMagSubBean>();
                    beans.add(item);
                    showMoveDialog(beans);
                } else if (index == 1) {// 删除
                    // Nothing happens until the dialog is confirmed. Then the row is removed from
                    // the adapter at once, and its files and database row are deleted in the
                    // background.
                    publicDialog.showDialog(getResources().getString(R.string.ensure_delete),
                            new PublicDialogUtil.OkClick() {
                                @Override
                                public void okClick() {
                                    doItemDelete(item);
                                }
                            });
                }
            }
        });
        bottomLineV = findViewById(R.id.fr_booksefl_bottom_v);
        // Whenever the adapter reports the edit status through showDeleteMovePopW, this override
        // opens the bottom move/delete popup for true and dismisses it for false.
        adapter = new BookseflAdapter(act, bookselfLv) {
            @Override
            public void showDeleteMovePopW(boolean isEditStatus) {
                super.showDeleteMovePopW(isEditStatus);
                if (isEditStatus) {
                    showMoveDeletePw();
                } else {
                    hideDeleteMovePw();
                }
            }
        };
        bookselfLv.setAdapter(adapter);
        checkallCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds only items not already selected, so hand-picked items are not
                // duplicated. For example, with 5 items and 2 already selected, 3 are added and
                // selectData ends with 5. Unchecking clears the whole selection and hides the
                // popup.
                if (isChecked) {
                    List<OfflineMagSubBean> data = adapter.getData();
                    int length = data == null ? 0 : data.size();
                    for (int i = 0; i < length; i++) {
                        OfflineMagSubBean bean = data.get(i);
                        if (!adapter.selectData.contains(bean)) {
                            adapter.selectData.add(bean);
                        }
                    }
                    showMoveDeletePw();
                } else {
                    adapter.selectData.clear();
                    hideDeleteMovePw();
                }
                adapter.notifyDataSetChanged();
            }
        });

        // All five views share one listener that dispatches on the view id.
        titleFolderIv.setOnClickListener(MyOnCliCk);
        titleMiddleTv.setOnClickListener(MyOnCliCk);
        titleDownloadIv.setOnClickListener(MyOnCliCk);
        titleSearchIv.setOnClickListener(MyOnCliCk);
        editTv.setOnClickListener(MyOnCliCk);

    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
        // First fill of the list: registers the download listener and loads the folder, provided
        // hasInit is already true by now.
        flushData(false);
    }

    /**
     * The row leaves the adapter before the background delete starts, so the list does not wait
     * for file removal. An item no longer in the data is still deleted from disk and database.
     */
    private void doItemDelete(OfflineMagSubBean item) {
        List<OfflineMagSubBean> beans = adapter.getData();
        if (beans.contains(item)) {
            adapter.removeItem(item);
        }
        doItemDeleteTask(item);
    }

    /**
     * Every row gets the same two 50 dp items with type 0 and the same background, differing only
     * in icon; their order defines the index values handled in onMenuItemClick.
     */
    private SwipeMenuCreator getCreater() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(act);
                deleteItem.setBackground(R.color.SwipeMenu_bg);
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(act, 50));
                // set a icon
                deleteItem.setIcon(R.drawable.move);
                deleteItem.setType(0);
                // add to menu
                menu.addMenuItem(deleteItem);

                SwipeMenuItem deleteItem2 = new SwipeMenuItem(act);
                deleteItem2.setBackground(R.color.SwipeMenu_bg);
                // set item width
                deleteItem2.setWidth(DensityUtil.dip2px(act, 50));
                // set a icon
                deleteItem2.setIcon(R.drawable.delete);
                deleteItem2.setType(0);
                // add to menu
                menu.addMenuItem(deleteItem2);
            }
        };
        return creator;
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadDialogUtit.onResume();
    }

    /**
     * The left icon defers to the subclass's goBack, and the title text toggles the sort popup.
     * The download icon opens the download dialog, the right icon opens the search popup and the
     * edit text toggles edit mode.
     */
    private OnClickListener MyOnCliCk = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.title_left_iv) {
                goBack();
            } else if (viewId == R.id.title_middle_tv) {
                showOrderPw();
            } else if (viewId == R.id.title_download_iv) {
                downloadDialogUtit.showDownloadDialog();
            } else if (viewId == R.id.title_right_iv) {
                searchUtil.showSearchPw();
            } else if (viewId == R.id.fr_bookself_bianji_tv) {
                doEditClick();
            }
        }
    };

    /**
     * isEdit is the state before the toggle. Leaving edit mode restores the Edit label and hides
     * check-all, while entering shows Cancel and check-all. setSmoothAble receives the old state,
     * which is true when leaving and false when entering, before the adapter flag is flipped.
     */
    private void doEditClick() {
        boolean isEdit = adapter.isEdit();
        if (isEdit) {
            editTv.setText(R.string.edit);
            checkallCb.setVisibility(View.GONE);
        } else {
            editTv.setText(R.string.cancel);
            checkallCb.setVisibility(View.VISIBLE);
        }
        bookselfLv.setSmoothAble(isEdit);
        adapter.setEdit(!isEdit);
    }

    /**
     * A new popup is built on every open, with the entry for the current rank coloured as
     * selected. Because the dismiss listener clears isOrderPwShowing only after 500 ms, a title
     * tap within that time just calls dismiss again instead of reopening the popup.
     */
    private void showOrderPw() {
        if (isOrderPwShowing) {
            orderPWindow.dismiss();
        } else {
            orderPWindow = new PopupWindow(act);
            View view = inflater.inflate(R.layout.view_bookself_order, null);
            TextView timeTv = (TextView) view.findViewById(R.id.view_time_tv);
            TextView yueduTv = (TextView) view.findViewById(R.id.view_brand_tv);
            TextView titleTv = (TextView) view.findViewById(R.id.view_price_tv);
            // Only ranks 1 to 3 are highlighted; any other value leaves every entry in its default
            // colour.
            switch (rank) {
                case 1:
                    timeTv.setTextColor(getResources().getColor(R.color.bookself_rank_select_color));
                    break;
                case 2:
                    yueduTv.setTextColor(getResources().getColor(R.color.bookself_rank_select_color));
                    break;
                case 3:
                    titleTv.setTextColor(getResources().getColor(R.color.bookself_rank_select_color));
                    break;
            }
            titleTv.setOnClickListener(new OrderViewClick());
            timeTv.setOnClickListener(new OrderViewClick());
            yueduTv.setOnClickListener(new OrderViewClick());

            orderPWindow.setContentView(view);
            orderPWindow.setOutsideTouchable(true);
            orderPWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            orderPWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            orderPWindow.showAsDropDown(titleV, 0, 0);

            isOrderPwShowing = true;
            orderPWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    myhander.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isOrderPwShowing = false;
                        }
                    }, 500);

                }
            });
        }
    }

    /**
     * Maps the tapped entry to rank 1, 2 or 3, reloads in that order (refreshData persists it) and
     * closes the popup. A view with another id leaves rank unchanged but still reloads.
     */
    private class OrderViewClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.view_time_tv) {
                rank = 1;
            } else if (viewId == R.id.view_brand_tv) {
                rank = 2;
            } else if (viewId == R.id.view_price_tv) {
                rank = 3;
            }
            flushData(false);
            orderPWindow.dismiss();

        }
    }

    private void hideDeleteMovePw() {
        if (moveDeletePWindow != null) {
            moveDeletePWindow.dismiss();
        }
    }

    /**
     * A new popup is built only when none is showing, so repeated edit-status reports do not stack
     * windows. It is anchored below bottomLineV and does not close on outside touches.
     */
    private void showMoveDeletePw() {
        if (moveDeletePWindow == null || !moveDeletePWindow.isShowing()) {
            moveDeletePWindow = new PopupWindow(act);
            View view = inflater.inflate(R.layout.view_bookself_move_delete_dialog, null);
            view.findViewById(R.id.move_iv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapter.selectData.isEmpty()) {
                        ToastUtil.show(act, R.string.please_select_to_move);
                    } else {
                        // Passes selectData itself, not a copy, so the move uses whatever is
                        // selected at the moment a folder is tapped.
                        showMoveDialog(adapter.selectData);
                    }
                }
            });
            view.findViewById(R.id.delete_iv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    publicDialog.showDialog(getString(R.string.ensure_delete),
                            new PublicDialogUtil.OkClick() {

                                @Override
                                public void okClick() {
                                    // Also passes selectData itself; doDeleteTask empties it when
                                    // the batch finishes.
                                    doDeleteTask(adapter.selectData);
                                }
                            });
                }
            });
            moveDeletePWindow.setContentView(view);
            moveDeletePWindow.setOutsideTouchable(false);
            moveDeletePWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            moveDeletePWindow.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.transparent));
            moveDeletePWindow.showAsDropDown(bottomLineV, 0, 0);
            moveDeletePWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Any dismissal drops the selection and unchecks check-all, including the one
                    // from hideDeleteMovePw after a delete. If the box was checked, its listener
                    // then clears selectData again and calls hideDeleteMovePw on the already
                    // dismissed window.
                    adapter.selectData.clear();
                    checkallCb.setChecked(false);
                }
            });
        }
    }

    /**
     * Each call builds a new dialog listing all folders from the DAO, plus a row that opens
     * CreateFolderActivity. The dialog and its adapter are kept in fields so onActivityResult can
     * refresh the folders and doMove can close the dialog.
     */
    private void showMoveDialog(final List<OfflineMagSubBean> beansToMove) {
        moveDialog = new Dialog(act, R.style.BookSelfDeleteDilogTheme);
        View view = inflater.inflate(R.layout.view_bookself_move_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.view_lv);
        folderAdapter = new FolderAdapter(act, beansToMove);
        List<FolderBean> beans = dbDao.getFolderBeans();
        folderAdapter.setData(beans);
        listView.setAdapter(folderAdapter);
        view.findViewById(R.id.view_create_folder_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });
        moveDialog.show();
        moveDialog.setContentView(view);
        Window window = moveDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Lists the target folders for one move; beansToMove is fixed per dialog and supplies the file
     * ids moved when a row is tapped.
     */
    private class FolderAdapter extends RootAdapter<FolderBean> {

        private List<OfflineMagSubBean> beansToMove;

        public FolderAdapter(Context context, List<OfflineMagSubBean> beansToMove) {
            super(context);
            this.beansToMove = beansToMove;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Rows are recycled through the HolderView tag, and the click listener is set on every
            // bind so a recycled row moves into the folder it currently shows.
            if (null == convertView) {
                holderView = new HolderView();
                convertView = inflater.inflate(R.layout.item_bookself_folder, null);
                holderView.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
                holderView.countTv = (TextView) convertView.findViewById(R.id.item_count_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final FolderBean item = getItem(position);
            holderView.nameTv.setText(item.getName());
            List<String> paths = item.getPaths();
            // The count is the number of paths in the folder, or 0 when getPaths is null; for
            // example, 3 paths display 共3本.
            int i = paths == null ? 0 : paths.size();
            holderView.countTv.setText("共" + i + "本");

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doMove(item);
                }

            });
            return convertView;
        }

        /**
         * Collects the file id of every bean to move and sets their folder to item.get_id() in one
         * DAO call on a background thread. Afterwards it hides progress, confirms, closes the move
         * dialog and reloads this folder. It forces isRefresh to true first so a pending skip from
         * a create-folder round trip cannot swallow this reload.
         */
        private synchronized void doMove(final FolderBean item) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadProgress();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    List<String> magIdLs = new ArrayList<String>();
                    for (OfflineMagSubBean bean : beansToMove) {
                        magIdLs.add(bean.getFileId());
                    }
                    dbDao.updateMultipleOfflineMagSubBean(item.get_id(), magIdLs);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    hideLoadProgress();
                    ToastUtil.show(act, R.string.move_success);
                    moveDialog.dismiss();
                    isRefresh = true;
                    refreshData();
                }
            };

            task.execute();
        }

        class HolderView {
            TextView nameTv;
            TextView countTv;
        }
    }

    /**
     * An empty selection only shows a toast. Otherwise cancellation is requested for any earlier
     * delete task, and a new task deletes each bean in the background, showing progress while it
     * runs. When it finishes it reloads the list, clears the passed list and closes the bottom
     * popup.
     */
    private void doDeleteTask(final List<OfflineMagSubBean> beans) {
        if (beans.isEmpty()) {
            ToastUtil.show(act, R.string.please_select_to_delete);
        } else {
            if (deleteTask != null) {
                deleteTask.cancel(true);
            }
            deleteTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadProgress();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    hideLoadProgress();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The passed list is iterated on the background thread and is only cleared
                    // later in onPostExecute, after the loop has ended.
                    for (OfflineMagSubBean bean : beans) {
                        delete(bean);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    hideLoadProgress();
                    flushData(false);
                    // beans is normally adapter.selectData, so this empties the shared selection
                    // even when the reload above was skipped by isRefresh.
                    beans.clear();
                    hideDeleteMovePw();
                }
            };
            deleteTask.execute();
        }
    }

    /**
     * Deletes one row that is already gone from the adapter, with no progress indicator and no
     * reload. The bottom popup is closed afterwards only if nothing is selected.
     */
    private void doItemDeleteTask(final OfflineMagSubBean bean) {

        deleteTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected Void doInBackground(Void... params) {
                delete(bean);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (adapter.selectData.isEmpty()) {
                    hideDeleteMovePw();
                }
            }
        };
        deleteTask.execute();
    }

    /**
     * Clearing isRefresh makes the next reload a no-op, whatever triggers it, so the selection
     * that the open move dialog refers to is not cleared meanwhile.
     */
    private void showCreateFolderDialog() {
        Intent intent = new Intent(act, CreateFolderActivity.class);
        startActivityForResult(intent, REQUESTCODE);
        isRefresh = false;
    }

    /**
     * Implemented by the subclass and called for a tap on the title's left icon.
     */
    public abstract void goBack();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_CANCELED is 0, so the folder list is reloaded whether
        // CreateFolderActivity reported OK or cancelled, but only while the move dialog is still
        // open.
        if (requestCode == REQUESTCODE && (resultCode == Activity.RESULT_OK || resultCode == 0)) {
            if (moveDialog != null && moveDialog.isShowing()) {
                List<FolderBean> beans = dbDao.getFolderBeans();
                folderAdapter.setData(beans);
            }
        }
    }

    /**
     * Saves a new FolderBean that has only the given name set.
     */
    protected void creatFolder(String name) {
        FolderBean bean = new FolderBean();
        bean.setName(name);
        dbDao.saveFolderBean(bean);
    }

    /**
     * 实现下载接口
     */
    private class MyFileManagerIpmt implements IFileDownManager {

        @Override
        public void getProgress(final String key, final int progress, final String tsize) {
            myhander.post(new Runnable() {

                @Override
                public void run() {
                    adapter.flushProgress(key, progress, tsize);
                }
            });
        }

        @Override
        public void changeStatus(final String key, final int status) {

            Log.d("ww", "status" + status);
            myhander.post(new Runnable() {

                @Override
                public void run() {
                    adapter.changeStatus(key, status);
                }
            });
        }

        @Override
        public void loadError(final String key, String tsize) {
            myhander.post(new Runnable() {

                @Override
                public void run() {
                    adapter.loadError(key);
                }
            });
        }

    }/* private--class MyFileManagerIpmt --end */

    /**
     * Runs on a background thread. For fileType 1 and 2, the main download is dequeued and
     * cancelled unless its state is 2, and the parent directory of its path is deleted when the
     * file exists. Type 1 items with twRead 1 also have a second download, keyed "tw" plus the
     * file id, that is handled the same way using state_tuwen and the path from ConstantUtil. For
     * example, fileId 42 gives the key tw42.
     */
    private void delete(OfflineMagSubBean bean) {
        int fileType = bean.getFileType();
        if (fileType == 1) {
            if (bean.getState() == 2) {
            } else {

                fManager.removeListTask(bean.getFileId());
                fManager.cancelTask(bean.getFileId());
            }
            File file = new File(bean.getPath());
            if (file.exists()) {
                // The whole parent directory is removed, not just the file, so anything else
                // stored beside it goes too.
                fileHandler.delete(file.getParent());
            }
            if (bean.getTwRead() == 1) {
                if (bean.getState_tuwen() == 2) {
                } else {
                    fManager.removeListTask("tw" + bean.getFileId());
                    fManager.cancelTask("tw" + bean.getFileId());
                }
                File file1 = new File(ConstantUtil.getArtcleFileNamePath("tw" + bean.getFileId()));
                if (file1.exists()) {
                    fileHandler.delete(file1.getParent());
                }
            }
        } else if (fileType == 2) {
            if (bean.getState() == 2) {
            } else {

                fManager.removeListTask(bean.getFileId());
                fManager.cancelTask(bean.getFileId());
            }
            File file = new File(bean.getPath());
            if (file.exists()) {
                fileHandler.delete(file.getParent());
            }
        }
        // The database row is removed for every file type, including values other than 1 and 2.
        dbDao.deleteOfflineMagSubBeanById(bean.getFileId());
    }

    @Override
    public void onDestroyView() {
        // Detaches the download listener when initialised and closes both popups so none outlives
        // the view.
        super.onDestroyView();
        flushData(true);
        if (moveDeletePWindow != null && moveDeletePWindow.isShowing()) {
            moveDeletePWindow.dismiss();
        }
        if (orderPWindow != null) {
            orderPWindow.dismiss();
        }
    }

    /**
     * Implemented by the subclass; receives the text entered in the search popup.
     */
    public abstract void showSearchFragment(String text);
}
