/*
 * Shows the bookshelf's folders from the local database in a grid, with one bottom popup that
 * opens a folder-creation screen and a second that deletes selected folders. A long press on any
 * grid item toggles the adapter's edit mode. In edit mode, tapping a folder's delete icon adds it
 * to or removes it from a selection list shared by the adapter and the delete actions. Each delete
 * runs in an AsyncTask over a copy of that selection; the magazine variant also stops downloads
 * and removes files for each folder's offline items before the folder rows are deleted. Going
 * back, showing search results and opening a folder are left to subclasses through three abstract
 * methods.
 */
package com.bratevel.phone.fragment.bookself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.CreateFolderActivity;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.DensityUtil;
import com.bratevel.phone.util.DownloadDialogUtit;
import com.bratevel.phone.util.PopupWindowUtilt;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.PublicDialogUtil.OkClick;
import com.bratevel.phone.util.SearchUtil;
import com.bratevel.phone.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 书架-文件夹
 */
public abstract class FolderFragment extends BaseFragment implements
        OnClickListener {
    /**
     * Grid fed by the adapter; it is also the anchor the delete popup drops over.
     */
    private GridView folderGv;
    private FolderAdapter adapter;
    private ImageView titleLeftIv;
    private ImageView tilteDownloadIv;
    private TextView titleMiddleTv;
    private ImageView searchIv;
    private DownloadDialogUtit downloadDialogUtit;
    private SearchUtil searchUtil;
    private PopupWindow botomCreatePW;
    /**
     * Built lazily by showBottomDeleteFolder and set back to null by hidePw, so its null state
     * decides whether a fresh popup is built.
     */
    private PopupWindow botomDeletePW;// 删除文件夹
    private DBHanlderDao dbDao;
    /**
     * Anchor view; the create popup is dropped directly beneath it.
     */
    private View bottomLineV;

    private PopupWindowUtilt pwWindow;
    private PublicDialogUtil publicDialog;

    private FileDownManager fManager;
    private FileHandler fileHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before delegating, and the base class's return value is what the
        // system receives.
        rootView = inflater.inflate(R.layout.fragment_folder, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initDataBeforeView() {
        super.initDataBeforeView();
        dbDao = DBHanlderDao.getInstance(act);
        downloadDialogUtit = new DownloadDialogUtit(act);
        // The anonymous subclass routes the entered search text to the abstract
        // showSearchFragment, so each subclass decides how results are shown.
        searchUtil = new SearchUtil(act, 0) {
            @Override
            protected void doSearch(String content) {
                showSearchFragment(content);
            }
        };
        publicDialog = new PublicDialogUtil(act);
        fManager = FileDownManager.getInstance();
        fileHandler = new FileHandler();
        pwWindow = new PopupWindowUtilt(act);
    }

    @Override
    protected void initRootView() {
        super.initRootView();
        titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
        titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
        titleMiddleTv.setText(R.string.all_folder);
        tilteDownloadIv = (ImageView) findViewById(R.id.title_download_iv);
        searchIv = (ImageView) findViewById(R.id.title_right_iv);
        folderGv = (GridView) findViewById(R.id.at_folder_gv);
        folderGv.setOnScrollListener(BitmapLoadUtil.getPauseOnScrollListener(folderGv));
        bottomLineV = findViewById(R.id.fr_folder_bottom_v);
        // The adapter inflates rows with this fragment's inflater and reads selectFolderBean, so
        // it is built as an inner class after the views are found.
        adapter = new FolderAdapter(act);
        folderGv.setAdapter(adapter);
        // Needs bottomLineV to be looked up first, because the popup anchors to it.
        showBottomCreateFolder();

        titleLeftIv.setOnClickListener(this);
        tilteDownloadIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A PopupWindow lives in its own window, so both popups are dismissed and nulled here or
        // they would stay on screen over whatever replaces this fragment.
        if (hidden) {// 隐藏
            hidePw();
        } else {// 显示
            // Folders may have changed while hidden, so the list is reloaded. The create popup is
            // rebuilt because hidePw nulled it on hide.
            flushData();// 刷新列表
            showBottomCreateFolder();// 显示创建按钮
        }
    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
        // First load of the grid once the views exist.
        flushData();// 刷新列表
    }

    /**
     * Reads every folder from the database and replaces the adapter's data. It runs on the main
     * thread, including from the delete tasks' onPostExecute.
     */
    private void flushData() {
        dbDao = DBHanlderDao.getInstance(act);
        List<FolderBean> beans = dbDao.getFolderBeans();
        adapter.setData(beans);
    }

    // 创建文件夹
    private void showBottomCreateFolder() {
        // 底部弹出PopupWindow
        botomCreatePW = new PopupWindow(act);
        // A new popup is created on each call. Tapping anywhere on the inflated bar opens the
        // creation screen.
        View view = inflater.inflate(R.layout.view_folder_create, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });
        botomCreatePW.setContentView(view);
        // Outside touches do not dismiss the bar, so it stays pinned until hidePw dismisses it.
        botomCreatePW.setOutsideTouchable(false);
        // Full screen width, with the height taken from the bar's own layout.
        botomCreatePW.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        botomCreatePW.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        // Placed directly under bottomLineV with no offset.
        botomCreatePW.showAsDropDown(bottomLineV, 0, 0);
    }

    /**
     * Lets onActivityResult tell the creation screen's result apart from any other request.
     */
    private final int REQUESTCODE = 10000;

    private void showCreateFolderDialog() {
        Intent intent = new Intent(act, CreateFolderActivity.class);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request that returns RESULT_OK reloads the list; a cancelled creation
        // leaves the grid untouched.
        if (requestCode == REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                flushData();
            }
        }
    }

    // 删除文件夹
    private void showBottomDeleteFolder() {
        // A new popup is built only when none exists or the current one is closed. Repeated
        // delete-icon taps while it is open therefore do not stack popups.
        if (botomDeletePW == null || !botomDeletePW.isShowing()) {
            botomDeletePW = new PopupWindow(act);
            View view = inflater.inflate(R.layout.view_folder_delete, null);
            view.findViewById(R.id.view_folder_delete_ll).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty selection shows a toast instead of the confirmation dialog.
                            if (selectFolderBean.isEmpty()) {
                                ToastUtil.show(act,
                                        R.string.please_select_to_delete);
                            } else {
                                // Confirming runs deleteFolder, which removes only the folder
                                // rows.
                                publicDialog.showDialog(
                                        getString(R.string.ensure_delete),
                                        new OkClick() {
                                            @Override
                                            public void okClick() {
                                                deleteFolder();
                                            }
                                        });
                            }
                        }
                    });

            // The second button confirms and then runs deleteFolderMag, which also clears out each
            // folder's offline magazines.
            view.findViewById(R.id.view_folder_mag_delete_ll)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectFolderBean.isEmpty()) {
                                ToastUtil.show(act, R.string.please_select_to_delete);
                            } else {
                                publicDialog.showDialog(getString(R.string.ensure_delete), new OkClick() {
                                    @Override
                                    public void okClick() {
                                        deleteFolderMag();
                                    }
                                });
                            }
                        }
                    });
            botomDeletePW.setContentView(view);
            botomDeletePW.setOutsideTouchable(false);
            botomDeletePW.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            botomDeletePW.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.transparent));
            // Dropped over the grid and lifted by 60 dp, converted to pixels, so the bar overlaps
            // the grid's bottom edge.
            botomDeletePW.showAsDropDown(folderGv, 0, -DensityUtil.dip2px(act, 60));
            // Every way the popup closes, including doEdit(false) and hidePw, empties the
            // selection through this listener.
            botomDeletePW
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            selectFolderBean.clear();
                        }
                    });
        }
    }

    /**
     * Shared selection, toggled from the adapter and read by the delete buttons. contains and
     * remove depend on FolderBean's equality.
     */
    private List<FolderBean> selectFolderBean = new ArrayList<FolderBean>();

    /**
     * Saves a bean carrying only the name, then reloads the grid so the new folder shows up.
     */
    protected void creatFolder(String name) {
        FolderBean bean = new FolderBean();
        bean.setName(name);
        dbDao.saveFolderBean(bean);
        flushData();
    }

    private void deleteFolder() {
        // The copy is taken on the main thread so the background loop is not affected by later
        // toggles or by the dismiss listener clearing the live list.
        final List<FolderBean> deleteBeans = new ArrayList<FolderBean>(selectFolderBean);
        AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading popup stays up from here until onPostExecute hides it.
                pwWindow.showLoadingPw();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread on a copy of the selection; the selection itself is
                // emptied on the main thread afterwards.
                dbDao.deleteMultipleFolder(deleteBeans);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pwWindow.hideLoadingPw();
                ToastUtil.show(act, R.string.delete_success);
                // Clears the selection, reloads, closes the delete popup and leaves edit mode.
                // doEdit's notifyDataSetChanged then redraws rows without delete icons.
                selectFolderBean.clear();
                flushData();
                if (botomDeletePW != null) {
                    botomDeletePW.dismiss();
                }
                adapter.doEdit(false);
            }
        };
        deleteTask.execute();
    }

    private void deleteFolderMag() {
        // The same snapshot is taken as in deleteFolder, for the same reason.
        final List<FolderBean> deleteBeans = new ArrayList<FolderBean>(selectFolderBean);
        AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pwWindow.showLoadingPw();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // For each selected folder, its offline items are fetched by folder id and passed
                // to delete(), which stops downloads, removes files and drops each item's row.
                for (FolderBean bean : deleteBeans) {
                    List<OfflineMagSubBean> offBeans = dbDao.getOffmagzineLists(bean.get_id(), 0);
                    for (OfflineMagSubBean ofb : offBeans) {
                        delete(ofb);
                    }
                }
                // The folder rows are deleted only after their contents are gone.
                dbDao.deleteMultipleFolder(deleteBeans);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pwWindow.hideLoadingPw();
                ToastUtil.show(act, R.string.delete_success);
                selectFolderBean.clear();
                flushData();
                if (botomDeletePW != null) {
                    botomDeletePW.dismiss();
                }
                adapter.doEdit(false);

            }
        };
        deleteTask.execute();
    }


    /**
     * File types 1 and 2 each stop an unfinished download and delete the item's directory. Type 1
     * also handles a companion task keyed by "tw" plus the file id when getTwRead() is 1. Any
     * other type skips file handling, but the database row is still removed.
     */
    private void delete(OfflineMagSubBean bean){
        int fileType = bean.getFileType();
        if (fileType == 1) {
            // While the state is not 2, the task is taken out of the download manager's queue and
            // then cancelled.
            if(bean.getState()!=2){
                //没有下载完成
                fManager.removeListTask(bean.getFileId());
                fManager.cancelTask(bean.getFileId());
            }
            // The whole parent directory is removed, not just the file. For example, a path of
            // .../X/a.pdf deletes .../X.
            File file = new File(bean.getPath());
            if (file.exists()) {
                fileHandler.delete(file.getParent());
            }
            if (bean.getTwRead() == 1) {
                //包含图文
                if(bean.getState_tuwen()!=2){
                    // 停止图文下载
                    fManager.removeListTask("tw"+bean.getFileId());
                    fManager.cancelTask("tw"+bean.getFileId());
                }
                // The companion content's location comes from ConstantUtil using the same "tw"
                // key, and its parent directory is removed.
                File file1 = new File(ConstantUtil.getArtcleFileNamePath("tw"+bean.getFileId()));
                if (file1.exists()) {
                    fileHandler.delete(file1.getParent());
                }
            }
        } else if (fileType == 2) {
            if(bean.getState()!=2){
                fManager.removeListTask(bean.getFileId());
                fManager.cancelTask(bean.getFileId());
            }
            File file = new File(bean.getPath());
            if (file.exists()) {
                fileHandler.delete(file.getParent());
            }
        }
        // Removed by file id for every item, whichever type branch ran.
        dbDao.deleteOfflineMagSubBeanById(bean.getFileId());
    }

    @Override
    public void onClick(View v) {
        // This fragment listens to all three title views, so the click is dispatched by view id.
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            goBack();
        } else if (id == R.id.title_download_iv) {
            downloadDialogUtit.showDownloadDialog();
        } else if (id == R.id.title_right_iv) {
            searchUtil.showSearchPw();
        }
    }

    /**
     * 文件适配器
     */
    private class FolderAdapter extends RootAdapter<FolderBean> {
        /**
         * Turned on or off by a long press, and reset to false after each delete.
         */
        private boolean isEdit;

        public FolderAdapter(Context context) {
            super(context);
            isEdit = false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                // The views are cached in a holder stored as the tag, so recycled rows skip the
                // findViewById calls.
                convertView = FolderFragment.this.inflater.inflate(R.layout.item_folder, null);
                holderView.itemParant = (RelativeLayout) convertView
                        .findViewById(R.id.item_folder_parant_rl);
                holderView.deleteIv = (ImageView) convertView
                        .findViewById(R.id.item_folder_delete_iv);
                holderView.picIv = (ImageView) convertView
                        .findViewById(R.id.item_folder_pic_iv);
                holderView.folderRl = (RelativeLayout) convertView
                        .findViewById(R.id.item_folder_rl);
                holderView.countTv = (TextView) convertView
                        .findViewById(R.id.item_folder_num_tv);
                holderView.nameTv = (TextView) convertView
                        .findViewById(R.id.item_folder_name_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            FolderBean item = (FolderBean) getItem(position);
            // The first path becomes the cover. The image is hidden otherwise, because a recycled
            // row could still be visible from an earlier item.
            if (item.getPaths() != null && item.getPaths().size() > 0) {
                holderView.picIv.setVisibility(View.VISIBLE);
                BitmapLoadUtil.display(holderView.picIv, item.getPaths().get(0));
            }else{
                holderView.picIv.setVisibility(View.GONE);
            }
            // The background is reset on every bind so a recycled row does not keep another item's
            // highlighted background.
            holderView.folderRl.setBackgroundResource(R.drawable.folder_gray);
            // For example, a folder with getNum() of 5 shows "共5本".
            holderView.countTv.setText("共" + item.getNum() + "本");
            holderView.nameTv.setText(item.getName());

            // Three cases follow. In edit mode a folder with a nonzero id gets a delete icon, a
            // selection highlight and an icon tap that toggles it. The id-0 folder gets neither
            // icon nor tap. Outside edit mode a tap opens the folder.
            if (isEdit && item.get_id() != 0) {
                // 编辑状态
                holderView.deleteIv.setVisibility(View.VISIBLE);
                if (selectFolderBean.contains(item)) {
                    holderView.deleteIv
                            .setImageResource(R.drawable.folder_delete_black);
                    holderView.folderRl.setBackgroundResource(R.drawable.folder_thin);
                } else {
                    holderView.deleteIv
                            .setImageResource(R.drawable.folder_delete_white);
                    holderView.folderRl.setBackgroundResource(R.drawable.folder_gray);
                }
                holderView.deleteIv.setOnClickListener(new ItemClick(position,
                        holderView));
                // The open-folder listener is cleared so a recycled row cannot still open a folder
                // while editing.
                holderView.itemParant.setOnClickListener(null);
            } else if (isEdit) {
                // 编辑状态不可以删除
                holderView.deleteIv.setVisibility(View.GONE);
                holderView.itemParant.setOnClickListener(null);
            } else {
                // 正常状态
                holderView.deleteIv.setVisibility(View.GONE);
                holderView.itemParant
                        .setOnClickListener(new ItemClick(position, holderView));
            }

            // Both branches attach the same listener, so a long press on any item toggles edit
            // mode.
            if (item.get_id() != 0) {
                holderView.itemParant.setOnLongClickListener(longClick);
            } else {
                holderView.itemParant.setOnLongClickListener(longClick);
            }
            return convertView;
        }

        /**
         * Returning true consumes the long press, so no click fires after it.
         */
        private OnLongClickListener longClick = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                doEdit(!isEdit);
                return true;
            }
        };

        /**
         * Leaving edit mode dismisses the delete popup, whose dismiss listener empties the
         * selection; the grid is then redrawn.
         */
        public void doEdit(boolean isEdit) {
            this.isEdit = isEdit;
            if (!isEdit && botomDeletePW != null) {
                botomDeletePW.dismiss();
            }
            notifyDataSetChanged();
        }

        class ItemClick implements OnClickListener {
            int position;
            HolderView holderView;

            public ItemClick(int position, HolderView holderView) {
                this.position = position;
                this.holderView = holderView;
            }

            @Override
            public void onClick(View v) {
                // The item is looked up by position when the click happens, not when the row was
                // bound.
                FolderBean item = (FolderBean) getItem(position);
                if (v.getId() == R.id.item_folder_delete_iv) {
                    // remove returns false when the item was absent, which turns this into a
                    // single-step toggle: a first tap adds the folder and a second tap removes it.
                    if (!selectFolderBean.remove(item)) {
                        selectFolderBean.add(item);
                    }
                    // Makes sure the delete popup is open once any icon is tapped. It stays open
                    // even if the selection becomes empty.
                    showBottomDeleteFolder();
                    notifyDataSetChanged();
                } else {
                    // A plain tap opens the folder, passing its name, its id and the stored
                    // bookshelf rank preference.
                    showOfflineInFolder(item.getName(), item.get_id(), PreferencesUtil.getBookselfHomeRank(act));
                }
            }
        }

        /**
         * 定义控件,优化性能
         */
        class HolderView {
            RelativeLayout itemParant;
            ImageView deleteIv;
            ImageView picIv;
            RelativeLayout folderRl;
            TextView countTv;
            TextView nameTv;
        }

    }

    /**
     * Subclasses decide where the back action leads.
     */
    public abstract void goBack();

    /**
     * Called with the text entered in the search popup.
     */
    public abstract void showSearchFragment(String content);

    /**
     * Called when a folder is tapped outside edit mode.
     */
    public abstract void showOfflineInFolder(String title, int folderId, int editState);

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume event on to the download dialog helper.
        downloadDialogUtit.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Popups are dismissed when the view goes, so they do not outlive the views they are
        // anchored to.
        hidePw();
    }

    /**
     * Dismisses and nulls both popups. Nulling lets showBottomDeleteFolder build a new one, and
     * dismissing the delete popup also clears the selection through its listener.
     */
    private void hidePw() {
        if (botomCreatePW != null) {
            botomCreatePW.dismiss();
            botomCreatePW = null;
        }
        if (botomDeletePW != null) {
            botomDeletePW.dismiss();
            botomDeletePW = null;
        }
    }
}
