/*
 * Robolectric tests that drive the SDK home's bookshelf and the screens it leads to: downloads,
 * search, sorting, folders, QR scans, the PDF reader and the article reader. setUp clears shared
 * state before every test: it grants phone-state permissions, fixes the device id, opens a
 * database handle and resets the LoadDataManager and FileDownManager singletons. Helpers seed
 * shelf rows straight into the database (shelve) and open the shelf tab (openShelf). Other helpers
 * find the visible fragment and list rows (shown, row, title). Asynchronous work is awaited with
 * TestServer.await polls against a time limit in milliseconds, so assertions check both the
 * database and the on-screen item.
 */
package com.bratevel.phone.fragment.bookself;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.dooland.AndroidCode;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BrowseActivity;
import com.bratevel.phone.activity.CreateFolderActivity;
import com.bratevel.phone.activity.NewImageReadActivity;
import com.bratevel.phone.activity.NewReaderActivity;
import com.bratevel.phone.activity.PushFActivity;
import com.bratevel.phone.activity.SdkMainActivity;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;
import com.bratevel.view.mupdf.PDFViewGroup;
import com.bratevel.zxing.activity.CaptureActivity;
import com.cyrivia.nlcreader.api.ServerConfig;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * The Robolectric application, fetched again in every setUp; permissions, the telephony shadow
     * and toasts are all read through it.
     */
    private Application app;
    /**
     * Database handle that tests seed with rows and folders and then query to confirm what the UI
     * did.
     */
    private DBHanlderDao db;

    @Before
    public void setUp() throws Exception {
        // Touched first, before any manager or activity is created in this method or in the test.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so that code reading the device id through TelephonyManager
        // is allowed to.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        // Every file check below passes this same id to code.os; the PDF test later sets it to
        // null to see the reader refuse.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        db = DBHanlderDao.getNewInstance(app);
        // Clears the static Instance field by reflection, so the next getInstance(app) builds a
        // manager for this test's application instead of reusing an earlier test's.
        Field f = LoadDataManager.class.getDeclaredField("Instance");
        f.setAccessible(true);
        f.set(null, null);
        // Resets the download manager singleton as well, alongside the LoadDataManager reset
        // above.
        FileDownManager.getInstance().onDestroy();
    }

    /**
     * Saves the bean that getUserBean returns for the "reader" account into preferences. Without
     * this, a shelf download only shows please_login_sdk (see
     * downloadGateAndResumeAndAnEmptyFolderName).
     */
    private void login() {
        PreferencesUtil.saveUserBean(app, LoadDataManager.getInstance(app).getUserBean("reader", DES.encryptDES("reader123")));
    }

    /** The SDK's home as the app starts it, on its bookshelf tab. */
    private FragmentActivity openShelf() {
        // setup() takes the activity through create, start and resume before the tab is clicked.
        FragmentActivity main = Robolectric.buildActivity(SdkMainActivity.class).setup().get();
        main.findViewById(R.id.at_main_bookselftap).performClick();
        // Runs pending main-looper work so the tab's fragment is committed and visible before
        // callers look for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns null only if the fragment is missing; a missing BookselfHomeFragment fails here with
     * a NullPointerException.
     */
    private static View shelf(FragmentActivity main) {
        return shown(main, BookselfHomeFragment.class).getView();
    }

    /**
     * populateItems lays out the list's children, without which getChildAt returns null. Index i
     * counts laid-out children from the top, which equals the adapter position only while the list
     * is unscrolled.
     */
    private static <T extends View> T row(View shelf, int i, int id) {
        ListView lv = shelf.findViewById(R.id.fr_booksefl_lv);
        shadowOf(lv).populateItems();
        return lv.getChildAt(i).findViewById(id);
    }

    /** A shelf row as the detail page leaves it before its file address is known. */
    private OfflineMagSubBean shelve(String id, String title, long created) {
        // Rows are written to the database before openShelf, so the shelf reads them when its
        // fragment is created.
        OfflineMagSubBean b = new OfflineMagSubBean();
        b.setFileId(id);
        b.setTitle(title);
        b.setIssue("2014年第2期");
        // created is stored as text and drives the time sort: with m2 at 1 and m5 at 2, m5 is
        // listed first.
        b.setCreateDate("" + created);
        // Both the original file and the text version (under id prefixed with "tw") get their
        // local paths now, while the download address is left unset.
        b.setPath(ConstantUtil.getMagFileNamePath(id));
        b.setPath_tuwen(ConstantUtil.getArtcleFileNamePath("tw" + id));
        b.setFileType(1);
        b.setTwRead(1);
        // State -1 for both versions is what later assertions expect before a download; a finished
        // download shows 2.
        b.setState(-1);
        b.setState_tuwen(-1);
        db.saveOfflineMagSubBean(b);
        return b;
    }

    @Test
    public void shelfRowDownloadIsProtectedForTheDeviceAndOpensThePdfReader() throws Exception {
        login();
        // row keeps the path written by shelve, which the assertions below reopen directly.
        OfflineMagSubBean row = shelve("m2", "环球视野", 1);
        FragmentActivity main = openShelf();
        View shelf = shelf(main);
        assertEquals("环球视野", ((TextView) row(shelf, 0, R.id.item_title_tv)).getText().toString());
        // Tapping the original-version area of a row not yet downloaded starts its download.
        row(shelf, 0, R.id.item_yb_layout).performClick();
        ListView lv = shelf.findViewById(R.id.fr_booksefl_lv);
        // the row opens the reader once its own item (not only the database) knows the download is done
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2").getState() == 2
                && ((OfflineMagSubBean) lv.getAdapter().getItem(0)).getState() == 2, 20000));
        // The downloaded file must not begin with the "%PDF" header, so the shelf never stores a
        // plain PDF.
        byte[] stored = Files.readAllBytes(new File(row.getPath()).toPath());
        assertFalse(new String(stored, 0, 4).equals("%PDF"));
        AndroidCode code = AndroidCode.getInstance();
        // After this call with the device-id value, the next assertion expects the file to begin
        // with "%PDF".
        code.op(row.getPath(), code.os("860000000000001"));
        assertEquals("%PDF", new String(Files.readAllBytes(new File(row.getPath()).toPath()), 0, 4));
        // The same call is made a second time before the row is tapped again, so the reader opens
        // on the file as it stands after both calls.
        code.op(row.getPath(), code.os("860000000000001"));
        // Now that the row is in state 2, a tap opens MuPDFActivity with the row's path instead of
        // downloading.
        row(shelf, 0, R.id.item_yb_layout).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(row.getPath(), pdf.getStringExtra("path"));
    }

    /**
     * Returns the first visible fragment of the given type, or null. Callers poll this inside
     * await until a transaction shows the fragment.
     */
    private static <T> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        return null;
    }

    private static String title(View list, int i) {
        return ((TextView) row(list, i, R.id.item_title_tv)).getText().toString();
    }

    /** Searches the shelf through its search dialog; returns the results page once it lists one issue. */
    private View searchShelf(FragmentActivity main, String key) {
        // The shelf title's right icon opens the search dialog, which becomes ShadowDialog's
        // latest dialog.
        shelf(main).findViewById(R.id.title_right_iv).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.fragment_home_et_search)).setText(key);
        search.findViewById(R.id.fragment_home_iv_search_go).performClick();
        // The results fragment appears asynchronously after the go button, hence the poll.
        assertTrue(TestServer.await(() -> shown(main, SearchLocalFragment.class) != null, 5000));
        View found = shown(main, SearchLocalFragment.class).getView();
        // Waits for exactly one result, so callers must pass a key that matches exactly one issue
        // or the assertion fails after 5 seconds.
        assertTrue(TestServer.await(() -> ((ListView) found.findViewById(R.id.fr_booksefl_lv)).getCount() == 1, 5000));
        return found;
    }

    @Test
    public void shelfSortsByTimeOrNameAndSearchesItsIssues() {
        shelve("m2", "环球视野", 1);
        shelve("m5", "文学月报", 2);
        FragmentActivity main = openShelf();
        View shelf = shelf(main);
        // Default order puts the newer createDate first: m5 (2) before m2 (1).
        assertEquals("文学月报", title(shelf, 0));
        shelf(main).findViewById(R.id.title_middle_tv).performClick();
        // Choosing the view_price_tv entry of the title's popup reorders the list so 环球视野 comes
        // first.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.view_price_tv).performClick();
        assertEquals("环球视野", title(shelf, 0));
        View found = searchShelf(main, "文学");
        assertEquals("文学月报", title(found, 0));
        // The key just searched is stored and is the first entry returned by getHistorySearch(0).
        assertEquals("文学", db.getHistorySearch(0).get(0).content);
    }

    @Test
    public void magazineFoundByTheShelfSearchDownloadsFromItsRow() {
        login();
        shelve("m2", "环球视野", 1);
        FragmentActivity main = openShelf();
        View found = searchShelf(main, "环球");
        row(found, 0, R.id.item_yb_layout).performClick();
        // a magazine row asks the magazine endpoint for its file, and the download completes
        boolean done = TestServer.await(() -> db.getOffmagzineById("m2").getState() == 2, 20000);
        // The latest toast goes into the failure message, since a failed download reports itself
        // only through a toast.
        assertTrue("not downloaded; toast: " + ShadowToast.getTextOfLatestToast(), done);
    }

    @Test
    public void folderCreatedThroughCreateFolderActivityDeletedInEditModeAndTheDefaultFolderListsItsIssues() {
        shelve("m2", "环球视野", 1);
        FragmentActivity main = openShelf();
        // A long click on the left title icon opens the folder popup; a plain click on the same
        // icon starts the scanner (see scannedCodesOpenTheDetailOrAskBeforeABrowser).
        shelf(main).findViewById(R.id.title_left_iv).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        // Built from the captured intent so the form gets the same extras main sent.
        CreateFolderActivity dialog = Robolectric.buildActivity(CreateFolderActivity.class, create).setup().get();
        // The form is addressed by position: child 1 is the name field and child 2's second child
        // is the confirm button, so a layout reorder breaks these lookups.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("收藏");
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Delivering RESULT_OK back to main is what brings up FolderFragment with the new folder.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
        GridView grid = shown(main, FolderFragment.class).getView().findViewById(R.id.at_folder_gv);
        // Two cells: the default folder at position 0 and the new folder at 1.
        assertEquals(2, grid.getCount());
        assertEquals("收藏", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_folder_name_tv)).getText().toString());
        // getView is called afresh with a null convertView for each step: a long click enters edit
        // mode, then the delete icon, the popup's delete entry and the dialog's OK.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_folder_parant_rl).performLongClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_folder_delete_iv).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.view_folder_delete_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        // Deletion finishes asynchronously; the grid and the database must both drop back to the
        // default folder alone.
        assertTrue(TestServer.await(() -> grid.getCount() == 1, 5000));
        assertEquals(1, db.getFolderBeans().size());
        // Opening the default folder lists the shelved issue, whose folder shelve never set.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_folder_parant_rl).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View inFolder = shown(main, OfflineInFolerFragment.class).getView();
        assertEquals("默认", ((TextView) inFolder.findViewById(R.id.title_middle_tv)).getText().toString());
        assertEquals("环球视野", title(inFolder, 0));
    }

    @Test
    public void textVersionDownloadedFromTheDetailIsUnpackedAndReadOffline() {
        login();
        // The shelf is opened first so the SDK's main screen is running beneath the detail, as the
        // comment below describes.
        openShelf();
        // the detail as a push or a scanned code opens it over the running part
        FragmentActivity detail = Robolectric.buildActivity(PushFActivity.class, new Intent(app, PushFActivity.class).putExtra("id", "m2")).setup().get();
        View tw = detail.findViewById(R.id.view_download_tw_ll);
        // the detail's bar is on screen before the issue has loaded (a tap then does nothing): wait for the issue
        assertTrue(TestServer.await(() -> "2014年第2期".equals(((TextView) detail.findViewById(R.id.at_detail_date_tv)).getText().toString()), 10000));
        // The text-version label is visible for this issue, so the text download button applies.
        assertTrue(detail.findViewById(R.id.item_tuwen_tv).isShown());
        tw.performClick();
        // done once the detail itself knows it (its download icon goes), not only the database
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2") != null && db.getOffmagzineById("m2").getState_tuwen() == 2
                && detail.findViewById(R.id.item_twdownload_iv).getVisibility() == View.GONE, 20000));
        // The text version is unpacked into its zip directory, and index.json is the file checked
        // for.
        assertTrue(new File(ConstantUtil.getArtcleFileZipDir("twm2") + "index.json").isFile());
        // the other version stays offered: 原版 downloads on the same detail
        detail.findViewById(R.id.view_download_yb_ll).performClick();
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2").getState() == 2, 20000));
        // With the text version in state 2, the same button now opens the reader. It sends flag 3,
        // whereas the online reader tests below use flag 0.
        tw.performClick();
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(3, read.getIntExtra("flag", 0));
        NewReaderActivity reader = Robolectric.buildActivity(NewReaderActivity.class, read).setup().get();
        assertTrue(TestServer.await(() -> "环球视野：专题文章1".equals(readerTitle(reader)), 10000));
        reader.findViewById(R.id.menu_linear_jx_mulu_iv).performClick();
        ListView contents = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.jx_mulu_bookshelf_lv);
        // The contents popup lists two articles for this issue.
        assertEquals(2, contents.getCount());
        // The header image opens the image viewer, which starts on page "1/2".
        reader.findViewById(R.id.reader_content_imagview).performClick();
        Intent images = shadowOf(reader).getNextStartedActivity();
        NewImageReadActivity viewer = Robolectric.buildActivity(NewImageReadActivity.class, images).setup().get();
        assertTrue(TestServer.await(() -> "1/2".equals(((TextView) viewer.findViewById(R.id.read_img_page_tv)).getText().toString()), 5000));
        viewer.findViewById(R.id.read_img_down_iv).performClick();
        // Saving the shown image reports a toast that begins with 保存成功.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL, or "" before any load, so contains()
     * inside await never dereferences null.
     */
    private static String body(Activity reader) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) reader.findViewById(R.id.reader_content_webview)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /**
     * Returns null until the title view exists, which keeps equals-based polls false instead of
     * throwing.
     */
    static String readerTitle(Activity reader) {
        View t = reader.getWindow().getDecorView().findViewById(R.id.reader_content_textview_title);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    @Test
    public void downloadGateAndResumeAndAnEmptyFolderName() throws Exception {
        // m2 gets createDate 2, so it is row 0 and m1 is row 1 under the default time order.
        OfflineMagSubBean m2 = shelve("m2", "环球视野", 2);
        shelve("m1", "环球视野", 1);
        FragmentActivity main = openShelf();
        View shelf = shelf(main);
        // Not logged in yet, so the tap only shows please_login_sdk.
        row(shelf, 0, R.id.item_yb_layout).performClick();
        assertEquals(app.getString(R.string.please_login_sdk), ShadowToast.getTextOfLatestToast());
        login();
        row(shelf, 1, R.id.item_yb_layout).performClick();
        // For m1, the download ends in the down_error_url toast and the row stays at state -1.
        assertTrue(TestServer.await(() -> app.getString(R.string.down_error_url).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(-1, db.getOffmagzineById("m1").getState());

        // Reads m2's download address from the manager, which holds it encrypted, and decrypts it
        // with DES to fetch the file directly.
        String url = DES.decryptDES(LoadDataManager.getInstance(app).getOfflineMagBean("m2").omsbean.getUrl());
        byte[] whole = readAll(new URL(url).openStream());
        new File(m2.getPath()).getParentFile().mkdirs();
        // Leaves only the first 700 bytes on disk, which stands for an interrupted download.
        Files.write(new File(m2.getPath()).toPath(), java.util.Arrays.copyOf(whole, 700));
        // Gives the stored row its still-encrypted address; withUrl changes m2 itself.
        db.updateOfflineMagSubBean(withUrl(m2, LoadDataManager.getInstance(app).getOfflineMagBean("m2").omsbean.getUrl()), false);
        // A fresh shelf instance reads the updated row; m2 is still row 0.
        main = openShelf();
        row(shelf(main), 0, R.id.item_yb_layout).performClick();
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2").getState() == 2, 20000));
        AndroidCode code = AndroidCode.getInstance();
        code.op(m2.getPath(), code.os("860000000000001"));
        // After the op call, the finished file must match the server's full bytes, so continuing
        // from the 700-byte file still yields the whole content.
        assertTrue(java.util.Arrays.equals(whole, Files.readAllBytes(new File(m2.getPath()).toPath())));

        // Started without an intent; tapping confirm with the name left empty is rejected.
        CreateFolderActivity dialog = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        // Only the default folder exists, so nothing was created.
        assertEquals(1, db.getFolderBeans().size());
    }

    /**
     * Mutates and returns the same bean, so the caller's reference sees the address too.
     */
    private static OfflineMagSubBean withUrl(OfflineMagSubBean b, String url) {
        b.setUrl(url);
        return b;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop. It cannot return 0 here because
        // buf is never empty.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void scannedCodesOpenTheDetailOrAskBeforeABrowser() {
        FragmentActivity main = openShelf();
        shelf(main).findViewById(R.id.title_left_iv).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Result code 300 with a "result" extra stands in for a scan. An address on the
        // Qr/magazine path with id=m3 opens the detail for m3.
        shadowOf(main).receiveResult(scan, 300, new Intent().putExtra("result", ServerConfig.host("http://public.reader.example") + "/v1/Qr/magazine?id=m3"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PushFActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m3", detail.getStringExtra("id"));
        shelf(main).findViewById(R.id.title_left_iv).performClick();
        // Any other scanned address is not opened directly: a confirm dialog shows it first, and
        // OK starts BrowseActivity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 300, new Intent().putExtra("result", "http://www.nlc.cn/?a=1"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要跳转至：http://www.nlc.cn/?a=1", ((TextView) ask.findViewById(R.id.commondialog_tipmsg)).getText().toString());
        ask.findViewById(R.id.commondialog_ok).performClick();
        assertEquals(BrowseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static PDFViewGroup pages(Activity pdf) {
        ViewGroup host = pdf.findViewById(R.id.pdf_new_main_viewgroup_rl);
        // Null until the reader has added its page group to the host, so awaits poll for it.
        return host == null || host.getChildCount() == 0 ? null : (PDFViewGroup) host.getChildAt(0);
    }

    /** Logs in, stores m2's PDF as a download leaves it for this device, and gives the reader's intent. */
    private Intent storedPdf() throws Exception {
        login();
        String path = ConstantUtil.getMagFileNamePath("m2");
        new File(path).getParentFile().mkdirs();
        // Fetches m2's PDF in plain form from its decrypted address and writes it where a download
        // would.
        Files.write(new File(path).toPath(), readAll(new URL(DES.decryptDES(LoadDataManager.getInstance(app).getOfflineMagBean("m2").omsbean.getUrl())).openStream()));
        AndroidCode code = AndroidCode.getInstance();
        // The file is then put through optp with gs and the device-id value, so the reader
        // receives the same form a shelf download leaves.
        code.optp(path, code.gs(), code.os("860000000000001"));
        // url is empty because the file is already local.
        return new Intent(app, MuPDFActivity.class).putExtra("magId", "m2").putExtra("title", "环球视野").putExtra("path", path).putExtra("url", "");
    }

    @Test
    public void pdfReaderChecksTheDeviceTurnsPagesAndKeepsTheLastOne() throws Exception {
        Intent open = storedPdf();
        String path = open.getStringExtra("path");
        MuPDFActivity pdf = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertTrue(TestServer.await(() -> pages(pdf) != null, 10000));
        assertEquals("环球视野", ((TextView) pdf.findViewById(R.id.pdf_new_main_title_tv)).getText().toString());
        AdapterView<?> strip = (AdapterView<?>) ((ViewGroup) pdf.findViewById(R.id.pdf_new_main_bottom_rl)).getChildAt(0);
        // The bottom strip's adapter holds five entries.
        assertEquals(5, strip.getAdapter().getCount());
        // Tapping entry 3 moves the page group to screen 3 in portrait.
        strip.performItemClick(null, 3, 3);
        assertEquals(3, pages(pdf).getMCurScreen());
        pdf.findViewById(R.id.pdf_new_main_back_iv).performClick();
        assertTrue(pdf.isFinishing());
        // After the reader closes, the file on disk no longer starts with "%PDF".
        assertFalse("%PDF".equals(new String(Files.readAllBytes(new File(path).toPath()), 0, 4)));
        MuPDFActivity again = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        // A second reader on the same intent returns to screen 3, the last one shown.
        assertTrue(TestServer.await(() -> pages(again) != null && pages(again).getMCurScreen() == 3, 10000));
        again.finish();

        // With no device id the reader closes itself and shows the toast asserted below.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        MuPDFActivity refused = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertTrue(TestServer.await(() -> refused.isFinishing(), 10000));
        assertEquals("读取不到机器码，无法解密数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfReaderTurnedToLandscapeKeepsTheSamePages() throws Exception {
        Intent open = storedPdf();
        ActivityController<MuPDFActivity> controller = Robolectric.buildActivity(MuPDFActivity.class, open).setup();
        MuPDFActivity pdf = controller.get();
        assertTrue(TestServer.await(() -> pages(pdf) != null, 10000));
        AdapterView<?> strip = (AdapterView<?>) ((ViewGroup) pdf.findViewById(R.id.pdf_new_main_bottom_rl)).getChildAt(0);
        strip.performItemClick(null, 3, 3);
        assertEquals(3, pages(pdf).getMCurScreen());
        // Switching to landscape and passing the new configuration keeps the same activity
        // instance, so pdf and its page group are read again afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        // The 300 ms idle lets delayed re-layout run before the screen index is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // two pages a screen: page 3 (from 0) is on screen 2, which shows pages 3 and 4
        assertEquals(2, pages(pdf).getMCurScreen());
    }

    @Test
    public void articlesReadOnlineWithHeaderImageAndAFontSizeFromTheMorePanel() {
        ListItemSubBean a1 = new ListItemSubBean(), a2 = new ListItemSubBean();
        a1.aid = a1.articleId = "a1";
        a1.title = "环球视野：专题文章1";
        a2.aid = a2.articleId = "a2";
        // The reader takes its articles from this static list, so it is set before the activity is
        // built; index 0 selects a1.
        ProvideData.ibLists = java.util.Arrays.asList(a1, a2);
        NewReaderActivity reader = Robolectric.buildActivity(NewReaderActivity.class,
                new Intent(app, NewReaderActivity.class).putExtra("index", 0).putExtra("flag", 0)).setup().get();
        // The body comes from the test server, so the test waits for a known paragraph.
        assertTrue(TestServer.await(() -> body(reader).contains("环球视野2014年第3期刊载的正文第一段"), 10000));
        assertEquals("环球视野：专题文章1", readerTitle(reader));
        assertTrue(reader.findViewById(R.id.reader_content_imagview).isShown());
        // The fifth menu item opens the more panel; its large-font entry stores 20 as the font
        // size.
        reader.findViewById(R.id.menu_linear_five_rl).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pw_font_big_tv).performClick();
        assertEquals(20, PreferencesUtil.getFontSize(app));
    }

    @Test
    public void articleReaderRecreatedOnRotationStillTurnsToTheNextArticle() {
        ListItemSubBean a1 = new ListItemSubBean(), a2 = new ListItemSubBean();
        a1.aid = a1.articleId = "a1";
        a2.aid = a2.articleId = "a2";
        a2.title = "环球视野：专题文章2";
        // a2 needs a title because the second page's title is asserted below.
        ProvideData.ibLists = java.util.Arrays.asList(a1, a2);
        ActivityController<NewReaderActivity> controller = Robolectric.buildActivity(NewReaderActivity.class,
                new Intent(app, NewReaderActivity.class).putExtra("index", 0).putExtra("flag", 0)).setup();
        assertTrue(TestServer.await(() -> body(controller.get()).contains("环球视野2014年第3期刊载的正文第一段"), 10000));
        // After recreate, controller.get() returns the new activity, which must load article 1
        // again from the same intent.
        controller.recreate();
        NewReaderActivity reader = controller.get();
        assertTrue(TestServer.await(() -> body(reader).contains("环球视野2014年第3期刊载的正文第一段"), 10000));
        ViewPager pager = reader.findViewById(R.id.at_new_reader_viewpager);
        pager.setCurrentItem(1);
        // the second page shows its own article with its body
        assertTrue(TestServer.await(() -> java.util.stream.IntStream.range(0, pager.getChildCount()).mapToObj(pager::getChildAt).anyMatch(p ->
                "环球视野：专题文章2".equals(((TextView) p.findViewById(R.id.reader_content_textview_title)).getText().toString())
                && shadowOf((WebView) p.findViewById(R.id.reader_content_webview)).getLastLoadDataWithBaseURL() != null
                && shadowOf((WebView) p.findViewById(R.id.reader_content_webview)).getLastLoadDataWithBaseURL().data.contains("正文第一段")), 10000));
    }

    @Test
    public void articleReaderClosesOnADoubleTap() {
        ListItemSubBean a1 = new ListItemSubBean();
        a1.aid = a1.articleId = "a1";
        ProvideData.ibLists = java.util.Arrays.asList(a1);
        NewReaderActivity reader = Robolectric.buildActivity(NewReaderActivity.class,
                new Intent(app, NewReaderActivity.class).putExtra("index", 0).putExtra("flag", 0)).setup().get();
        assertTrue(TestServer.await(() -> body(reader).contains("正文第一段"), 10000));
        View page = reader.findViewById(R.id.reader_content_linearlayout);
        // The touches land at the centre of the content view.
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            // i/2*150 gives down times t, t, t+150, t+150, and i*75 gives event times t, t+75,
            // t+150, t+225. That makes two taps 150 ms apart, each released 75 ms after its press.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t + i / 2 * 150, t + i * 75, actions[i % 2], x, y, 0));
        }
        assertTrue(reader.isFinishing());
    }

    @Test
    public void editModeMovesIntoAFolderAndDeletesAndTheQueueListsUnfinishedIssues() {
        FolderBean folder = new FolderBean();
        folder.setName("收藏");
        // Saved before the shelf opens, so the folder picker lists the default folder at 0 and 收藏
        // at 1.
        db.saveFolderBean(folder);
        shelve("m2", "环球视野", 1);
        FragmentActivity main = openShelf();
        // The queue dialog lists unfinished issues as "title issue"; the single row at state -1 is
        // the only entry.
        shelf(main).findViewById(R.id.title_download_iv).performClick();
        ListView queue = ShadowDialog.getLatestDialog().findViewById(R.id.view_lv);
        assertEquals(1, queue.getCount());
        assertEquals("环球视野 2014年第2期", ((TextView) queue.getAdapter().getView(0, null, queue).findViewById(R.id.list_offline_item_title_tv)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Edit mode, then select-all, brings up the popup with move and delete.
        shelf(main).findViewById(R.id.fr_bookself_bianji_tv).performClick();
        ((CheckBox) shelf(main).findViewById(R.id.fr_bookself_checkall_cb)).setChecked(true);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.move_iv).performClick();
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.view_lv);
        // Picks position 1 (收藏); the move finishes asynchronously with the move_success toast.
        folders.getAdapter().getView(1, null, folders).performClick();
        assertTrue(TestServer.await(() -> app.getString(R.string.move_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The second folder in the database is 收藏, and m2 must now be listed under its id.
        int id = db.getFolderBeans().get(1).get_id();
        assertEquals("m2", db.getOffmagzineLists(id, 1).get(0).getFileId());

        ((CheckBox) shelf(main).findViewById(R.id.fr_bookself_checkall_cb)).setChecked(true);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        // Deleting after confirmation removes the row from the database and empties the shelf
        // list.
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2") == null, 5000));
        assertEquals(0, ((ListView) shelf(main).findViewById(R.id.fr_booksefl_lv)).getCount());
    }
}
