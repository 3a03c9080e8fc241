/*
 * Exercises downloading goods from the detail screens and from My downloads against the test
 * server. On detail screens the request ends at the licence check: the app's Chinese refusal toast
 * shows, licensed() stays false, and the goodsInfo row is read back through column. Tests behind
 * that check seed rows and served files with the fixture helpers. They then follow DownLoadTask
 * either to a fetched or unpacked file, status "2" and the study intent, or to a failure that sets
 * status "1" again. Robolectric reports mobile data, so the screens that download ask first, and
 * goOnMobileData answers.
 */
package pep.com.pepep;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.fi.peps.util.Du;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.util.AsyncTaskManager;
import pep.com.pepep.util.DownLoadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends StudyFixture {

    /** Clicks 继续 on the app's no-Wi-Fi dialog (Robolectric's phone is on mobile data). */
    private static void goOnMobileData() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The app's own refusal (Chinese text), not a client library's error. */
    private static void refused() {
        // CJK characters lie far above U+2000, while an English library message has none there.
        // One such character is enough to tell the app's text from a library error.
        assertTrue(ShadowToast.getTextOfLatestToast().chars().anyMatch(c -> c > 0x2000));
    }

    private boolean licensed() {
        // Any row matching the query counts. After each refusal checked here, no such row may
        // exist.
        return Du.getDbHelper(app).getReadableDatabase().rawQuery("select * from T001 where C001='C007'", null).getCount() > 0;
    }

    /** A bought package's 下载 on its detail screen asks goods/findActCode, stores the row, then its URL task meets the licence refusal; no download starts. */
    @Test
    public void detailDownloadEndsInTheLicenceRefusal() {
        server.payFreeOrder("13800000000", server.createOrder("13800000000", "1002"));
        ReSourceIntroductionActivity a = Robolectric.buildActivity(ReSourceIntroductionActivity.class,
                new Intent().putExtra("id", "1002").putExtra("type", 0).putExtra("du", "fu")).setup().get();
        Button download = a.findViewById(R.id.button_goumai);
        // The label turns to 下载 only once the detail answer shows the package as bought.
        waitFor(() -> "下载".equals(download.getText().toString()));
        download.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        refused();
        assertFalse(licensed());
        // No dialog appears on this path at all, unlike downloadIsRefused, where the mobile-data
        // dialog comes first.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("下载", download.getText().toString());
        // The row is stored with status "1" and actCode "noactive" even though the download was
        // refused.
        assertEquals("1", column("1002", "downloadStatus"));
        assertEquals("noactive", column("1002", "actCode"));
    }

    /** From the video detail screen (PlayerActivity), the package 2002 having bought video 1003. */
    @Test
    public void videoDetailDownloadEndsInTheLicenceRefusal() {
        server.payFreeOrder("13800000000", server.createOrder("13800000000", "2002"));
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("id", "1003").putExtra("type", 0)).setup().get();
        // The video was bought through package 2002, so its own detail button offers the download.
        downloadIsRefused(a.findViewById(R.id.btn_video_goumai));
        assertEquals("SKU1003", column("1003", "goodsSku"));
    }

    /** 下载 on a detail screen, on mobile data: the button ends in 下载失败 as the licence server refuses. */
    private void downloadIsRefused(Button download) {
        waitFor(() -> "下载".equals(download.getText().toString()));
        download.performClick();
        goOnMobileData();
        // Here the button ends in 下载失败, whereas the package's detail screen above returns to 下载.
        waitFor(() -> "下载失败".equals(download.getText().toString()));
        refused();
        assertFalse(licensed());
    }

    /** Behind the check: a queued row of My downloads fetches its zip, unpacks it (GBK names) and studies. */
    @Test
    public void queuedDownloadUnpacksItsZipAndOpensTheRepeatPlayer() throws Exception {
        // The second audio file has a Chinese name, so a wrong name encoding would fail the isFile
        // check below.
        byte[] zip = zip("u1/pepep_contents.xml", CONTENTS, "u1/audio/l1a.m4a", media("A"), "u1/audio/第二课.m4a", media("B"));
        goodsRow("1002", 1, "1", null, serve("/res/u1.zip", zip, zip.length));
        DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        RecyclerView list = list(a, R.id.downloadedrecyclerview);
        // My downloads starts the queued row by itself. Only the mobile-data question needs an
        // answer.
        goOnMobileData();
        Button study = button(list, 0, R.id.but_icon);
        waitFor(() -> "学习".equals(study.getText().toString()));
        assertTrue(new File(store, "u1/audio/第二课.m4a").isFile());
        // The zip is removed after unpacking, yet goodsFilePath still names it, as checked next.
        assertFalse(new File(store, "u1.zip").exists());
        assertEquals("2", column("1002", "downloadStatus"));
        assertEquals(new File(store, "u1.zip").getPath(), column("1002", "goodsFilePath"));
        // The finished task no longer counts as running, so the next queued download can start.
        assertFalse(AsyncTaskManager.hasTaskRunning());

        study.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RepeatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SKU1002", ((DowmLoadGoodBean) next.getSerializableExtra("goods")).getGoodsSku());
    }

    /** Downloaded tab with a bought (not fetched) goods, a video and a package: download, study, delete; deleted tab: re-download. */
    @Test
    public void myDownloadsDownloadStudyDeleteAndRedownload() throws Exception {
        // Three rows: 1006 bought but not fetched (status "0"), video 1003 with its file, and
        // package 1002 whose unpacked u1 folder exists.
        goodsRow("1006", 2, "0", null, null);
        write(store, "v3.mp4", media("V"));
        goodsRow("1003", 2, "2", new File(store, "v3.mp4").getPath(), "http://x/v3.mp4");
        write(new File(store, "u1"), "pepep_contents.xml", CONTENTS);
        goodsRow("1002", 1, "2", new File(store, "u1.zip").getPath(), "http://x/u1.zip");
        DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        RecyclerView list = list(a, R.id.downloadedrecyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the video, so the rows are not in insertion order.
        assertEquals("第1003册视频版", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_goodsName)).getText().toString());

        Button download = button(list, 0, R.id.but_icon);
        download.performClick();
        goOnMobileData();
        waitFor(() -> "下载失败".equals(download.getText().toString()));
        refused();

        button(list, 1, R.id.but_icon).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(store, "v3.mp4").getPath(), next.getStringExtra("studyPath"));
        assertEquals("SKU1003", next.getStringExtra("studySku"));

        // Delete removes the unpacked folder and sets status "3". The row also leaves the
        // downloaded list.
        button(list, 2, R.id.delete_button).performClick();
        assertFalse(new File(store, "u1").exists());
        assertEquals("3", column("1002", "downloadStatus"));
        assertEquals(2, list.getAdapter().getItemCount());

        a.findViewById(R.id.rb11).performClick();
        RecyclerView deleted = list(a, R.id.deleterecyclerview);
        assertEquals(1, deleted.getAdapter().getItemCount());
        // Re-downloading from the deleted tab sets status "1" and takes the row off that list at
        // once.
        button(deleted, 0, R.id.but_icon).performClick();
        assertEquals("1", column("1002", "downloadStatus"));
        assertEquals(0, deleted.getAdapter().getItemCount());
    }

    /** In a deleted list longer than the screen, a row scrolled into view re-downloads its own goods. */
    @Test
    public void aScrolledDeletedRowRedownloadsItsOwnGoods() {
        // Thirty deleted rows, ids 1010 to 1039, more than one screen holds.
        for (int i = 10; i < 40; i++) goodsRow("10" + i, 1, "3", null, null);
        DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        a.findViewById(R.id.rb11).performClick();
        RecyclerView deleted = list(a, R.id.deleterecyclerview);
        LinearLayoutManager rows = (LinearLayoutManager) deleted.getLayoutManager();
        // The last position visible before scrolling; the scroll must show a later one.
        int firstScreen = rows.findLastVisibleItemPosition();
        deleted.scrollBy(0, deleted.getHeight());
        int last = rows.findLastVisibleItemPosition();
        assertTrue(last > firstScreen);
        button(deleted, last, R.id.but_icon).performClick();
        // The deleted list shows the last inserted row first, so position p holds "10" + (39 - p).
        // For example, p = 12 is 1027 and p = 0 is 1039.
        assertEquals("1", column("10" + (39 - last), "downloadStatus"));
        // Thirty rows minus the one sent back to download leaves 29.
        assertEquals(29, deleted.getAdapter().getItemCount());
    }

    /** A task without its button (screen gone) still downloads and ends. */
    @Test
    public void aTaskWithoutItsButtonStillDownloads() throws Exception {
        byte[] body = media("V6");
        goodsRow("1006", 2, "1", null, null);
        assertTrue(store.mkdirs()); // as the callers do before starting a task
        // The button argument is null, as when the screen that started the task is gone. The task
        // must still write the file and the status.
        new DownLoadTask("SKU1006", serve("/v/v6.mp4", body, body.length), "1006", null, app, pepDb()).execute();
        waitFor(() -> "2".equals(column("1006", "downloadStatus")));
        assertEquals(body.length, new File(store, "v6.mp4").length());
    }

    /** A body shorter than its Content-Length is a failure shown on the row; the task ends and the part file goes. */
    @Test
    public void aShortBodyFailsAndFreesTheQueue() throws Exception {
        byte[] body = media("V6");
        // The declared length is twice the body, so the stream ends half-way and the download must
        // count as failed.
        goodsRow("1006", 2, "1", null, serve("/v/v6.mp4", body, body.length * 2));
        DownLoadActivity a = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        RecyclerView list = list(a, R.id.downloadedrecyclerview);
        goOnMobileData();
        Button row = button(list, 0, R.id.but_icon);
        waitFor(() -> "下载失败".equals(row.getText().toString()));
        // The partial file is removed, so no half-written video is left to study.
        assertFalse(new File(store, "v6.mp4").exists());
        assertFalse(AsyncTaskManager.hasTaskRunning());
        assertEquals("1", column("1006", "downloadStatus"));
    }
}
