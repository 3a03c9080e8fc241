/*
 * Robolectric tests of the repeat-listening screen, built on StudyFixture's licence rows, package
 * folders and the played list that receives the text of each media file MediaPlayer opens.
 * repeatScreen writes a licensed package with a two-lesson contents tree and starts RepeatActivity
 * with a goods row. The tests then click tree rows, playback buttons and the follow-read controls,
 * and check texts, popup state, the MediaRecorder shadow and private fields read by reflection. A
 * QR package test draws a QR code into a synthetic camera frame and feeds it to CaptureActivity.
 */
package pep.com.pepep;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import pep.com.pepep.activity.Main2Activity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.followingReadUtils.YieldArcView;
import pep.com.pepep.zxing.scanner.CaptureActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepeatTest extends StudyFixture {

    /** RepeatActivity as My downloads opens a downloaded repeat package (goods row from the database). */
    private RepeatActivity openPackage() throws Exception {
        return repeatScreen().get();
    }

    /**
     * Stores the licence for SKU1002 first, then writes the package files into the folder
     * store/u1, while the goods row names store/u1.zip. The three parts' plain texts begin L1A,
     * L1B and L2A. Returns the controller rather than the activity, so a caller can drive pause,
     * stop and destroy itself.
     */
    private ActivityController<RepeatActivity> repeatScreen() throws Exception {
        licence("SKU1002");
        write(new File(store, "u1"), "pepep_contents.xml", CONTENTS, "audio/l1a.m4a", media("L1A"),
                "audio/l1b.m4a", media("L1B"), "audio/l2a.m4a", media("L2A"));
        return Robolectric.buildActivity(RepeatActivity.class, new Intent().putExtra("跳转", "学习")
                .putExtra("goods", goodsRow("1002", 1, "2", new File(store, "u1.zip").getPath(), null))).setup();
    }

    /**
     * Waits until exactly count files have been opened, then checks the newest one. Each media
     * text starts with its label, so "L1B" matches the file whose plain text is L1B followed by
     * dots.
     */
    private void plays(String lesson, int count) {
        waitFor(() -> played.size() == count);
        assertTrue(played.get(count - 1).startsWith(lesson));
    }

    /** The contents tree from pepep_contents.xml; a lesson plays, runs on to the next at its end, prev/next walk the lessons. */
    @Test
    public void contentsTreePlaysLessonByLesson() throws Exception {
        RepeatActivity a = openPackage();
        assertEquals("Unit One", text(a, R.id.tb_title));
        ListView tree = a.findViewById(R.id.listview_repeat);
        // Only the two lessons show at first. Clicking Lesson 1 at row 0 opens its two parts,
        // giving four rows: Lesson 1, Part A, Part B, Lesson 2.
        assertEquals(2, tree.getAdapter().getCount());
        tree.performItemClick(null, 0, 0);
        assertEquals(4, tree.getAdapter().getCount());
        // Row 1 is now Lesson 1's Part A, so l1a.m4a is the first file played.
        tree.performItemClick(null, 1, 1);
        plays("L1A", 1);
        // The fixture reports every file as 2000 ms long, which the screen shows as 00:02.
        waitFor(() -> "00:02".equals(text(a, R.id.time_size)));

        // Advancing the main looper 3 seconds runs past the 2-second end, so the screen moves on
        // to Part B by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        plays("L1B", 2);
        a.findViewById(R.id.audio_next).performClick();
        plays("L2A", 3);
        // Lesson 2's Part A is the last part in the tree, so next only shows the end toast and
        // plays nothing. The previous click after it goes back to Lesson 1's Part B as the fourth
        // play.
        a.findViewById(R.id.audio_next).performClick();
        assertEquals("已到结尾！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.audio_last).performClick();
        plays("L1B", 4);
    }

    /** A-B repeat marks A and B on the SeekBarPressure; follow-read plays A-B, then records the reader (YieldArcView). */
    @Test
    public void abRepeatAndFollowReadWithRecording() throws Exception {
        RepeatActivity a = openPackage();
        ListView tree = a.findViewById(R.id.listview_repeat);
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, 1, 1);
        waitFor(() -> "00:02".equals(text(a, R.id.time_size)));

        // The first repeat click shows the A-B seek bar with start 00:00 and the full 00:02
        // length; a second click hides it again.
        a.findViewById(R.id.audio_repeat).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekbar).getVisibility());
        assertEquals("00:00", text(a, R.id.bofangshichang));
        assertEquals("00:02", text(a, R.id.time_size));
        a.findViewById(R.id.audio_repeat).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.seekbar).getVisibility());

        // RECORD_AUDIO is granted before follow-read starts, since the recording step follows
        // playback.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Follow-read is switched on, then play is pressed; the popup that opens holds the
        // YieldArcView.
        a.findViewById(R.id.audio_gendu).performClick();
        a.findViewById(R.id.audio_bofang).performClick();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(panel.findViewById(R.id.yield_view) instanceof YieldArcView);
        // The recorder is created asynchronously, so the test waits for the private mediaRecorder
        // field before taking its shadow.
        waitFor(() -> ReflectionHelpers.getField(a, "mediaRecorder") != null);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pep_temp.amr").getPath(), recorder.getOutputPath());
        // Closing the popup releases the recorder and shows the progress bar again.
        panel.findViewById(R.id.closepop).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /** Leaving follow-read with Back, or closing the screen while it records, stops the follow timer and frees the recorder. */
    @Test
    public void backOrClosingTheScreenStopsFollowRead() throws Exception {
        ActivityController<RepeatActivity> c = repeatScreen();
        RepeatActivity a = c.get();
        ListView tree = a.findViewById(R.id.listview_repeat);
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, 1, 1);
        waitFor(() -> "00:02".equals(text(a, R.id.time_size)));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ShadowMediaRecorder recorder = followUntilRecording(a);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        // Back is sent as a down-and-up pair to the popup's root view. Afterwards the popup is
        // hidden, the recorder released and the progress bar visible, the same result as closepop.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        // A second round records again, then the controller takes the activity through pause, stop
        // and destroy.
        recorder = followUntilRecording(a);
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // mProgress is sampled after destroy and again 100 ms later; equal values show the follow
        // timer no longer advances it.
        int progress = ReflectionHelpers.getField(a, "mProgress");
        Thread.sleep(100);
        assertEquals(progress, (int) ReflectionHelpers.getField(a, "mProgress"));
    }

    /** Follow-read (跟读, then play) until the reader is being recorded. */
    private static ShadowMediaRecorder followUntilRecording(RepeatActivity a) {
        a.findViewById(R.id.audio_gendu).performClick();
        a.findViewById(R.id.audio_bofang).performClick();
        // This waits for the mRecording flag rather than for the field alone, so the returned
        // shadow belongs to a recorder that has already started.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "mRecording"));
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mediaRecorder"));
    }

    /** A 640x480 preview frame (Robolectric's camera) showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // The 400x400 code sits at offset (120, 40), which centres it in 640x480: (640-400)/2 =
        // 120 and (480-400)/2 = 40.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // 640*480*3/2 = 460800 bytes is the size of a 4:2:0 frame such as NV21. Only the first
        // 307200 luminance bytes are written below; the chroma part stays zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                // Dark modules get luminance 0 and all other pixels 255. (byte) 255 is stored as
                // -1, which reads back as 255 unsigned. The index is row-major: pixel (130, 50) is
                // 50*640+130 = 32130.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** A repeat package without contents (a QR package) opens the scanner; a scanned code plays its file. */
    @Test
    public void qrPackageScansAndPlaysTheCodedFile() throws Exception {
        // The q7 folder holds only audio files and no pepep_contents.xml. goodsRow's returned bean
        // is not used, because the downloads list shows the row from the database.
        licence("SKU1007");
        write(new File(store, "q7"), "audio/p1.m4a", media("QP1"), "audio/p2.m4a", media("QP2"));
        goodsRow("1007", 1, "2", new File(store, "q7.zip").getPath(), null);
        DownLoadActivity d = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        // Tapping the icon of the first downloaded row starts the scanner, passing the folder path
        // (not the zip path) as qrpath.
        button(list(d, R.id.downloadedrecyclerview), 0, R.id.but_icon).performClick();
        Intent scan = shadowOf(d).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(new File(store, "q7").getPath(), scan.getStringExtra("qrpath"));

        // Without camera info the scanner finishes at once. Adding a camera and granting CAMERA
        // lets the next instance stay open.
        assertTrue(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get().isFinishing()); // no camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // A frame coding p2 leads to audio/p2.m4a being played, seen as the text QP2; the camera
        // argument is null. The code p9 has no matching file and only shows a toast.
        c.onPreviewFrame(frame("p2"), null);
        waitFor(() -> !played.isEmpty());
        assertTrue(played.get(0).startsWith("QP2"));
        c.onPreviewFrame(frame("p9"), null);
        waitFor(() -> "未找到二维码对应的资源".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Main2Activity shows the follow-read panel. */
    @Test
    public void main2ShowsTheFollowReadPanel() {
        // Main2Activity is started without extras and is checked only for the panel's views.
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertTrue(a.findViewById(R.id.yield_view) instanceof YieldArcView);
        assertNotNull(a.findViewById(R.id.closepop));
    }
}
