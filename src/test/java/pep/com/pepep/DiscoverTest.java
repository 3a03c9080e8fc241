/*
 * Follows two paths into FindTheDetailsActivity: a link on the discover tab's web page, and a link
 * on the messages page reached from the my tab. firstLink fetches the served page itself and picks
 * its first href. tapLink hands that link to the page's WebViewClient and checks the intent it
 * starts. open builds the details screen from that intent and checks the URL it loaded. The
 * "faxian" extra is "1" on the discover path and "0" on the messages path, and the share button is
 * visible only on the first.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.wode.MyindoTheMessageActivity;
import pep.com.pepep.http.Urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppTest {

    /** The discover tab shows Urls.FOUND; its first link opens the article with its share button, sharing ends in the app's failure toast. */
    @Test
    public void discoverLinkOpensAShareableArticle() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rb_found).performClick();
        // The web view exists only once the discover tab's fragment has been added, so it is
        // polled for.
        waitFor(() -> main.findViewById(R.id.wv_find) != null);
        String link = firstLink(Urls.FOUND);
        Intent article = tapLink(main, (WebView) main.findViewById(R.id.wv_find), Urls.FOUND, link);
        assertEquals("1", article.getStringExtra("faxian"));
        FindTheDetailsActivity details = open(article, link);
        View share = details.findViewById(R.id.bar_close);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // String.valueOf turns a still-missing toast into "null" instead of failing while the
        // condition is being polled.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(":分享失败了"));
    }

    /** My tab → messages page (Urls.THE_MESSAGE); a message opens in FindTheDetailsActivity without sharing. */
    @Test
    public void messageOpensItsDetails() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rb_my).performClick();
        // The message icon belongs to the my tab's fragment and appears only after that tab is
        // added.
        waitFor(() -> main.findViewById(R.id.iv_xiaoxi) != null);
        main.findViewById(R.id.iv_xiaoxi).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MyindoTheMessageActivity.class.getName(), messages.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MyindoTheMessageActivity.class, messages).setup().get();
        String link = firstLink(Urls.THE_MESSAGE);
        Intent message = tapLink(list, (WebView) list.findViewById(R.id.webview), Urls.THE_MESSAGE, link);
        assertEquals("0", message.getStringExtra("faxian"));
        assertEquals(View.GONE, open(message, link).findViewById(R.id.bar_close).getVisibility());
    }

    private MainActivity main() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // permission requests
        return main;
    }

    /** The first link of a served list page, resolved against it; the page it names answers 200. */
    private static String firstLink(String page) throws IOException {
        // Takes the first double-quoted href value from the raw HTML. If there is none, the
        // assertion below fails.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(page));
        assertTrue(href.find());
        // Relative hrefs are resolved against the page URL. For example, "a/1.html" on a page
        // ending in "/list/index.html" becomes ".../list/a/1.html".
        String link = new URL(new URL(page), href.group(1)).toString();
        // The body is discarded; the fetch only makes the test fail if the linked page cannot be
        // served.
        fetch(link);
        return link;
    }

    /** Checks the page shown, then taps a link in it. */
    private static Intent tapLink(Activity host, WebView page, String shown, String link) {
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        // A true result means the client handled the URL itself instead of loading it in place.
        // The activity it started is read next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FindTheDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("url"));
        return next;
    }

    private static FindTheDetailsActivity open(Intent intent, String url) {
        FindTheDetailsActivity details = Robolectric.buildActivity(FindTheDetailsActivity.class, intent).setup().get();
        // The details screen must have loaded exactly the link it received in its "url" extra.
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.webView1)).getLastLoadedUrl());
        return details;
    }
}
