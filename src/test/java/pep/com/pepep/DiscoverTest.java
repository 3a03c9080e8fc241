package pep.com.pepep;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.wode.MyindoTheMessageActivity;
import pep.com.pepep.http.Urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppTest {

    /** J11: the discover tab shows Urls.FOUND; a link opens the article with its share button, sharing ends in the app's failure toast. */
    @Test
    public void discoverLinkOpensAShareableArticle() {
        MainActivity main = main();
        main.findViewById(R.id.rb_found).performClick();
        waitFor(() -> main.findViewById(R.id.wv_find) != null);
        Intent article = tapLink(main, (WebView) main.findViewById(R.id.wv_find), Urls.FOUND, "http://203.0.113.10:8080/html5/a/1.html");
        assertEquals("1", article.getStringExtra("faxian"));
        FindTheDetailsActivity details = open(article, "http://203.0.113.10:8080/html5/a/1.html");
        View share = details.findViewById(R.id.bar_close);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(":分享失败了"));
    }

    /** J12: my tab → messages page (Urls.THE_MESSAGE); a message opens in FindTheDetailsActivity without sharing. */
    @Test
    public void messageOpensItsDetails() {
        MainActivity main = main();
        main.findViewById(R.id.rb_my).performClick();
        waitFor(() -> main.findViewById(R.id.iv_xiaoxi) != null);
        main.findViewById(R.id.iv_xiaoxi).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MyindoTheMessageActivity.class.getName(), messages.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MyindoTheMessageActivity.class, messages).setup().get();
        Intent message = tapLink(list, (WebView) list.findViewById(R.id.webview), Urls.THE_MESSAGE, "http://203.0.113.10:8080/html5/m/7.html");
        assertEquals("0", message.getStringExtra("faxian"));
        assertEquals(View.GONE, open(message, "http://203.0.113.10:8080/html5/m/7.html").findViewById(R.id.bar_close).getVisibility());
    }

    private MainActivity main() {
        loginAs("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // permission requests
        return main;
    }

    /** Checks the page shown, then taps a link in it. */
    private static Intent tapLink(Activity host, WebView page, String shown, String link) {
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FindTheDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("url"));
        return next;
    }

    private static FindTheDetailsActivity open(Intent intent, String url) {
        FindTheDetailsActivity details = Robolectric.buildActivity(FindTheDetailsActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.webView1)).getLastLoadedUrl());
        return details;
    }
}
