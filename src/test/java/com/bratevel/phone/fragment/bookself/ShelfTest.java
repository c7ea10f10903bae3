package com.bratevel.phone.fragment.bookself;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dooland.AndroidCode;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.DownloadWatch;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.PushFActivity;
import android.support.v4.app.FragmentActivity;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private Application app;
    private DBHanlderDao db;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        db = DBHanlderDao.getNewInstance(app);
        Field f = LoadDataManager.class.getDeclaredField("Instance");
        f.setAccessible(true);
        f.set(null, null);
        FileDownManager.getInstance().onDestroy();
    }

    private void login() {
        PreferencesUtil.saveUserBean(app, LoadDataManager.getInstance(app).getUserBean("reader", DES.encryptDES("reader123")));
    }

    /** The bookshelf tab as SdkMainActivity adds it (that host cannot start while the person tab's fragments are anonymous). */
    private FragmentActivity openShelf() {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadWatch.init(main);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BaseBookSelfFragment()).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static <T extends View> T row(View shelf, int i, int id) {
        ListView lv = shelf.findViewById(R.id.fr_booksefl_lv);
        shadowOf(lv).populateItems();
        return lv.getChildAt(i).findViewById(id);
    }

    /** A shelf row as the detail page leaves it before its file address is known. */
    private OfflineMagSubBean shelve(String id, String title, long created) {
        OfflineMagSubBean b = new OfflineMagSubBean();
        b.setFileId(id);
        b.setTitle(title);
        b.setCreateDate("" + created);
        b.setPath(ConstantUtil.getMagFileNamePath(id));
        b.setPath_tuwen(ConstantUtil.getArtcleFileNamePath("tw" + id));
        b.setFileType(1);
        b.setTwRead(1);
        b.setState(-1);
        b.setState_tuwen(-1);
        db.saveOfflineMagSubBean(b);
        return b;
    }

    @Test
    public void shelfRowDownloadIsProtectedForTheDeviceAndOpensThePdfReader() throws Exception {
        login();
        OfflineMagSubBean row = shelve("m2", "环球视野", 1);
        FragmentActivity main = openShelf();
        View shelf = main.getWindow().getDecorView();
        assertEquals("环球视野", ((TextView) row(shelf, 0, R.id.item_title_tv)).getText().toString());
        row(shelf, 0, R.id.item_yb_layout).performClick();
        assertTrue(TestServer.await(() -> db.getOffmagzineById("m2").getState() == 2, 20000));
        byte[] stored = Files.readAllBytes(new File(row.getPath()).toPath());
        assertFalse(new String(stored, 0, 4).equals("%PDF"));
        AndroidCode code = AndroidCode.getInstance();
        code.op(row.getPath(), code.os("860000000000001"));
        assertEquals("%PDF", new String(Files.readAllBytes(new File(row.getPath()).toPath()), 0, 4));
        code.op(row.getPath(), code.os("860000000000001"));
        row(shelf, 0, R.id.item_yb_layout).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(row.getPath(), pdf.getStringExtra("path"));
    }
}
