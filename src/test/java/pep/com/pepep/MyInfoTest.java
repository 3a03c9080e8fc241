/*
 * Robolectric tests for the my tab of MainActivity, the About pages and clearing the cache in
 * SetuptheActivity. Profile tests change the user's record on the test server through
 * ProfileTest.modify before or between loads, then wait for the fragment to show the new nickname
 * and avatar. The About checks open each row, replay the captured intent into AboutTheActivity,
 * and compare the WebView's last loaded URL and the fetched page title with the row's label; these
 * two helpers are package-visible statics. The cache test creates files on external and cache
 * storage and checks that they survive a cancel and disappear after a confirm.
 */
package pep.com.pepep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

import pep.com.pepep.activity.AboutTheActivity;
import pep.com.pepep.activity.CollectionActivity;
import pep.com.pepep.activity.CustomerServiceActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.activity.SetuptheActivity;
import pep.com.pepep.activity.wode.AboutActivity;
import pep.com.pepep.activity.wode.CouponsActivity;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.activity.wode.InteGrActivity;
import pep.com.pepep.activity.wode.MyOrderOActivity;
import pep.com.pepep.activity.wode.MyindoTheMessageActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.fragment.Fragment_MyInfo;
import pep.com.pepep.http.Urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** My tab, About, clear cache. */
public class MyInfoTest extends AppTest {

    /** The my tab shows the server's nickname and avatar and every entry opens its screen. */
    @Test
    public void myTabShowsProfileAndOpensEachEntry() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        // Idling the main looper runs the fragment transaction started by the tab click before its
        // views are looked up.
        shadowOf(getMainLooper()).idle();
        TextView name = main.findViewById(R.id.tv_name);
        // The nickname comes from the server asynchronously, so the test waits until it appears.
        waitFor(() -> "小明".equals(name.getText().toString()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof Fragment_MyInfo);

        // Each pair holds a view id and the activity class it must start; because
        // getNextStartedActivity consumes one intent per call, the loop expects each click to
        // start its screen in this order.
        Object[][] entries = {{R.id.civ_head, PersonalInfomationActivity.class}, {R.id.ll_gouwuche, ShoppingActivity.class},
                {R.id.ll_myorder, MyOrderOActivity.class}, {R.id.ll_coupons, CouponsActivity.class},
                {R.id.tv_myrecord, DownLoadActivity.class}, {R.id.tv_myaddress, CollectionActivity.class},
                {R.id.tv_myintegral, InteGrActivity.class}, {R.id.tv_myshare, AboutActivity.class},
                {R.id.menu_tv_setting, CustomerServiceActivity.class}, {R.id.iv_xiaoxi, MyindoTheMessageActivity.class},
                {R.id.iv_setupthe, SetuptheActivity.class}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
        }
    }

    /** A changed avatar and nickname show when the tab comes back (user/get again on resume). */
    @Test
    public void myTabRefreshesOnResume() {
        loginAs("13900000000");
        ProfileTest.modify(server, "13900000000", "nickName", "小红");
        // The data URI avatar is expected to decode to a bitmap 4 pixels wide, which the assertion
        // below uses to recognise it.
        ProfileTest.modify(server, "13900000000", "headImgUrl", "data:image/jpg;base64," + ProfileTest.PNG_BASE64);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(getMainLooper()).idle();
        ImageView head = main.findViewById(R.id.civ_head);
        TextView name = main.findViewById(R.id.tv_name);
        waitFor(() -> "小红".equals(name.getText().toString()));
        assertEquals(4, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        ProfileTest.modify(server, "13900000000", "nickName", "小红红");
        // An empty avatar URL must replace the 4-pixel image with a wider bitmap, which the final
        // assertion checks.
        ProfileTest.modify(server, "13900000000", "headImgUrl", "");
        // Pausing and resuming must fetch the user again; without that the old name would stay and
        // the wait would time out.
        controller.pause().resume();
        waitFor(() -> "小红红".equals(name.getText().toString()));
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() > 4);
    }

    /** Each about row opens AboutTheActivity, which loads the page of its id, titled as the row. */
    @Test
    public void aboutRowsLoadTheirPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] rows = {R.id.rl_1, R.id.rl_3, R.id.rl_4};
        // This array runs parallel to rows, so the same index pairs a row with its expected page
        // URL.
        String[] urls = {Urls.ABOUT1, Urls.ABOUT3, Urls.ABOUT4};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            assertEquals(urls[i], loadedUrl(shadowOf(about).getNextStartedActivity()));
            assertTitledAsItsRow(about.findViewById(rows[i]), urls[i]);
        }
    }

    static void assertTitledAsItsRow(View row, String url) throws IOException {
        // The row's label is taken from its first child, so rows must keep a TextView at index 0.
        String label = ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
        // The label is passed as the failure message, so a mismatch names the row.
        assertTrue(label, fetch(url).contains("<title>" + label + "</title>"));
    }

    static String loadedUrl(Intent intent) {
        assertEquals(AboutTheActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a real AboutTheActivity so that the WebView load it
        // triggers can be read from the shadow.
        AboutTheActivity page = Robolectric.buildActivity(AboutTheActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Clearing the cache (after confirming) empties .sys_android and the cache dir; the session stays. */
    @Test
    public void clearCacheDeletesDownloadsAfterConfirm() throws Exception {
        loginAs("13800000000");
        File sys = new File(Environment.getExternalStorageDirectory(), ".sys_android/SKU1001");
        // Either creating the directory or finding it already there counts as success.
        assertTrue(sys.mkdirs() || sys.isDirectory());
        // One file sits in the nested SKU directory, one directly under .sys_android, and one in
        // the app cache directory, so each location must be emptied.
        File[] files = {new File(sys, "a.mp3"), new File(sys.getParentFile(), "b.zip"),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.tmp")};
        for (File f : files) new FileOutputStream(f).close();

        SetuptheActivity setup = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        setup.findViewById(R.id.clean_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the cancel path, and every file must still exist afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        for (File f : files) assertTrue(f.exists());

        setup.findViewById(R.id.clean_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is only checked after the main looper has run whatever the confirm posted.
        shadowOf(getMainLooper()).idle();
        for (File f : files) assertFalse(f.getPath(), f.exists());
        // The SKU directory itself must be gone, not just its file.
        assertFalse(sys.exists());
        // The token in the userInfo preferences must survive, so the session is not logged out.
        assertNotNull(setup.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("token", null));
    }
}
