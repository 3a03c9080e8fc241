/*
 * Covers the goods detail screens and the comment list: a point-read resource, a video, and a
 * package opened by deep link. Comments are seeded on the test server over HTTP as another user
 * before a screen opens. Each screen is then waited on until its name text is filled, and only
 * after that are its texts compared. actOnDetail runs the shared actions in a fixed order:
 * favorite on, favorite off, comment list, share, then buy. After each action it checks the
 * server's favorites or cart. The bought-resource test writes a goodsInfo row and creates a
 * folder, which switches the button between 下载 and 学习.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import pep.com.pepep.activity.PingLunActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTest {

    /** A point-read tile of the mall opens its detail: texts, favorite on/off, comments, cart, share. */
    @Test
    public void resourceDetailShowsAndActs() throws Exception {
        // Two comments come from a different user, so the count reads "2条". The list later shows
        // them newest first: "发音清楚,很好用".
        comment("13900000000", "1001", "很好用");
        comment("13900000000", "1001", "发音清楚");
        loginAs("13800000000");
        Intent tile = new Intent().putExtra("id", "1001").putExtra("type", 0).putExtra("du", "dian");
        ReSourceIntroductionActivity detail = Robolectric.buildActivity(ReSourceIntroductionActivity.class, tile).setup().get();
        // The name is filled only when the detail answer has been applied. Every text asserted
        // below is therefore read after that answer.
        waitFor(() -> text(detail, R.id.book_name).length() > 0);
        assertEquals("英语 三年级 上册", text(detail, R.id.book_name));
        assertEquals("价格：15.00元", text(detail, R.id.book_price));
        assertEquals("原价：20.00元", text(detail, R.id.tv_yuanjia));
        assertEquals("大小：45.2 MB", text(detail, R.id.book_size));
        assertEquals("类型：点读资源", text(detail, R.id.book_type));
        assertEquals("2条", text(detail, R.id.button_pinglun));
        assertEquals("0次", text(detail, R.id.button_xiazai));
        assertEquals("购买", text(detail, R.id.button_goumai));

        // The resource's own buy button is passed in. The video test passes its own buy button id
        // instead.
        actOnDetail(detail, R.id.button_goumai, "1001", "发音清楚,很好用");
    }

    /** Comments come ten to a page; pulling up appends the next page, pulling down starts again. */
    @Test
    public void commentsLoadPageByPage() throws Exception {
        // Twelve comments are posted, 评论1 first. The first page of ten holds 评论12 down to 评论3, so
        // after loading more, row 11 holds 评论1, the oldest.
        for (int i = 1; i <= 12; i++) comment("13900000000", "1001", "评论" + i);
        Intent intent = new Intent().putExtra("goodType", 0).putExtra("goodId", "1001");
        PingLunActivity list = Robolectric.buildActivity(PingLunActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview_pinglun);
        // The waitFor needs the adapter to exist and hold exactly one page before the pull up is
        // simulated.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        BGARefreshLayout refresh = (BGARefreshLayout) list.findViewById(R.id.rl_modulename_refresh);
        ReflectionHelpers.callInstanceMethod(refresh, "beginLoadingMore"); // a pull up at the end
        waitFor(() -> rows.getAdapter().getCount() == 12);
        assertEquals("评论1", text(rows.getAdapter().getView(11, null, rows), R.id.tv_pinglun_cont));
        // Reads the private loadingMore field by reflection and waits until loading more has
        // ended. Only then does it pull down, so the refresh does not start while the second page
        // is still loading.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(refresh, "loadingMore"));
        refresh.beginRefreshing();
        // Back to 10 rows: a refresh replaces the list with the first page instead of appending to
        // it.
        waitFor(() -> rows.getAdapter().getCount() == 10);
    }

    /** A video tile opens PlayerActivity with the same detail calls. */
    @Test
    public void videoDetailShowsAndActs() throws Exception {
        comment("13900000000", "1003", "讲得清楚");
        loginAs("13800000000");
        Intent tile = new Intent().putExtra("id", "1003").putExtra("com.fi.filePath", "/sdcard/Video/android_video.mp4")
                .putExtra("com.fi.sku", "1").putExtra("type", 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, tile).setup().get();
        waitFor(() -> text(player, R.id.video_tv_name).length() > 0);
        // The video name joins its parts with '#'.
        assertEquals("同步微课#数学 四年级 上册#视频版", text(player, R.id.video_tv_name));
        assertEquals("大小：120.0MB", text(player, R.id.video_tv_size));
        assertEquals("分类：数学", text(player, R.id.video_tv_type));
        assertEquals("1条", text(player, R.id.button_pinglun));
        assertEquals("2次", text(player, R.id.button_xiazai));

        actOnDetail(player, R.id.btn_video_goumai, "1003", "讲得清楚");
    }

    /** The manifest's deep link opens a package (pkg/get): its sum of sizes and package price; the cart gets the package. */
    @Test
    public void deepLinkOpensAPackage() {
        loginAs("13800000000");
        // The link's query carries the goods id and type=1. The package's parts are not named in
        // the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pepep://goods?goodsId=2001&type=1"));
        // Asks the package manager which activity the manifest maps this link to. This proves the
        // intent filter itself, not only that the screen accepts the intent.
        assertEquals(ReSourceIntroductionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ReSourceIntroductionActivity detail = Robolectric.buildActivity(ReSourceIntroductionActivity.class, link).setup().get();
        waitFor(() -> text(detail, R.id.book_name).length() > 0);
        assertEquals("英语 三年级 全册", text(detail, R.id.book_name));
        assertEquals("价格：30.00元", text(detail, R.id.book_price));
        assertEquals("大小：93.0 MB", text(detail, R.id.book_size));
        detail.findViewById(R.id.button_goumai).performClick();
        // peekNextStartedActivity waits without taking the intent off the queue.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The cart holds only the package id, not the ids of the resources inside it.
        assertEquals(Collections.singletonList("2001"), server.userState("13800000000").get("cart"));
    }

    /** A bought resource offers 下载; once its row is "2" and its unpacked folder exists, 学习 (→ its player); folder gone, 下载 again. */
    @Test
    public void boughtResourceOffersDownloadOrStudy() {
        loginAs("13800000000");
        // A free order is created and paid, so 1002 counts as bought and the detail screen offers
        // 下载 instead of 购买.
        assertTrue(server.payFreeOrder("13800000000", server.createOrder("13800000000", "1002")));
        Intent tile = new Intent().putExtra("id", "1002").putExtra("type", 0);
        assertEquals("下载", text(open(tile), R.id.button_goumai));

        File folder = new File(Environment.getExternalStorageDirectory(), ".sys_android/SKU1002");
        assertTrue(folder.mkdirs());
        ContentValues row = new ContentValues();
        // The uid is taken from the same "identity" preference the app stores at login, so the row
        // belongs to the signed-in user.
        row.put("uid", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("identity", ""));
        row.put("goodsId", "1002");
        row.put("goodsType", "1");
        row.put("goodsSku", "SKU1002");
        row.put("downloadStatus", "2");
        // The stored path is the zip path: the folder path plus ".zip". The folder, not the zip,
        // is what is created and deleted here.
        row.put("goodsFilePath", folder.getPath() + ".zip");
        // try-with-resources closes the database after the single insert.
        try (SQLiteDatabase db = new MySQL(RuntimeEnvironment.getApplication(), "pep.db", null, 1).getWritableDatabase()) {
            db.insert("goodsInfo", null, row);
        }
        ReSourceIntroductionActivity detail = open(tile);
        assertEquals("学习", text(detail, R.id.button_goumai));
        detail.findViewById(R.id.button_goumai).performClick();
        Intent study = shadowOf(detail).getNextStartedActivity();
        assertEquals(RepeatActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("SKU1002", ((DowmLoadGoodBean) study.getSerializableExtra("goods")).getGoodsSku());
        // Only the folder is removed, and the row still says "2". The button still falls back to
        // 下载, so 学习 needs both the row status and the folder.
        assertTrue(folder.delete());
        assertEquals("下载", text(open(tile), R.id.button_goumai));
    }

    /**
     * Builds a detail screen and returns it only after its name is filled, so the button text
     * reflects the loaded detail.
     */
    private static ReSourceIntroductionActivity open(Intent tile) {
        ReSourceIntroductionActivity detail = Robolectric.buildActivity(ReSourceIntroductionActivity.class, tile).setup().get();
        waitFor(() -> text(detail, R.id.book_name).length() > 0);
        return detail;
    }

    /** Favorite on and off again, comments, share, then add to cart (→ ShoppingActivity). */
    private void actOnDetail(Activity detail, int buyButton, String id, String comments) throws Exception {
        detail.findViewById(R.id.button_shoucang).performClick();
        // Both the server's favorites list and the button's drawable must change before the next
        // click, in each direction.
        waitFor(() -> favorites().contains(id) && favShown(detail));
        detail.findViewById(R.id.button_shoucang).performClick();
        waitFor(() -> !favorites().contains(id) && !favShown(detail));

        detail.findViewById(R.id.button_pinglun).performClick();
        // The comment list is built from the intent the detail screen started, so it uses whatever
        // goods id and type the screen passed along.
        PingLunActivity list = Robolectric.buildActivity(PingLunActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview_pinglun)).getAdapter() != null);
        ListAdapter rows = ((ListView) list.findViewById(R.id.listview_pinglun)).getAdapter();
        List<String> texts = new ArrayList<>();
        // Each row view is created with getView, and its comment text is collected in adapter
        // order.
        for (int i = 0; i < rows.getCount(); i++) texts.add(text(rows.getView(i, null, null), R.id.tv_pinglun_cont));
        assertEquals(comments, String.join(",", texts));

        detail.findViewById(R.id.button_zhuanfa).performClick();
        // Sharing fails in the test environment. The toast's text ends with "分享失败了", and the start
        // of the message is not checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享失败了"));

        // Buy runs last because it starts ShoppingActivity and consumes the next started intent.
        detail.findViewById(buyButton).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ShoppingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList(id), server.userState("13800000000").get("cart"));
    }

    /**
     * userState returns untyped values, so the favorites list is cast unchecked.
     */
    @SuppressWarnings("unchecked")
    private List<String> favorites() {
        return (List<String>) server.userState("13800000000").get("favorites");
    }

    private static boolean favShown(Activity a) {
        // Compares the resource id that Robolectric recorded for the background drawable with the
        // red favorite icon.
        return shadowOf(a.findViewById(R.id.button_shoucang).getBackground()).getCreatedFromResId() == R.drawable.shoucanghong2x;
    }

    /** Writes a comment on the server as the given user (evaluation/save, as ToEvaluationActivity sends it). */
    private void comment(String mobile, String goodsId, String text) throws Exception {
        Map<String, String> token = server.loginUser(mobile);
        // The body nests the token map under "utoken", and the goods id and comment text under
        // "params".
        JSONObject body = new JSONObject().put("utoken", new JSONObject(token))
                .put("params", new JSONObject().put("goodsId", goodsId).put("evalCont", text));
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/shop/api/evaluation/save").openConnection();
        // setDoOutput makes HttpURLConnection send a POST once the output stream is opened.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status. Any status other than 200 fails
        // the seeding step.
        assertEquals(200, c.getResponseCode());
    }
}
