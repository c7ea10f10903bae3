/*
 * Robolectric tests for the reading screens: the home list, the book home with tabs hosted through
 * LocalActivityManager, book lists, book detail, the reader, reviews, and the recommendation and
 * shelf widgets. Before each test, setUp swaps in a feature flag and clears FinalDb's static field
 * so every test opens its own database. Helpers build books from the TestServer's "reading_books"
 * data, start lists in a chosen mode, fetch tab activities by id and consume the next started
 * Intent. Cross-screen values move through statics such as NlcReaderApplication.book,
 * BookDetailActivity.mBookManagerTop and NlcReaderApplication.markStr, which tests assign before
 * building the screen.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.bratevel.phone.activity.SdkMainActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.BookManagerHistory;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.google.gson.Gson;

import net.tsz.afinal.FinalDb;
import nl.siegmann.epublib.domain.Book;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.taptwo.android.widget.GuoTushujiawidgetdemo;

import java.util.concurrent.Callable;

import server.TestServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Assigned in setUp before every test; used as the context for FinalDb and to read started
     * intents.
     */
    private Application app;

    @BeforeClass
    public static void server() {
        // Calls TestServer.get once before any test, so the server instance the screens load from
        // exists before the first activity is built.
        TestServer.get();
    }

    /** LocalActivityManager (the book home's tabs) launches through ActivityThread, whose SDK-sandbox check Robolectric cannot answer. */
    @Before
    public void setUp() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // The flag is turned off in a fake and installed as Flags.FEATURE_FLAGS before any
        // activity is built, so LocalActivityManager's launch path reads this fake value.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // Nulls FinalDb's static "instance" field, so no object kept there by an earlier test
        // carries over into this one.
        ReflectionHelpers.setStaticField(FinalDb.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    // ---------- one test a job ----------

    @Test
    public void homeTabsFollowPager() {
        // Both static home caches are cleared, so the test does not start from data an earlier
        // test left.
        MainActivity.topViewFlowInfo = null;
        MainActivity.appHomeConfigItemslist = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> rows = main.findViewById(R.id.toplist);
        // Polls for up to 20 s until the home list has its 10 rows from the TestServer.
        assertTrue(TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 20000));
        shadowOf(rows).performItemClick(1);
        // Row 1's intent is fed straight into building the book home, so the test runs with the
        // same extras a real click passes.
        BookHomeActivity home = Robolectric.buildActivity(BookHomeActivity.class, next()).setup().get();
        ViewPager vp = home.findViewById(R.id.vp1);
        GridView gv = home.findViewById(R.id.gv1);
        assertEquals("微阅书刊", text(home, R.id.title));
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        // After moving the pager to page 1, tab 1 is expected to use the tab32a background, so the
        // tab grid follows the pager.
        View tab = gv.getAdapter().getView(1, null, gv).findViewById(R.id.tvTital);
        assertEquals(R.drawable.tab32a, shadowOf(tab.getBackground()).getCreatedFromResId());
        // A click on tab cell 2 moves the pager to page 2, so the sync also works from the tabs to
        // the pager.
        gv.performItemClick(null, 2, 2);
        assertEquals(2, vp.getCurrentItem());
    }

    @Test
    public void classicBooksTab() {
        // "viewHome" is the id the book home gives its first tab activity, fetched through the
        // child helper.
        Activitybookhome1 books = child(Robolectric.buildActivity(BookHomeActivity.class).setup().get(), "viewHome");
        ListView ranking = books.findViewById(R.id.paihangList);
        GridView categories = books.findViewById(R.id.quanbufenleiList);
        AdapterView<?> gallery = books.findViewById(R.id.gallery1);
        // Waits for all three lists at once: 3 ranking rows, 4 categories and 5 gallery items.
        assertTrue(TestServer.await(() -> ranking.getCount() == 3 && categories.getCount() == 4 && gallery.getCount() == 5, 10000));
        assertEquals("红楼梦", text(ranking.getAdapter().getView(0, null, ranking), R.id.bookname));
        categories.performItemClick(null, 1, 1);
        Intent list = next();
        assertEquals("历史", list.getStringExtra("title"));
        assertEquals("2", list.getStringExtra("fenLeiId"));
        ranking.performItemClick(null, 0, 0);
        assertEquals(BookDetailActivity.class.getName(), next().getComponent().getClassName());
        // A ranking click leaves the chosen book in the static BookDetailActivity.mBookManagerTop
        // for the detail screen.
        assertEquals("红楼梦", BookDetailActivity.mBookManagerTop.title);
        ((TextView) books.findViewById(R.id.searchtext)).setText("红");
        books.findViewById(R.id.search).performClick();
        // The typed keyword is passed on as the "param" extra of the search intent.
        assertEquals("红", next().getStringExtra("param"));
    }

    @Test
    public void journalsTabOpensJournalOrMagazines() {
        ActivityBookHomeCategory journals = child(Robolectric.buildActivity(BookHomeActivity.class).setup().get(), "viewcategory");
        ListView list = journals.findViewById(R.id.ListOnLine);
        assertTrue(TestServer.await(() -> list.getCount() == 4, 10000));
        assertEquals("读览天下", text(list.getAdapter().getView(3, null, list), R.id.title));
        list.performItemClick(null, 0, 0);
        Intent page = next();
        assertEquals("国图通讯", page.getStringExtra("title"));
        // The journal page address carries the item id and a username query parameter.
        assertTrue(page.getStringExtra("url").contains("/api2/qikan/page?id=1&username="));
        list.performItemClick(null, 3, 3);
        // Item 3 goes to SdkMainActivity instead of the in-app page that item 0 opens.
        assertEquals(SdkMainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shelfShowsHistoryAndFavourites() {
        FinalDb db = FinalDb.create(app, true);
        db.save(history(1));
        db.save(history(5));
        // Two history rows and one favourite are saved before the home is built, so the shelf grid
        // shows 2 items and the favourites view shows 1.
        db.save(book(4));
        BookHomeActivity home = Robolectric.buildActivity(BookHomeActivity.class,
                new Intent(app, BookHomeActivity.class).putExtra("param", "我的书架")).setup().get();
        // The "我的书架" param opens the pager straight on page 2, the shelf tab.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp1)).getCurrentItem());
        ActivityBookHomeShell shell = child(home, "viewshell");
        GridView gv = shell.findViewById(R.id.list);
        assertEquals(2, gv.getCount());
        // This click switches the same grid from history to favourites.
        shell.findViewById(R.id.wodeshoucang).performClick();
        assertEquals("论语", text(gv.getAdapter().getView(0, null, gv), R.id.tvbookname));
        gv.performItemClick(null, 0, 0);
        assertEquals(BookDetailActivity.class.getName(), next().getComponent().getClassName());
        gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getAdapter().getView(0, null, gv), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除选定项", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained after the confirm, so work queued by the delete runs before
        // the grid and the table are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gv.getCount());
        assertTrue(db.findAll(BookManagerTop.class).isEmpty());
    }

    @Test
    public void rankingListPagesByTen() {
        Activitybookhome1 books = child(Robolectric.buildActivity(BookHomeActivity.class).setup().get(), "viewHome");
        books.findViewById(R.id.moreBookslist).performClick();
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, next()).setup().get();
        ListView lv = list.findViewById(R.id.booksList);
        assertEquals("排行榜", text(list, R.id.table_title));
        // ListView.getCount includes footer views, so 11 is 10 books plus the footer that holds
        // the more button.
        assertTrue(TestServer.await(() -> lv.getCount() == 11, 10000));
        assertEquals("1 红楼梦", text(lv.getAdapter().getView(0, null, lv), R.id.tvbookname));
        lv.getAdapter().getView(10, null, lv).findViewById(R.id.footbtn).performClick();
        // After the more click the count reaches 12 and the footer is gone, so this list offers no
        // further page.
        assertTrue(TestServer.await(() -> lv.getCount() == 12 && lv.getFooterViewsCount() == 0, 10000));
    }

    @Test
    public void detailShowsBookAndPagesReviews() {
        // The detail screen reads its book from the static field, so the field is set before the
        // build.
        BookDetailActivity.mBookManagerTop = book(1);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
        assertEquals("曹雪芹", text(detail, R.id.search_minute_book_author_text));
        assertEquals("9787020002207", text(detail, R.id.search_minute_isbn_text));
        ListView reviews = detail.findViewById(R.id.search_minute_book_review_listview);
        assertTrue(TestServer.await(() -> reviews.getCount() == 6, 10000));
        assertEquals("读红楼梦札记之1", text(reviews.getAdapter().getView(0, null, reviews), R.id.listview_douban_review_title));
        // The row at position 5 carries the more button, and clicking it loads further reviews up
        // to 11 rows.
        reviews.getAdapter().getView(5, null, reviews).findViewById(R.id.listview_button).performClick();
        assertTrue(TestServer.await(() -> reviews.getCount() == 11, 10000));
        detail.findViewById(R.id.search_minute_ordering_button).performClick();
        assertEquals(BookCoverImageActivity.class.getName(), next().getComponent().getClassName());
        // The reading button stores the current book in NlcReaderApplication.book before opening
        // the cover screen.
        assertEquals(1, NlcReaderApplication.book.id);
    }

    @Test
    public void openingBookReadsChaptersAndRecordsHistory() {
        NlcReaderApplication.book = book(1);
        Robolectric.buildActivity(BookCoverImageActivity.class).setup();
        // The first cover screen downloads the book's .ncx, and the test waits until ActivityUtil
        // reports that file as cached.
        assertTrue(TestServer.await(() -> ActivityUtil.isCacheExsit(TestServer.get().base() + "/api2/books/1.ncx"), 10000));
        // A fresh empty Book is installed before the second cover screen, so the 2
        // table-of-contents entries checked below must come from that screen filling it.
        NlcReaderApplication.opfBook = new Book();
        View cached = Robolectric.buildActivity(BookCoverImageActivity.class).setup().get().findViewById(R.id.read_book_image);
        // The cover image gets its click listener only once the contents are ready, so the test
        // polls for it before clicking.
        assertTrue(TestServer.await(cached::hasOnClickListeners, 10000));
        assertEquals(2, NlcReaderApplication.opfBook.getTableOfContents().size());
        cached.performClick();
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, next()).setup().get();
        WebView web = read.findViewById(R.id.read_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api2/books/1/c1.xhtml"));
        read.findViewById(R.id.bt_next).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api2/books/1/c2.xhtml"));
        // Reading the book stores a BookManagerHistory row under the book's id of 1.
        assertNotNull(FinalDb.create(app, true).findById(1L, BookManagerHistory.class));
        read.findViewById(R.id.bt_dir).performClick();
        BookDirActivity dir = Robolectric.buildActivity(BookDirActivity.class, next()).setup().get();
        ListView toc = dir.findViewById(R.id.book_dir_list);
        assertEquals("第二回 贾夫人仙逝扬州城", text(toc.getAdapter().getView(1, null, toc), R.id.title));
        toc.performItemClick(null, 1, 1);
        // Picking a chapter in the table of contents returns its file name as the "href" extra.
        assertEquals("c2.xhtml", next().getStringExtra("href"));
    }

    @Test
    public void reviewListAndFullReview() {
        NlcReaderApplication.book = book(1);
        DoubanReviewListActivity list = Robolectric.buildActivity(DoubanReviewListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.douban_review_listview);
        assertEquals("红楼梦书评", text(list, R.id.detail_douban_review_top_title));
        // The count is checked right after setup without polling; position 10 holds the more
        // button that adds one row.
        assertEquals(11, lv.getCount());
        lv.getAdapter().getView(10, null, lv).findViewById(R.id.listview_button).performClick();
        assertEquals(12, lv.getCount());
        lv.performItemClick(null, 1, 1);
        DetailDoubanReviewActivity detail = Robolectric.buildActivity(DetailDoubanReviewActivity.class, next()).setup().get();
        assertEquals("红楼梦书评", text(detail, R.id.detail_douban_review_top_title));
        assertEquals("评论者：阿青", text(detail, R.id.detail_douban_review_author));
        // The full review text arrives later than the screen, so it is polled for up to 10 s.
        assertTrue(TestServer.await(() -> text(detail, R.id.detail_douban_review_des).equals("第2篇书评的全文：人物众多而各有面目。"), 10000));
    }

    @Test
    public void contentsFeedAndPlaceholderScreens() {
        BookContentsActivity.book = book(1);
        BookContentsActivity contents = Robolectric.buildActivity(BookContentsActivity.class).setup().get();
        ListView lv = contents.findViewById(R.id.book_contents_listview);
        assertEquals("红楼梦", text(contents, R.id.title_book_name));
        assertTrue(TestServer.await(() -> lv.getCount() == 12, 10000));
        assertEquals("史记", text(lv.getAdapter().getView(1, null, lv), R.id.book_contents_item_name));
        // Each of the three screens is checked only for an options menu whose first item is "设置".
        for (Class<? extends Activity> c : new Class[] { BookContentsListActivity.class, BookDoubanCommentActivity.class, ExhibitionShowctivity.class }) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            Menu menu = new RoboMenu(a);
            assertTrue(a.onCreateOptionsMenu(menu));
            assertEquals("设置", menu.getItem(0).getTitle().toString());
        }
    }

    @Test
    @Config(shadows = WidgetManager.class)
    public void recommendGalleryAndShelfWidget() {
        WidgetTuShuTuiJian gallery = Robolectric.buildActivity(WidgetTuShuTuiJian.class).setup().get();
        AdapterView<?> g = gallery.findViewById(R.id.gallery1);
        assertTrue(TestServer.await(() -> g.getCount() == 5, 10000));
        g.performItemClick(null, 1, 1);
        assertEquals("史记", BookDetailActivity.mBookManagerTop.title);
        // Picking a gallery item sets the detail book and finishes the gallery; next is then
        // called to use up the intent it started.
        assertTrue(gallery.isFinishing());
        next();

        FinalDb.create(app, true).save(history(1));
        FinalDb.create(app, true).save(history(5));
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(GuoTushujiawidgetdemo.class, R.layout.guotu_shujia_widget);
        // The update broadcast is sent and the looper drained, so the provider has built its views
        // before getViewFor reads them.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, GuoTushujiawidgetdemo.class));
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.ib_scan2).getVisibility());
        widget.findViewById(R.id.ib_scan).performClick();
        Intent open = next();
        // The widget's first button opens the detail with the history row id "5" as intent data,
        // and the detail resolves it to book 5.
        assertEquals("5", open.getDataString());
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
        assertEquals("西游记", text(detail, R.id.search_minute_book_name_text));
    }

    // ---------- rules, branches and error paths ----------

    @Test
    public void keywordAndCategoryModesAndEmptyResults() {
        Activitybookhome1 books = child(Robolectric.buildActivity(BookHomeActivity.class).setup().get(), "viewHome");
        books.findViewById(R.id.search).performClick();
        assertEquals("请输入关键词", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty keyword only shows an alert and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // markStr picks the list mode: search by keyword in "param" or category by "fenLeiId"; the
        // counts come from the TestServer's data.
        assertEquals(7, listCount(list(NlcReaderApplication.booksearchList, "param", "中华书局")));
        assertEquals(5, listCount(list(NlcReaderApplication.booksAllList, "fenLeiId", "1")));
        list(NlcReaderApplication.booksearchList, "param", "没有这本书");
        // A search with no matches ends in a toast, polled for up to 10 s.
        assertTrue(TestServer.await(() -> "没有搜索到任何相匹配的信息!".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void journalPermissionNeedsLoginOfRightType() {
        ActivityBookHomeCategory journals = child(Robolectric.buildActivity(BookHomeActivity.class).setup().get(), "viewcategory");
        ListView list = journals.findViewById(R.id.ListOnLine);
        assertTrue(TestServer.await(() -> list.getCount() == 4, 10000));
        list.performItemClick(null, 1, 1);
        assertEquals("读者登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Saves a login of type "01"; after it, item 1 opens a page whose address carries the
        // reader id and password.
        ReaderActivity.saveLoginInfo(app, true, "R001", "pw", "01");
        list.performItemClick(null, 1, 1);
        assertTrue(next().getStringExtra("url").endsWith("?id=2&username=R001&password=pw"));
        // Reset so the next check cannot see the dialog from the first click.
        ShadowAlertDialog.reset();
        list.performItemClick(null, 2, 2);
        // Item 2 still asks for a login with this saved type, so type decides access and not just
        // being logged in.
        assertEquals("读者登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void shortcutToAHistoryRowSinceDeletedClosesTheDetail() {
        Intent shortcut = new Intent(app, BookDetailActivity.class).setData(android.net.Uri.parse("987654"));
        // "987654" names no history row, so the detail finishes during create.
        assertTrue(Robolectric.buildActivity(BookDetailActivity.class, shortcut).create().get().isFinishing());
    }

    @Test
    public void detailFavouriteOnceRateOnceAndReadPermission() {
        BookManagerTop b = book(9);
        BookDetailActivity.mBookManagerTop = b;
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
        detail.findViewById(R.id.search_minute_collect_button).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.search_minute_collect_button).performClick();
        // A second collect shows the "已收藏!" alert, and the table still holds a single row.
        assertEquals("已收藏!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, FinalDb.create(app, true).findAll(BookManagerTop.class).size());

        detail.findViewById(R.id.commendScore_button).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((CompoundButton) rate.findViewById(R.id.radio_score_one)).setChecked(true);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.await(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("5", text(detail, R.id.search_minute_score_text));
        detail.findViewById(R.id.commendScore_button).performClick();
        // A second rating is refused with an alert.
        assertEquals("不能重复评分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        BookDetailActivity.mBookManagerTop = book(2);
        detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
        // Reset so the login dialog checked next is the one from this click.
        ShadowAlertDialog.reset();
        detail.findViewById(R.id.search_minute_ordering_button).performClick();
        assertEquals("读者登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ReaderActivity.saveLoginInfo(app, true, "R001", "pw", "01");
        detail.findViewById(R.id.search_minute_ordering_button).performClick();
        // With a login saved, the reading button stores book 2 and opens the cover screen.
        assertEquals(2, NlcReaderApplication.book.id);
        assertEquals(BookCoverImageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void missingBookAndReviewsShowFailure() {
        NlcReaderApplication.book = book(4);
        Robolectric.buildActivity(BookCoverImageActivity.class).setup();
        // Book 4's contents cannot be fetched, so the cover screen shows a failure toast.
        assertTrue(TestServer.await(() -> "数据获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        NlcReaderApplication.book = book(6);
        DoubanReviewListActivity list = Robolectric.buildActivity(DoubanReviewListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.douban_review_listview);
        // Book 6 has no reviews, so the list holds one placeholder row.
        assertEquals(1, lv.getCount());
        assertEquals("目前还没有该书的评论", text(lv.getAdapter().getView(0, null, lv), R.id.listview_douban_review_title));
    }

    // ---------- helpers ----------

    /** Robolectric's AppWidgetManager leaves out the update by provider that the widget uses. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its widget ids and passes the views to the per-id update,
            // which keeps the views the test reads back through getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private BookListActivity list(String mode, String extra, String value) {
        // The mode is set in the static field before the build, so the activity is created under
        // it.
        NlcReaderApplication.markStr = mode;
        return Robolectric.buildActivity(BookListActivity.class, new Intent(app, BookListActivity.class).putExtra(extra, value)).setup().get();
    }

    private int listCount(BookListActivity list) {
        ListView lv = list.findViewById(R.id.booksList);
        // The await result is ignored; if the adapter never appears, the count returned is
        // whatever the list holds at timeout.
        TestServer.await(() -> lv.getAdapter() != null, 10000);
        return lv.getCount();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T child(BookHomeActivity home, String id) {
        // The unchecked cast means a wrong id or type fails only where the caller uses the result.
        return (T) home.getLocalActivityManager().getActivity(id);
    }

    private Intent next() {
        // Each call uses up one started intent and fails when none is left.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static BookManagerTop book(int id) {
        // Ids are 1-based: book(1) is element 0 of the TestServer's "reading_books" array.
        BookManagerTop b = new Gson().fromJson(TestServer.get().data("reading_books").getAsJsonArray().get(id - 1), BookManagerTop.class);
        // Both image paths are set to "/books/<id>.png", so book(5) points at "/books/5.png".
        b.thumbImage = b.coverImage = "/books/" + id + ".png";
        return b;
    }

    private static BookManagerHistory history(int id) {
        Gson gson = new Gson();
        // The book is converted through JSON, so fields with matching names carry over into the
        // history type.
        return gson.fromJson(gson.toJson(book(id)), BookManagerHistory.class);
    }
}
