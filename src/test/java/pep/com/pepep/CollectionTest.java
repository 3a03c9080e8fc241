/*
 * Exercises the favorites screen against the fake backend. Favorites are added on the server,
 * CollectionActivity is built and its list is waited for, then rows are tapped to open items and
 * to cancel favorites through a dialog. Rows are built straight from the adapter rather than from
 * laid-out children, and server.userState confirms what the server holds after a cancel.
 */
package pep.com.pepep;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pep.com.pepep.activity.CollectionActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Favorites: list, open each kind of item, cancel with the dialog. */
public class CollectionTest extends AppTest {

    private static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter inflate a fresh row on each call, so
        // taps reach the adapter's listeners without laying out the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void favoritesListOpenAndCancel() {
        loginAs("13800000000");
        for (String id : new String[]{"1001", "1003", "2001"}) server.addFavorite("13800000000", id);
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvshoucang);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the newest favorite, 2001, and its name label joins three lines.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("套餐\n英语 三年级 全册\n2012版", ((TextView) row(list, 0).findViewById(R.id.tv_taocan_goodsName)).getText().toString());
        assertEquals("英语三年级上下册点读合集。", ((TextView) row(list, 0).findViewById(R.id.tv_subject)).getText().toString());

        // newest first: package 2001 → detail type 1, video 1003 → player, point-read 1001 → detail type 0
        Object[][] opens = {{ReSourceIntroductionActivity.class, "2001", 1}, {PlayerActivity.class, "1003", 0},
                {ReSourceIntroductionActivity.class, "1001", 0}};
        // Each row is tapped on a different view, so the loop also checks that the cover, the name
        // and the subject each open the item.
        int[] taps = {R.id.iv_converImg, R.id.tv_taocan_goodsName, R.id.tv_subject};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(taps[i]).performClick();
            // The intents are kept so that the package's detail intent can be launched afterwards.
            Intent next = started[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) opens[i][0]).getName(), next.getComponent().getClassName());
            assertEquals(opens[i][1], next.getStringExtra("id"));
            assertEquals(opens[i][2], next.getIntExtra("type", -1));
        }
        ReSourceIntroductionActivity detail = ProfileTest.open(started[0]);
        // The detail screen loads the package's description from the server before the text
        // matches.
        waitFor(() -> text(detail, R.id.text_text).equals("英语三年级上下册点读合集。"));

        // cancel the video: "取消" keeps it, "确定" removes it here and on the server
        row(list, 1).findViewById(R.id.but_delete_coll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the neutral button's posted work on the main looper before the same row is tapped
        // again.
        shadowOf(getMainLooper()).idle();
        row(list, 1).findViewById(R.id.but_delete_coll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button removes the favorite both locally and on the server, so three rows
        // become two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("1001", "2001"), server.userState("13800000000").get("favorites"));
        // The list stays newest first, so 2001 comes first and 1001 second.
        assertEquals("1001", ((pep.com.pepep.bean.ShouCangBean) list.getAdapter().getItem(1)).getId());
    }

    @Test
    public void pullToRefreshKeepsTheShownRowsUntilTheNewOnesArrive() throws InterruptedException {
        loginAs("13800000000");
        for (String id : new String[]{"1001", "1003"}) server.addFavorite("13800000000", id);
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvshoucang);
        waitFor(() -> list.getAdapter() != null);
        // The current adapter object is kept so the test can tell when the refresh has replaced
        // it.
        Object shown = list.getAdapter();
        ((BGARefreshLayout) activity.findViewById(R.id.bg_refresh)).beginRefreshing();
        Thread.sleep(2000); // the refresh reloads on a background thread after 1 s; its answer waits for the main looper
        assertEquals(2, list.getAdapter().getCount());
        // The new adapter must still hold both favorites.
        waitFor(() -> list.getAdapter() != shown);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void noFavoritesShowsTheEmptyText() {
        // This number has no favorites on the server, so the list loads empty and the empty-state
        // text is shown.
        loginAs("13900000000");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvshoucang);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nullText).getVisibility());
    }
}
