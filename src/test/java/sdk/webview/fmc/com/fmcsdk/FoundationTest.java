/*
 * Tests the shared layers the rest of the SDK rests on, against the fake server and a Robolectric
 * app: how ResponseSubscriber routes success, failed-status, HTTP-error and 401 answers;
 * DBManager's reads, writes and schema upgrade on fmc.db; and PreferencesHelper's
 * one-object-per-class store. route() is the common path for the first test: each answer lands in
 * the got list, and the test waits on that list's size before it checks toasts or order.
 */
package sdk.webview.fmc.com.fmcsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.zaldalio.uniplugin.ifmmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import sdk.webview.fmc.com.fmcsdk.activity.AboutActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.DEVICE;
import sdk.webview.fmc.com.fmcsdk.db.PROJECT;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

/**
 * The rules the jobs rest on: ResponseSubscriber's routing of real server answers, DBManager on
 * fmc.db, PreferencesHelper's object store.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends TestSupport {
    /**
     * Records which subscriber callback each routed request reached, in order; the response test
     * waits on its size.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Sends a request through ResponseTransformer, bound to the view's lifecycle, into a
     * ResponseSubscriber whose callbacks only append a marker to got: "success", "status message",
     * or "error".
     */
    private <T> void route(BaseView view, Observable<T> request) {
        request.compose(new ResponseTransformer<T>(view.bind())).subscribe(new ResponseSubscriber<T>(view) {
            public void success(T result) { got.add("success"); }
            public boolean operationError(T result, String status, String message) { got.add(status + " " + message); return false; }
            public boolean error(Throwable e) { got.add("error"); return false; }
            public void onRequestAgain() { }
        });
    }

    @Test
    public void responseSubscriberRoutesEachAnswer() {
        // Opens a real session on the fake server so the first getUserInfo succeeds; the token is
        // reused for every later request.
        String token = server.data().newSession(server.data().user("zhangsan")).token, url = server.url();
        AboutActivity view = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UserApi api = ApiFactory.getFactory().create(UserApi.class);
        route(view, api.getUserInfo(url + "/uc/user/getUserInfo", "XMLHttpRequest", token));
        waitFor(() -> got.size() == 1);
        // A wrong old password makes the server answer with a failed status, so operationError
        // gets "500" and the server's message, and that message also shows as a toast.
        route(view, api.modifyPassword(url + "/uc/mobile/modifyPassword", "XMLHttpRequest", token, "wrong", "New12345"));
        waitFor(() -> got.size() == 2);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // An unknown path fails at HTTP level, so error() is called and the toast is the generic
        // network_server_error string.
        route(view, api.getUserInfo(url + "/no/such/path", "XMLHttpRequest", token));
        waitFor(() -> got.size() == 3);
        assertEquals(app.getString(R.string.network_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("success", "500 原密码错误", "error"), got);
        // 401: back to login, in standard mode only
        prefs.edit().putBoolean("standard", true).commit();
        // With an expired token the subscriber opens LoginActivity and finishes the view, and none
        // of the three callbacks runs, so got stays at 3.
        route(view, api.getUserInfo(url + "/uc/user/getUserInfo", "XMLHttpRequest", "expired"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
        assertEquals(3, got.size());
    }

    @Test
    public void dbManagerOnFmcDb() {
        DBManager db = DBManager.getDBManager(app);
        assertEquals("fmc.db", new File(db.getDB().getPath()).getName());
        // Empties the device table first, so the count of 2 and the lone remaining d3 come only
        // from the three rows inserted here.
        db.delete("device", null, null);
        for (String[] d : new String[][]{{"d1", "3001", "Pump"}, {"d2", "3001", "Fan"}, {"d3", "3002", "Lift"}}) {
            Record r = new Record("device");
            r.setValue("id", d[0]);
            r.setValue("projId", d[1]);
            r.setValue("deviceDescription", d[2]);
            db.insert(r);
        }
        assertEquals("Fan", db.getRecord("device", "id='d2'").getString("deviceDescription"));
        assertEquals(2, db.getRecords("device", "projId='3001'").size());
        // Deletes with a bound argument rather than an inline string, so both where forms are
        // covered.
        db.delete("device", "projId=?", new String[]{"3001"});
        assertNull(db.getRecord("device", "id='d1'"));
        assertEquals("d3", db.getRecords("device", null).get(0).getString("id"));
    }

    @Test
    public void dbOfVersionOneGetsEveryLaterStep() {
        // Builds a version-1 fmc.db by hand: h5_image has no timeStamp column, and only project
        // and device tables exist.
        app.deleteDatabase("fmc.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("fmc.db"), null);
        old.execSQL("create table h5_image(_id INTEGER PRIMARY KEY autoincrement, ownerId TEXT, sync TEXT not null,"
                + " ownerObject TEXT, imageUrl TEXT, isUpload TEXT, ownerType TEXT)");
        old.execSQL(PROJECT.CREATE_SQL);
        old.execSQL(DEVICE.CREATE_SQL);
        old.setVersion(1);
        old.close();
        // Opening through DBManager must upgrade from version 1, adding timeStamp to h5_image and
        // creating h5_videos and location; without each step, the insert or one of the queries
        // below would fail instead of returning.
        DBManager db = DBManager.getDBManager(app);
        Record image = new Record("h5_image");
        image.setValue("timeStamp", "1700000000000");
        db.insert(image);
        assertEquals("1700000000000", db.getRecord("h5_image", null).getString("timeStamp"));
        assertTrue(db.getRecords("h5_videos", null).isEmpty());
        assertTrue(db.getRecords("device", "projId='3001'").isEmpty());
        assertTrue(db.getRecords("location", null).isEmpty());
    }

    @Test
    public void preferencesHelperKeepsOneObjectPerClass() {
        User user = new User();
        user.setRecord(new User.Record());
        user.getRecord().setUserName("A");
        // Saves the same class twice; the second save replaces the first, so reading back gives
        // "B", not a list or the older "A".
        PreferencesHelper.saveData(user);
        user.getRecord().setUserName("B");
        PreferencesHelper.saveData(user);
        assertEquals("B", PreferencesHelper.getData(User.class).getRecord().getUserName());
        PreferencesHelper.remove(User.class);
        assertNull(PreferencesHelper.getData(User.class));
    }
}
