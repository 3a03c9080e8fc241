/*
 * Checks MainActivity as the user lands on it. It covers the daily sign-in and its points, which
 * bottom tab opens first, the two-press back exit, and the resume button, which reopens a player
 * from the "bofangjilu" preferences record. Helpers write app state directly before the activity
 * is built: goodsInfo rows through MySQL, the record in the form the players write, and the uid
 * from "userInfo". The tab checked or the intent started is asserted right after. A record of type
 * 1 reopens RepeatActivity and type 2 reopens PlayerActivity. The point-read record comes from
 * pausing a real PointReadItemActivity.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.PointReadItemActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.fragment.Fragment_Find;
import pep.com.pepep.fragment.Fragment_Mall;
import pep.com.pepep.fragment.Fragment_MyInfo;
import pep.com.pepep.fragment.Fragment_Studay;
import pep.com.pepep.sqlite.MySQL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    /** First sign-in of the day, an empty library opens the mall, the tabs switch fragments. */
    @Test
    public void signsInAndSwitchesTabs() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The points after the first sign-in. The second test finds the same number, showing that
        // a repeat sign-in adds nothing.
        assertEquals(105, server.userState("13800000000").get("points"));
        assertEquals(R.id.rb_mall, tabs(main).getCheckedRadioButtonId());
        assertTrue(shown(main) instanceof Fragment_Mall);
        main.findViewById(R.id.rb_found).performClick();
        assertTrue(shown(main) instanceof Fragment_Find);
        main.findViewById(R.id.rb_my).performClick();
        assertTrue(shown(main) instanceof Fragment_MyInfo);
        main.findViewById(R.id.rb_video).performClick();
        assertTrue(shown(main) instanceof Fragment_Studay);
    }

    /** The local library decides the first tab, for this user only; UsedFragment's "id"="1" asks for the mall. */
    @Test
    public void libraryChoosesTheFirstTab() {
        loginAs("13800000000");
        // This row belongs to another uid, "999", so it is ignored and the mall stays first.
        library("999", "1001", 0, "2", "/x/SKU1001.zip");
        assertEquals(R.id.rb_mall, tabs(Robolectric.buildActivity(MainActivity.class).setup().get()).getCheckedRadioButtonId());
        // A row for this user, even with status "0" (bought but not fetched), makes the study tab
        // first.
        library(uid(), "1001", 0, "0", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.rb_video, tabs(main).getCheckedRadioButtonId());
        assertTrue(shown(main) instanceof Fragment_Studay);
        // The "id" extra "1" brings back the mall even though the library now has a row.
        Intent used = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "1");
        assertEquals(R.id.rb_mall, tabs(Robolectric.buildActivity(MainActivity.class, used).setup().get()).getCheckedRadioButtonId());
    }

    /** A sign-in already made today shows nothing; back asks once more before leaving. */
    @Test
    public void secondSignInIsQuietAndBackTwiceExits() {
        loginAs("13800000000");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first activity has signed in. Resetting the toast lets the second activity be
        // checked for silence.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The goods total shows "共有…" once the library has been counted. settle then waits out any
        // remaining server answers before the toast is checked.
        waitFor(() -> ((TextView) main.findViewById(R.id.goods_total)).getText().toString().startsWith("共有"));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(105, server.userState("13800000000").get("points"));

        // The first back press is consumed (true) and only shows the hint.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything else, including restoring the old manager in finally.
        // checkExit turns System.exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Reached only if the second back press did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Without a playback record the resume button says so. */
    @Test
    public void resumeWithoutRecord() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // permission requests
        main.findViewById(R.id.main_huifu).performClick();
        assertEquals("暂无播放记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The point-read screen opened from the study tab leaves a record; resume reopens the same package. */
    @Test
    public void resumeReopensThePointReadPackage() {
        loginAs("13800000000");
        // The row's path is the zip under external storage, with status "2", so the study tab
        // shows it as a tile.
        library(uid(), "1001", 0, "2", Environment.getExternalStorageDirectory() + "/.sys_android/SKU1001.zip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridview_point);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent fromTile = shadowOf(main).getNextStartedActivity();
        assertEquals(PointReadItemActivity.class.getName(), fromTile.getComponent().getClassName());
        // The screen is set up and then paused, and pausing writes the playback record that resume
        // reads.
        Robolectric.buildActivity(PointReadItemActivity.class, fromTile).setup().pause();

        main.findViewById(R.id.main_huifu).performClick();
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(PointReadItemActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("恢复播放", resume.getStringExtra("跳转"));
        assertEquals("SKU1001", resume.getStringExtra("sku"));
        PointReadItemActivity again = Robolectric.buildActivity(PointReadItemActivity.class, resume).setup().get();
        // The package is opened from its unpacked folder, which is the zip path without ".zip", at
        // html/1.html.
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/.sys_android/SKU1001/html/1.html",
                shadowOf((android.webkit.WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Repeat and video records reopen their players with what those read; the licence refusal shows. */
    @Test
    public void resumeReopensRepeatAndVideoPlayers() throws Exception {
        loginAs("13800000000");
        // The refusal text is taken first so it can be compared with what each player shows.
        String refusal = refusal();
        File dir = new File(Environment.getExternalStorageDirectory(), ".sys_android/SKU1002");
        dir.mkdirs();
        // A minimal contents file with one lesson, so the repeat player has something to read.
        Files.write(new File(dir, "pepep_contents.xml").toPath(), ("<contents id=\"0\" name=\"语文三上\">"
                + "<content id=\"1\" name=\"第一课\" file=\"1.m4a\"/></contents>").getBytes("UTF-8"));
        record(1, dir.getPath(), "SKU1002", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_huifu).performClick();
        Intent repeat = shadowOf(main).getNextStartedActivity();
        assertEquals(RepeatActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals(dir.getPath(), repeat.getStringExtra("path"));
        // 4000 ms is the position the record stored.
        assertEquals(4000L, repeat.getLongExtra("time", 0));
        Robolectric.buildActivity(RepeatActivity.class, repeat).setup();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());

        // This overwrites the same record with a video entry.
        record(2, "/x/SKU1006.mp4", "SKU1006", "1006");
        main.findViewById(R.id.main_huifu).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("SKU1006", video.getStringExtra("studySku"));
        // Resetting ensures the toast checked is the one PlayerActivity shows, not the repeat
        // player's.
        ShadowToast.reset();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, video).setup().get();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((TextView) player.findViewById(R.id.video_tv_name)).length() > 0);
        assertEquals("同步微课#英语 三年级 上册#视频版", ((TextView) player.findViewById(R.id.video_tv_name)).getText().toString());
    }

    /** The record as the players write it in onPause. */
    private static void record(int type, String path, String sku, String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("bofangjilu", Context.MODE_PRIVATE).edit()
                .putInt("type", type).putLong("time", 4000L).putString("path", path).putString("sku", sku).putString("id", id).commit();
    }

    /** The players' own message when the app has no validated licence. */
    private static String refusal() {
        try {
            // Building the player with no validated licence throws, and its message is the refusal
            // the players show.
            new com.fi.peps.util.EncryptedPlayer(RuntimeEnvironment.getApplication(), "/x", "SKU");
        } catch (Exception e) {
            return e.getMessage();
        }
        // Reaching this line means the constructor did not throw.
        throw new AssertionError("licence accepted");
    }

    static String uid() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("identity", "");
    }

    /** A goodsInfo row as PayActivity.dbInsert writes it (status "0"); DownLoadTask adds the file and status "2". */
    static void library(String uid, String goodsId, int type, String status, String file) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("goodsId", goodsId);
        v.put("goodsType", type);
        v.put("goodsImg", "http://app.shop.example/upload/cover/" + goodsId + ".png");
        v.put("goodsSku", "SKU" + goodsId);
        v.put("goodsName", "name" + goodsId);
        v.put("goodsShortName", "short" + goodsId);
        v.put("downloadStatus", status);
        v.put("goodsFilePath", file);
        v.put("updateTime", goodsId);
        // The database is opened with the same name and version as the app's, so the app sees this
        // row.
        new MySQL(RuntimeEnvironment.getApplication(), "pep.db", null, 1).getWritableDatabase().insert("goodsInfo", null, v);
    }

    /** Lets outstanding server answers arrive. */
    static void settle() {
        // Repeats waitFor with an always-true condition for one second of wall time.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
    }

    private static RadioGroup tabs(Activity a) {
        return (RadioGroup) a.findViewById(R.id.rg_bottom_tag);
    }

    private static Fragment shown(MainActivity main) {
        // Idling runs the pending fragment transaction from the tab switch before the container is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
    }
}
