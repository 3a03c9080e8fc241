/*
 * Tests the study tab of MainActivity and the screens it opens, on a library built by studyTab
 * from the logged-in user's goods rows plus one row of another user. Tests reach the tab's grids
 * and banner through their adapters: tile ids come from the adapter's private list field, and
 * texts from freshly built item views. next then checks each started intent in turn. App and
 * banner data arrive asynchronously, so tests wait on adapter counts before asserting.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import pep.com.pepep.activity.AboutTheActivity;
import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.MoreAppActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.PointReadItemActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.activity.StudyMoreActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pep.com.pepep.MainTest.library;
import static pep.com.pepep.MainTest.uid;
import static org.robolectric.Shadows.shadowOf;

public class StudyTest extends AppTest {

    /** Banner, library sections and app recommendations, each opening its screen; pull to refresh reloads. */
    @Test
    public void studyTabShowsBannerLibraryAndApps() {
        MainActivity main = studyTab();
        GridView apps = (GridView) main.findViewById(R.id.gridview_app);
        // The app grid and the banner pages load asynchronously, so both are awaited before
        // counting.
        waitFor(() -> apps.getAdapter().getCount() == 2 && pages(main).getAdapter() != null);
        assertEquals("口语练习,同步作文", names(apps, R.id.tv_tuijian));
        assertEquals(2, pages(main).getAdapter().getCount());
        // 1004 and 1001 appear; 1008 (status 3) and the other user's 1005 do not.
        assertEquals("1004,1001", ids(main, R.id.gridview_point));
        assertEquals("1002", ids(main, R.id.gridview_repeat));
        assertEquals("null", ids(main, R.id.gridview_video)); // the placeholder tile

        BGARefreshLayout refresh = (BGARefreshLayout) main.findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        // After the refresh ends there are still two apps and two pages, so the reload replaces
        // the lists rather than adding to them.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
        waitFor(() -> apps.getAdapter().getCount() == 2);
        assertEquals(2, pages(main).getAdapter().getCount());

        // Page 1 of the banner opens AboutTheActivity, whose WebView loads that item's advert
        // page.
        tapPage(main, 1);
        Intent about = next(main, AboutTheActivity.class);
        assertEquals("6", about.getStringExtra("id"));
        assertEquals("点读体验", about.getStringExtra("picTitle"));
        AboutTheActivity page = Robolectric.buildActivity(AboutTheActivity.class, about).setup().get();
        assertEquals("点读体验", ((TextView) page.findViewById(R.id.bar_title)).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/html/advert/2.html"));
        // App tiles, both here and in the more-apps grid, open FindTheDetailsActivity with the
        // app's page URL; faxian is 0 from the study tab.
        tap(apps, 0);
        Intent app = next(main, FindTheDetailsActivity.class);
        assertTrue(app.getStringExtra("url").endsWith("/html/app/1.html"));
        assertEquals("0", app.getStringExtra("faxian"));
        main.findViewById(R.id.more_app).performClick();
        MoreAppActivity all = Robolectric.buildActivity(MoreAppActivity.class, next(main, MoreAppActivity.class)).setup().get();
        GridView allApps = (GridView) all.findViewById(R.id.gv_more_app);
        waitFor(() -> allApps.getAdapter().getCount() == 2);
        assertEquals("口语练习,同步作文", names(allApps, R.id.tv_tuijian));
        tap(allApps, 1);
        assertTrue(next(all, FindTheDetailsActivity.class).getStringExtra("url").endsWith("/html/app/2.html"));

        // Tiles route by kind. The repeat tile passes its goods bean to RepeatActivity, the
        // point-read tile 1004 passes only its id to the introduction screen, and the empty video
        // placeholder switches the bottom bar to the mall tab.
        tap((GridView) main.findViewById(R.id.gridview_repeat), 0);
        Intent repeat = next(main, RepeatActivity.class);
        assertEquals("1002", ((DowmLoadGoodBean) repeat.getSerializableExtra("goods")).getGoodsId());
        tap((GridView) main.findViewById(R.id.gridview_point), 0);
        assertEquals("1004", next(main, ReSourceIntroductionActivity.class).getStringExtra("id"));
        tap((GridView) main.findViewById(R.id.gridview_video), 0);
        assertEquals(R.id.rb_mall, ((android.widget.RadioGroup) main.findViewById(R.id.rg_bottom_tag)).getCheckedRadioButtonId());
    }

    /** The search box filters the library sections; no match hides them. */
    @Test
    public void searchFiltersTheLibrary() {
        MainActivity main = studyTab();
        EditText box = (EditText) main.findViewById(R.id.tv_search);
        // A touch-down on the search box leaves it empty; after that, each text change filters the
        // grids at once.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("", box.getText().toString());
        box.setText("1001");
        // Filtering by 1001 leaves 1001 in the point-read grid and only a placeholder, shown as
        // null, in the repeat grid.
        assertEquals("1001", ids(main, R.id.gridview_point));
        assertEquals("null", ids(main, R.id.gridview_repeat));
        // The more screen opened while the filter is set counts only the one matching resource.
        main.findViewById(R.id.more_diandu).performClick();
        StudyMoreActivity more = Robolectric.buildActivity(StudyMoreActivity.class, next(main, StudyMoreActivity.class)).setup().get();
        assertEquals("共有1个资源", ((TextView) more.findViewById(R.id.textview_more)).getText().toString());
        // With no match, the blank text shows and the point-read grid is hidden. Clearing the box
        // restores the full grid in its earlier order.
        box.setText("9999");
        assertEquals(View.VISIBLE, main.findViewById(R.id.blank_text).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridview_point).getVisibility());
        box.setText("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridview_point).getVisibility());
        assertEquals("1004,1001", ids(main, R.id.gridview_point));
    }

    /** "全部资源" of a type lists this user's rows of it; downloaded opens the player, else the detail. */
    @Test
    public void moreListsTheTypeAndOpensItems() {
        MainActivity main = studyTab();
        main.findViewById(R.id.more_diandu).performClick();
        StudyMoreActivity more = Robolectric.buildActivity(StudyMoreActivity.class, next(main, StudyMoreActivity.class)).setup().get();
        // Both of this user's listed point-read rows, 1004 and 1001, are counted; 1008 is not.
        assertEquals("共有2个资源", ((TextView) more.findViewById(R.id.textview_more)).getText().toString());
        GridView grid = (GridView) more.findViewById(R.id.gridview_more);
        assertEquals("short1004,short1001", names(grid, R.id.mall_class_grade));
        // 1004 is not downloaded (status 0), so it opens the introduction with type 0. 1001 is
        // downloaded and opens PointReadItemActivity with 跳转 set to 学习 and its goods bean.
        tap(grid, 0);
        Intent detail = next(more, ReSourceIntroductionActivity.class);
        assertEquals("1004", detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("type", -1));
        tap(grid, 1);
        Intent read = next(more, PointReadItemActivity.class);
        assertEquals("学习", read.getStringExtra("跳转"));
        assertEquals("1001", ((DowmLoadGoodBean) read.getSerializableExtra("goods")).getGoodsId());

        // 1006 was inserted after MainActivity started, yet the video more list shows it, so that
        // list reads the rows when it opens. Its tile starts PlayerActivity with the sku, the
        // stored file path and the id.
        main.findViewById(R.id.more_shipin).performClick();
        StudyMoreActivity videos = Robolectric.buildActivity(StudyMoreActivity.class, next(main, StudyMoreActivity.class)).setup().get();
        GridView videoGrid = (GridView) videos.findViewById(R.id.gridview_more);
        assertEquals("name1006", names(videoGrid, R.id.mall_video_name));
        tap(videoGrid, 0);
        Intent play = next(videos, PlayerActivity.class);
        assertEquals("SKU1006", play.getStringExtra("studySku"));
        assertEquals("/x/SKU1006.mp4", play.getStringExtra("studyPath"));
        assertEquals("1006", play.getStringExtra("id"));
    }

    /** Library of 13800000000: point-read 1001 (downloaded) and 1004, repeat 1002 (downloaded), another user's row. */
    private MainActivity studyTab() {
        loginAs("13800000000");
        library(uid(), "1001", 0, "2", "/x/SKU1001.zip");
        library(uid(), "1004", 0, "0", null);
        library(uid(), "1002", 1, "2", "/x/SKU1002.zip");
        library(uid(), "1008", 0, "3", null);
        library("999", "1005", 0, "2", "/x/SKU1005.zip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // permission requests
        library(uid(), "1006", 2, "2", "/x/SKU1006.mp4"); // for the "more" list only
        return main;
    }

    private static ViewPager pages(Activity a) {
        // The banner's first child is its ViewPager; its adapter stays null until the banner pages
        // have loaded.
        return (ViewPager) ((ConvenientBanner<?>) a.findViewById(R.id.convenBanner)).getChildAt(0);
    }

    private static void tapPage(Activity a, int i) {
        // instantiateItem builds the page view for index i, and clicking it runs that page's click
        // handler without scrolling to it.
        ViewPager pager = pages(a);
        ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
    }

    private static void tap(GridView grid, int i) {
        // A fresh item view is built with no convertView and passed to performItemClick, with i as
        // both position and id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    private static Intent next(Activity a, Class<?> c) {
        // Consumes the next started intent, so successive calls check intents in start order; with
        // nothing started, i is null and getComponent throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Goods ids of the study grid's tiles ("null" for a placeholder). */
    private static String ids(Activity a, int grid) {
        // Tile ids come from the adapter's private list field by reflection; String.valueOf turns
        // a placeholder's null id into the text null.
        List<DowmLoadGoodBean> l = ReflectionHelpers.getField(((GridView) a.findViewById(grid)).getAdapter(), "list");
        List<String> out = new ArrayList<>();
        for (DowmLoadGoodBean b : l) out.add(String.valueOf(b.getGoodsId()));
        return String.join(",", out);
    }

    private static String names(GridView grid, int text) {
        List<String> out = new ArrayList<>();
        // Each item view is built anew through getView, so texts can be read without the grid
        // being laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(text)).getText().toString());
        return String.join(",", out);
    }
}
