/*
 * Opens a document with MuPDFCore and shows it one or two pages per screen, depending on
 * orientation, with a horizontal thumbnail strip. onCreate opens the file on a thread-pool thread
 * and posts back to the main thread. There initdata checks getUdid and the page count, sets the
 * pages per screen and builds the shared LoadPreviewBmp, and initviews builds the page group and
 * the strip that both use it. openPage is the shared target screen; every message sent to
 * myHandler reopens it, which is how startup, outline results and rotation jump to a page. Saved
 * pages are in single-page units and are halved or doubled when two pages share a screen.
 */
package com.bratevel.reader.mupdf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dooland.AndroidCode;
import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.LinkInfoExternal;
import com.artifex.mupdfdemo.LinkInfoInternal;
import com.artifex.mupdfdemo.LinkInfoRemote;
import com.artifex.mupdfdemo.LinkInfoVisitor;
import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.handler.mupdf.ILoadBitmap;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFPVPageBean;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.view.mupdf.MyImageView;
import com.bratevel.view.mupdf.OutlineActivityData;
import com.bratevel.view.mupdf.PDFPreferencesData;
import com.bratevel.view.mupdf.PDFPreviewPagerAdapter;
import com.bratevel.view.mupdf.PDFViewGroup;
import com.bratevel.view.mupdf.TwoWayView;

/**
 * 阅读书籍类
 */
public class MuPDFActivity extends Activity {
    /**
     * Placeholder image shown until the page group calls hideEmpty.
     */
    private MyImageView emptyIv;
    private String title;
    private String magId;
    private String filePath;
    private LoadPreviewBmp lbmp;
    private String url;
    private View menuView;
    private TextView titleTv;
    private ImageView backIv;
    private PDFViewGroup viewgroup;
    /**
     * Target screen index, counted in screens rather than pages when two pages share a screen;
     * myHandler opens it.
     */
    private int openPage;
    /**
     * Assigned on the worker thread in openFile and getMuPDFCore, and read on the main thread only
     * after the post from onCreate.
     */
    private MuPDFCore core;
    private TwoWayView previewgroup;
    private boolean isMenuShow = false;
    private PDFPreviewPagerAdapter previewAdapter;
    /**
     * Last orientation read from the resources; it decides whether core shows 2 pages (landscape)
     * or 1.
     */
    private int mOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // Start time of the session, read again in onDestroy.
        startTime = System.currentTimeMillis();
        filePath = it.getExtras().getString("path");
        magId = it.getExtras().getString("magId");
        title = it.getExtras().getString("title");
        this.url = it.getExtras().getString("url");
        setContentView(R.layout.bratevel_pdf_new_main);
        // Opening may call decodeFile and construct MuPDFCore, so it runs off the main thread; all
        // view work is posted back through myHandler.
        ThreadPoolExecutorUtil.doTask(new Runnable() {

            @Override
            public void run() {
                core = openFile(filePath);
                myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initdata();
                        // initdata has already shown a toast and left for the shelf when core is
                        // null, so views are built only for an opened file.
                        if (core != null) { //解析文件完成后，开始显示控件
                            initviews();
                            if (lbmp != null) {
                                PDFPVPageBean pb = lbmp.getBitmapByIndex(openPage, true);
                                Bitmap bmp = null;
                                if (pb != null) {
                                    // In landscape a screen holds two pages, so both halves are
                                    // joined into one placeholder bitmap; if either half is
                                    // missing, whichever half exists is used.
                                    if (pb.isIslandscape() && pb.getLeftBh() != null && pb.getRightBh() != null) {
                                        bmp = BitmapLoadUtil.getBitmap(pb.getLeftBh(), pb.getRightBh());
                                    } else {
                                        bmp = pb.getLeftBh();
                                        if (bmp == null) {
                                            bmp = pb.getRightBh();
                                        }
                                    }
                                } else {
                                    // With no cached preview bean, the placeholder falls back to
                                    // the image at url, when one was passed.
                                    if (!TextUtils.isEmpty(url)) {
                                        bmp = BitmapLoadUtil.getBitmap(getApplicationContext(), url, null);
                                    }
                                }
                                emptyIv.setBitmap(bmp, 0);
                                // The placeholder bitmap has been handed to emptyIv, so the
                                // loader's memory cache is cleared here.
                                BitmapLoadUtil.clearMemoryCache();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Request codes matched in onActivityResult.
     */
    private static final int START_BILLING_ACTIVITY = 100;
    private static final int START_OUTLINE_ACTIVITY = 101;

    //初始化原始数据
    private void initdata() {
        if (CommonBaseUtil.getUdid(this) == null) {
            ToastUtil.show(this, "读取不到机器码，无法解密数据！");
            // Runs before initviews, so viewgroup is still null and getCurrPage reports 0.
            gotoBookShelf();
            return;
        }
        if (core == null || core.countPages() == 0) {
            ToastUtil.show(this, "文件无法打开，删除后重新下载！");
            gotoBookShelf();
            return;
        }
        mOrientation = this.getResources().getConfiguration().orientation;
        // Must run before the saved page is read below, because the halving depends on the
        // display-page count.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横是2页
            core.setDisplayPages(2);
        } else {
            core.setDisplayPages(1);
        }
        int size = getResources().getDimensionPixelSize(R.dimen.page_preview_size);
        // The callbacks may arrive off the main thread; getPreviewPoint reposts through myHandler
        // before touching the adapter.
        lbmp = new LoadPreviewBmp(core, new ILoadBitmap() {

            @Override
            public void notificationLoadComplete(int position, PDFPVPageBean pb, Object obj) {
                int frist = previewgroup.getFirstVisiblePosition();
                int last = previewgroup.getLastVisiblePosition();
                // Only visible thumbnails with a loaded result are refreshed; the page group is
                // told about every load.
                if (obj != null && checkValid(position, frist, last)) {
                    previewAdapter.notificationLoadComplete(position, pb, obj);
                }
                viewgroup.notificationLoadComplete(position, pb);
            }

            @Override
            public void getPreviewPoint(final Point point) {
                myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        previewAdapter.getPreviewPoint(point);
                    }
                });
            }
        }, size);
        // The saved page is a single-page index; in two-page mode it becomes a screen index, e.g.
        // saved page 7 gives screen 3.
        int page = PDFPreferencesData.getPageByMId(this.getApplicationContext(), magId);
        if (core.getDisplayPages() == 2) {
            page /= 2;
        }
        openPage = page;
        // Clears the flag so that finish calls decodeFile again on exit.
        PDFPreferencesData.setDecodeById(this, magId, false);
    }

    /**
     * 判断显示的view是否在显示区域
     *
     * @param pos:当前要获取文件的item
     * @param frist：list的显示区域的第一个
     * @param last：list的显示区域的最后一个
     * @return 是否在显示区域内
     */
    private boolean checkValid(int pos, int frist, int last) {
        // Both bounds are inclusive, so the first and last visible items count as visible.
        return pos >= frist && pos <= last;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //初始化控件
    private void initviews() {
        emptyIv = (MyImageView) this.findViewById(R.id.pdf_new_empty_iv);
        menuView = this.findViewById(R.id.pdf_new_main_menu_rl);
        RelativeLayout viewgroupRl = (RelativeLayout) this.findViewById(R.id.pdf_new_main_viewgroup_rl);
        RelativeLayout previewgroupRl = (RelativeLayout) this.findViewById(R.id.pdf_new_main_bottom_rl);
        // The page group reports back through these overrides: it hides the placeholder, asks for
        // thumbnails, and toggles the menu.
        viewgroup = new PDFViewGroup(this) {

            @Override
            public void hideEmpty() {
                emptyIv.setVisibility(View.GONE);
            }

            @Override
            public void loadPreviewBmp(int position) {
                previewAdapter.loadPreview(position);
            }

            @Override
            public void showPage(int page) {
                hideMenu();
            }

            @Override
            public void showOrHideMenu() {
                if (isMenuShow()) {
                    hideMenu();
                } else {
                    showMenu();
                    // When the menu opens, the strip is marked and centred on the screen being
                    // read.
                    setCurrentlyViewedPreview(getCurrPage());
                }
            }

            @Override
            public void getLinkInfo(LinkInfo linkInfo) {
                linkInfo.acceptVisitor(new LinkInfoVisitor() {

                    @Override
                    public void visitRemote(LinkInfoRemote li) {
                    }

                    @Override
                    public void visitInternal(LinkInfoInternal li) {
                    }

                    @Override
                    public void visitExternal(LinkInfoExternal li) {
                    }
                });
            }
        };
        // The page group and the thumbnail adapter share the same core and loader, so a load
        // finished for one is reported to both through the callback above.
        viewgroup.setMuPDFCore(core, lbmp);
        viewgroupRl.addView(viewgroup);
        previewgroup = new TwoWayView(this);
        previewgroup.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        previewAdapter = new PDFPreviewPagerAdapter(this, core, lbmp, previewgroup);
        previewgroup.setAdapter(previewAdapter);
        previewgroupRl.addView(previewgroup);
        previewgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the thumbnail already being viewed does nothing; any other tap opens
                // that screen and recentres the strip.
                if (previewAdapter.getCurrentlyViewing() != position) {//判断如果等于当前页不打开
                    viewgroup.openPage(position);
                    setCurrentlyViewedPreview(position);
                }
            }
        });
        titleTv = (TextView) this.findViewById(R.id.pdf_new_main_title_tv);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        backIv = (ImageView) this.findViewById(R.id.pdf_new_main_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoBookShelf();
            }
        });
        // The menu starts hidden, and the empty message then opens openPage as computed in
        // initdata.
        hideMenu();
        myHandler.sendEmptyMessage(0);
    }

    //显示菜单
    private void showMenu() {
        this.isMenuShow = true;
        this.menuView.setVisibility(View.VISIBLE);
    }

    //隐藏菜单
    private void hideMenu() {
        this.isMenuShow = false;
        this.menuView.setVisibility(View.GONE);
    }

    public boolean isMenuShow() {
        return this.isMenuShow;
    }

    // 设置当前预览的位置position
    private void setCurrentlyViewedPreview(int position) {
        this.previewAdapter.setCurrentlyViewing(position);
        centerPreviewAtPosition(position);
    }

    private void centerPreviewAtPosition(final int position) {
        // Until the strip has laid out a child there is no width to centre with, so it hides
        // itself and retries every 300 ms until a child exists.
        if (previewgroup.getChildCount() > 0) {
            View child = previewgroup.getChildAt(0);
            int childMeasuredWidth = child.getMeasuredWidth();
            if (childMeasuredWidth > 0) {
                if (core.getDisplayPages() == 2) {
                    // The item's left edge goes one child width left of centre, so a span two
                    // children wide is centred; e.g. a strip 1080 wide with 120-wide children
                    // gives offset 420, versus 480 in single-page mode.
                    previewgroup.setSelectionFromOffset(position, previewgroup.getWidth() / 2 - childMeasuredWidth);
                } else {
                    previewgroup.setSelectionFromOffset(position, previewgroup.getWidth() / 2 - childMeasuredWidth / 2);
                }
            }
        } else {
            previewgroup.setVisibility(View.INVISIBLE);
            previewgroup.postDelayed(new Runnable() {

                @Override
                public void run() {
                    previewgroup.setVisibility(View.VISIBLE);
                    centerPreviewAtPosition(position);
                }
            }, 300);
        }
    }

    /**
     * Called after the display-page count has already changed, so the 2 branch means single pages
     * became spreads: page 3 or 4 gives screen 2. The other branch turns screen n into page 2n,
     * capped at the last page, e.g. screen 2 gives page 4.
     */
    private void getOpenPage(int page) {
        int mcurr = page;
        if (core.getDisplayPages() == 2) {//判断横竖屏，如果两页时候
            openPage = mcurr % 2 == 0 ? mcurr / 2 : (mcurr + 1) / 2;
        } else {
            openPage = Math.min(mcurr * 2, core.countPages() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from billing closes the reader.
        if (requestCode == START_BILLING_ACTIVITY && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == START_OUTLINE_ACTIVITY && resultCode >= 0) {
            // The result code is taken as a page number; in two-page mode it maps to a screen,
            // e.g. 5 gives (5+1)/2 = 3, opened after 500 ms.
            openPage = core.getDisplayPages() == 2 ? (resultCode + 1) / 2 : resultCode;
            myHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Created on the main thread with the activity, so posts from worker threads run on the UI
     * thread; the message contents are ignored and every message opens openPage.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewgroup.openPage(openPage);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (core != null) {
            // Kept to tell whether rotation changed the pages per screen; when it did not, the
            // current screen index is reused as is.
            int oldPages = core.getDisplayPages();
            mOrientation = this.getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横是2页
                core.setDisplayPages(2);
            } else {
                core.setDisplayPages(1);
            }
            hideMenu();
            // The current screen index is converted to the new display-page count and reopened
            // after a short delay, once the display-page count has changed.
            openPage = getCurrPage();
            if (core.getDisplayPages() != oldPages) {
                getOpenPage(openPage);
            }
            myHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * 解密文件调用的方法
     */
    public void decodeFile(final String filePath) {
        // Returns without effect when getUdid gives null; otherwise the value from os is passed
        // with the file path to op, and only op's result is logged.
        AndroidCode andrCode = AndroidCode.getInstance();
        String macinfo = CommonBaseUtil.getUdid(getApplicationContext());
        if (macinfo == null) {
            return;
        }
        macinfo = andrCode.os(macinfo);//调用SDK对机器码进行加密
        //调用SDK对文件进行解密，参数：进行解密文件的路径，加密后的机器码
        long flag = andrCode.op(filePath, macinfo);
        Log.e("mg", "flag  : " + flag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;

        switch (keyCode) {
            // Back is consumed so that the page and progress are saved before closing, instead of
            // the default finish.
            case KeyEvent.KEYCODE_BACK:
                gotoBookShelf();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    public void gotoBookShelf() {
        if (core != null && core.countPages() > 0) {
            int page = getCurrPage();
            // The screen index is turned back into a single-page index, so initdata can halve it
            // on the next open.
            if (core.getDisplayPages() == 2) {
                page = page * 2;
            }
            // Clamped to a valid page; progress is page*100/count, e.g. screen 10 in two-page mode
            // of 50 pages gives page 20 and 40.
            page = Math.max(0, Math.min(core.countPages() - 1, page));
            PDFPreferencesData.savePageByMId(this, magId, page);
            int currentProgress = (page) * 100 / core.countPages();
            PDFPreferencesData.saveCurrentProgress(this, magId, currentProgress);
        }
        finish();
        this.overridePendingTransition(R.anim.fade_no, R.anim.right_out_anim);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        if (core != null && core.countPages() > 0) {
            // One-based current screen clamped to the page count; e.g. screen 9 of 10 pages gives
            // 10*100/10 = 100 for the database.
            int page = getCurrPage() + 1;
            int currentProgress = Math.max(0, Math.min(core.countPages(), page)) * 100 / core.countPages();
            DBHanlderDao dbDao = DBHanlderDao.getInstance(this);
            dbDao.updateReadProgressTime(magId, currentProgress);
        }
        // decodeFile runs on exit only while the flag is false, then the flag is set so openFile
        // calls decodeFile first next time.
        if (!PDFPreferencesData.getDecodeById(this, magId)) {
            decodeFile(filePath);
            PDFPreferencesData.setDecodeById(this, magId, true);
        }
        super.finish();
    }

    private long startTime;

    @Override
    public void onDestroy() {
        super.onDestroy();
        long currentTime = System.currentTimeMillis();
        long duration = (currentTime - startTime) / 1000;
    }

    private int getCurrPage() {
        // Falls back to 0 before initviews has created the page group.
        return viewgroup != null ? viewgroup.getMCurScreen() : 0;
    }

    private MuPDFCore openFile(String path) {
        // The flag is true when the last session's finish ran decodeFile, and decodeFile is called
        // once more before opening.
        boolean decode = PDFPreferencesData.getDecodeById(this, magId);
        if (decode) {
            decodeFile(filePath);//解密文件
        }
        core = getMuPDFCore(path);
        // A failed open gets one retry after calling decodeFile; if that fails too, null is
        // returned and initdata leaves for the shelf.
        if (core == null) {
            decodeFile(filePath);//解密文件
            core = getMuPDFCore(path);
        }
        Log.e("mg", "core: " + core);
        return core;
    }

    // 打开失败时返回null
    private MuPDFCore getMuPDFCore(String path) {
        // The field is set only on success and the local is returned, so a constructor exception
        // yields null; the saved outline data is cleared for each newly opened file.
        MuPDFCore core = null;
        try {
            this.core = new MuPDFCore(path);
            OutlineActivityData.set(null);
            core = this.core;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return core;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks only log; nothing is freed here.
        Log.e("mg", "onLowMemory --->warn.....");
    }

    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e("mg", "onTrimMemory --->warn.....");
    }
}
