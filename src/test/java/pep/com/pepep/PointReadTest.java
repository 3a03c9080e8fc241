/*
 * Covers point-read books: package 1005 with HTML pages and encrypted audio, shown in
 * PointReadItemActivity's WebView. One test enters through ReSourceIntroductionActivity's study
 * button and calls the page's "pep" JavaScript interface by reflection, as a page script would.
 * Another opens the item screen with a goods bean to check which start page it picks and how its
 * WebViewClient routes links. The third starts from PointReadActivity's contents list.
 */
package pep.com.pepep;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import pep.com.pepep.activity.PointReadActivity;
import pep.com.pepep.activity.PointReadItemActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointReadTest extends StudyFixture {

    /** A downloaded point-read package 1005 (pages and encrypted audio) with its goodsInfo row. */
    private DowmLoadGoodBean download(String... pages) throws Exception {
        // The pages and audio go under store/p5 while the row records p5.zip. The assertions
        // expect the activity to load pages from p5.
        File pkg = write(new File(store, "p5"), "audio/p1.m4a", media("P1"), "audio/p2.m4a", media("P2"));
        // Each page's body is just its own name, so the pages differ only by URL.
        for (String page : pages) write(pkg, "html/" + page, "<html><body>" + page + "</body></html>");
        return goodsRow("1005", 0, "2", new File(store, "p5.zip").getPath(), null);
    }

    private String page(String name) {
        return "file://" + new File(store, "p5/html/" + name).getPath();
    }

    /** From the detail screen's 学习: the package's start page and contents page in the WebView; the page's pep.playaudio plays its (encrypted) audio. */
    @Test
    public void pagesPlayTheirAudioThroughTheBridge() throws Exception {
        licence("SKU1005");
        download("0.html", "index.html");
        // Paying the free 2002 order gives the user 1005, which makes the detail screen offer 学习.
        server.payFreeOrder("13800000000", server.createOrder("13800000000", "2002"));
        ReSourceIntroductionActivity detail = Robolectric.buildActivity(ReSourceIntroductionActivity.class,
                new Intent().putExtra("id", "1005").putExtra("type", 0).putExtra("du", "dian")).setup().get();
        TextView study = detail.findViewById(R.id.button_goumai);
        waitFor(() -> "学习".equals(study.getText().toString()));
        study.performClick();
        // The intent the detail screen started builds the item activity, so its extras are the
        // real ones.
        PointReadItemActivity a = Robolectric.buildActivity(PointReadItemActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView web = a.findViewById(R.id.webView);
        // 0.html exists here, so it is the start page.
        assertEquals(page("0.html"), shadowOf(web).getLastLoadedUrl());
        assertEquals("义务教育教科书数学 四年级 上册点读版", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
        // The contents button switches the same WebView to index.html.
        a.findViewById(R.id.bt_contents).performClick();
        assertEquals(page("index.html"), shadowOf(web).getLastLoadedUrl());

        // Robolectric's shadow keeps the object registered under "pep". Calling playaudio by
        // reflection does what a page's pep.playaudio call does.
        Object pep = shadowOf(web).getJavascriptInterface("pep");
        ReflectionHelpers.callInstanceMethod(pep, "playaudio", ReflectionHelpers.ClassParameter.from(String.class, "audio/p1.m4a"));
        // Each call adds one entry to played, in order: p1 first, then p2.
        waitFor(() -> played.size() == 1);
        assertTrue(played.get(0).startsWith("P1"));
        ReflectionHelpers.callInstanceMethod(pep, "playaudio", ReflectionHelpers.ClassParameter.from(String.class, "audio/p2.m4a"));
        waitFor(() -> played.size() == 2);
        assertTrue(played.get(1).startsWith("P2"));
    }

    /** Without 0.html the book starts at 1.html; links inside the package stay in the WebView, others go out. */
    @Test
    public void startPageFallbackAndLinks() throws Exception {
        // Only 1.html is written, so the start page falls back to it.
        PointReadItemActivity a = Robolectric.buildActivity(PointReadItemActivity.class,
                new Intent().putExtra("跳转", "学习").putExtra("goods", download("1.html"))).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals(page("1.html"), shadowOf(web).getLastLoadedUrl());
        // A link inside the package is loaded in the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("2.html"));
        assertEquals(page("2.html"), shadowOf(web).getLastLoadedUrl());
        // A link outside the package is handed to another activity as its data URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/x");
        assertEquals("http://example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
        // A path that climbs out of the package with ../.. is not loaded in the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("../../other/a.html"));
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("other"));
    }

    /** PointReadActivity lists the page of ColumnPageRelation.json and opens the point-read page, which starts without extras. */
    @Test
    public void contentsListOpensThePointReadPage() {
        // Built with no extras; the list comes from ColumnPageRelation.json alone.
        PointReadActivity a = Robolectric.buildActivity(PointReadActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // One page entry gives one row, labelled 第0页.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("第0页", ((TextView) row.findViewById(R.id.tv_yeshu)).getText().toString());
        row.findViewById(R.id.ll_item).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PointReadItemActivity.class.getName(), open.getComponent().getClassName());
        PointReadItemActivity page = Robolectric.buildActivity(PointReadItemActivity.class, open).setup().get();
        // The page opened from the list starts at html/1.html even though it gets no extras.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/html/1.html"));
    }
}
