/*
 * Robolectric tests that drive the mall tab of MainActivity, the VideoMoreActivity list behind a
 * row's more link, and the SouSuoActivity search screen against the test server set up by AppTest.
 * Results are read back by rendering each GridView adapter position with cells, so the assertions
 * follow adapter order rather than on-screen layout. Filtering always takes two steps: clicking a
 * radio button opens a pop-up, and pick then reflects into the host's popupWindow field to tap one
 * of its entries, so pick only works after that click. Started activities are captured from the
 * shadow and either checked for their extras or built as the next screen.
 */
package pep.com.pepep;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.SouSuoActivity;
import pep.com.pepep.activity.VideoMoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends AppTest {

    /** A new user with an empty library lands on the mall; grade, then resource-type filter. */
    @Test
    public void mallHomeListsTheCatalogueAndFilters() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The catalogue arrives asynchronously, and shownText yields "" until the total view
        // exists, so every assertion below waits for this text first.
        waitFor(() -> shownText(main, R.id.goods_total).startsWith("共有"));
        assertEquals("共有8个资源", shownText(main, R.id.goods_total));
        // The expected order of names is the adapter's order, because cells renders positions 0 to
        // getCount()-1.
        assertEquals("英语三上,英语三下,数学四上,物理八上", cells(main, R.id.gridview_point, R.id.mall_class_grade));
        assertEquals("语文三上,英语四上复读", cells(main, R.id.gridview_repeat, R.id.mall_class_grade));
        assertEquals("数学四上微课,英语三上微课", cells(main, R.id.gridview_video, R.id.mall_video_name));

        // The grade, type and subject pop-ups belong to the content fragment rather than the
        // activity, so this fragment is the host handed to pick.
        Fragment mall = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        // rb1 opens the grade pop-up; without this click pick would find no open popupWindow
        // content to tap.
        main.findViewById(R.id.rb1).performClick();
        pick(mall, 3); // 三年级
        // The one-entry video row shows that the filtered reply has been applied, so the other two
        // rows can be asserted without waiting again.
        waitFor(() -> cells(main, R.id.gridview_video, R.id.mall_video_name).equals("英语三上微课"));
        assertEquals("英语三上,英语三下,英语三年级全册", cells(main, R.id.gridview_point, R.id.mall_class_grade));
        assertEquals("语文三上", cells(main, R.id.gridview_repeat, R.id.mall_class_grade));
        // Position 1 of the filtered point row is 英语三下, and its detail intent must carry the id
        // 1004.
        tap(main, R.id.gridview_point, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ReSourceIntroductionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("id"));

        main.findViewById(R.id.rb0).performClick();
        pick(mall, 1); // 点读
        // A type filter swaps the three rows for the single text_count and mall_shaixuan_gridview
        // view, so the wait is on that count text.
        waitFor(() -> shownText(main, R.id.text_count).startsWith("共筛选出"));
        assertEquals("共筛选出3个相关资源", shownText(main, R.id.text_count));
        assertEquals("英语三上,英语三下,英语三年级全册", cells(main, R.id.mall_shaixuan_gridview, R.id.mall_class_grade));
        // Position 2 is 英语三年级全册, which opens the detail with id 2001 and the int extra type 1.
        tap(main, R.id.mall_shaixuan_gridview, 2);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals("2001", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("type", 0));

        main.findViewById(R.id.rb0).performClick();
        pick(mall, 0); // 全部资源: back to the three rows, grade kept
        // The repeat row returning, still narrowed to 语文三上, shows that the three-row layout is
        // back and the grade filter was kept.
        waitFor(() -> cells(main, R.id.gridview_repeat, R.id.mall_class_grade).equals("语文三上"));
        assertEquals("英语三上,英语三下,英语三年级全册", cells(main, R.id.gridview_point, R.id.mall_class_grade));
    }

    /** The mall asks for the camera; once the user denies it, the dialog closing (pause, resume) does not ask again. */
    @Test
    public void mallStopsAskingForTheCameraOnceDenied() {
        loginAs("13800000000");
        // The controller is kept, not just the activity, so the lifecycle can be driven again
        // below.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(shown.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Returning true for the rationale models a user who has already declined the camera once.
        shadowOf(shown.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true); // denied
        shown.pause().resume();
        // assertSame checks identity: if resume had asked again, the shadow would hold a newer
        // request object.
        assertSame(asked, shadowOf(shown.get()).getLastRequestedPermission());
    }

    /** "更多" of a filtered mall row lists that type, grade and subject in full (VideoMoreActivity). */
    @Test
    public void moreListsAllResourcesOfTheRow() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownText(main, R.id.goods_total).startsWith("共有"));
        main.findViewById(R.id.rb2).performClick();
        // Position 6 of the subject pop-up is opened by rb2 and narrows every row to 英语.
        pick(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content), 6); // 英语
        waitFor(() -> cells(main, R.id.gridview_repeat, R.id.mall_class_grade).equals("英语四上复读"));
        // The more link is expected to start VideoMoreActivity with this row's type, grade and
        // subject, so its intent is replayed into a real VideoMoreActivity below.
        main.findViewById(R.id.more_diandu_mall).performClick();

        VideoMoreActivity more = Robolectric.buildActivity(VideoMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> shownText(more, R.id.textview_more).startsWith("共有"));
        assertEquals("共有3个资源", shownText(more, R.id.textview_more));
        assertEquals("英语三上,英语三下,英语三年级全册", cells(more, R.id.gridview_more, R.id.mall_class_grade));
        tap(more, R.id.gridview_more, 2);
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(ReSourceIntroductionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("type", 0));

        // A hand-built intent with goodsType "2" and empty grade and subject lists every video
        // without filtering.
        Intent videos = new Intent().putExtra("goodsType", "2").putExtra("gradeId", "").putExtra("subjectId", "");
        VideoMoreActivity all = Robolectric.buildActivity(VideoMoreActivity.class, videos).setup().get();
        waitFor(() -> shownText(all, R.id.textview_more).startsWith("共有"));
        assertEquals("数学四上微课,英语三上微课", cells(all, R.id.gridview_more, R.id.mall_video_name));
        // A video tile opens PlayerActivity instead of the detail; position 1 is 英语三上微课 with id
        // 1006.
        tap(all, R.id.gridview_more, 1);
        detail = shadowOf(all).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("id"));
    }

    /** The mall's search button; text and filters narrow the three rows, nothing found shows the *_null texts. */
    @Test
    public void searchFindsByTextAndFilters() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_qrcode_mall).performClick();
        SouSuoActivity search = Robolectric.buildActivity(SouSuoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> cells(search, R.id.gridview_point, R.id.mall_class_grade).equals("英语三上,英语三下,数学四上,物理八上"));
        // The adapter instance is kept so that the reply to the next search can be detected by its
        // replacement.
        ListAdapter shown = ((GridView) search.findViewById(R.id.gridview_point)).getAdapter();
        search.findViewById(R.id.iv_sousuo).performClick();
        // Position 3 of the tiles still shown is 物理八上, which must open id 1008 before the pending
        // search replaces the adapter.
        tap(search, R.id.gridview_point, 3); // while the new search is pending, the tiles shown still open
        assertEquals("1008", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
        waitFor(() -> ((GridView) search.findViewById(R.id.gridview_point)).getAdapter() != shown);

        ((TextView) search.findViewById(R.id.tv_search)).setText("英语");
        search.findViewById(R.id.iv_sousuo).performClick();
        waitFor(() -> cells(search, R.id.gridview_point, R.id.mall_class_grade).equals("英语三上,英语三下"));
        assertEquals("英语四上复读", cells(search, R.id.gridview_repeat, R.id.mall_class_grade));
        assertEquals("英语三上微课", cells(search, R.id.gridview_video, R.id.mall_video_name));

        search.findViewById(R.id.search_rb1).performClick();
        pick(search, 3); // 三年级
        // With 英语 and grade three no repeat resources remain, so the repeat row hides its grid and
        // shows repeat_null.
        waitFor(() -> search.findViewById(R.id.repeat_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.gridview_repeat).getVisibility());
        assertEquals("英语三上,英语三下", cells(search, R.id.gridview_point, R.id.mall_class_grade));
        search.findViewById(R.id.more_diandu_mall).performClick();
        // In search, more shows a dialog with the count of the two point tiles instead of starting
        // a list screen.
        assertEquals("目前有2条数据", dialogText());
        tap(search, R.id.gridview_point, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ReSourceIntroductionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("id"));

        ((TextView) search.findViewById(R.id.tv_search)).setText("化学");
        search.findViewById(R.id.iv_sousuo).performClick();
        // 化学 matches nothing, so every row that is checked switches to its *_null view.
        waitFor(() -> search.findViewById(R.id.point_null).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.video_null).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.gridview_video).getVisibility());
    }

    /**
     * Renders the item view and passes position as both position and id, so a listener that reads
     * either one gets the same value, and the grid does not need to be laid out.
     */
    private static void tap(Activity a, int gridId, int position) {
        GridView grid = (GridView) a.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The text of a view, "" while the view is not there (yet). */
    private static String shownText(View root, int id) {
        View v = root.findViewById(id);
        // A view that is missing or is not a TextView fails instanceof, so both cases give ""
        // instead of an exception, which keeps waitFor conditions safe before the view exists.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static String shownText(Activity a, int id) {
        // Searching from the decor view covers the whole window, including views inside fragments.
        return shownText(a.getWindow().getDecorView(), id);
    }

    /** The given text of every cell of a grid, joined with ",". */
    static String cells(Activity a, int gridId, int textId) {
        // A missing grid or adapter leaves the list empty and yields "", so waits can poll before
        // loading; for cells "a" and "b" the result is "a,b".
        GridView grid = (GridView) a.findViewById(gridId);
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(shownText(adapter.getView(i, null, grid), textId));
        return String.join(",", out);
    }

    /** Taps entry {@code position} of the filter pop-up the host has open. */
    private static void pick(Object host, int position) {
        // Reads the host's private popupWindow by reflection and taps inside its content view; the
        // host must already have opened the pop-up, or getContentView has nothing to search.
        GridView grid = (GridView) ((PopupWindow) field(host, "popupWindow")).getContentView().findViewById(R.id.popupwindow_item);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, so the field must be
            // declared there and not in a superclass.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, which fails the test without forcing
            // checked exceptions on callers.
            throw new AssertionError(e);
        }
    }
}
