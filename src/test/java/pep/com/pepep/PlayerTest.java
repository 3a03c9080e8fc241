/*
 * Checks how PlayerActivity plays a downloaded, encrypted video, using StudyFixture's store,
 * media, write, goodsRow and licence helpers and its played list. A ShadowMediaPlayer create
 * listener collects every player the activity makes, so the tests can check both playback and
 * release. One test opens the player as the downloads list does and another as the detail screen
 * does. The third shows that without licence rows nothing plays, and that the refusal message
 * changes with its cause, probing EncryptedPlayer directly.
 */
package pep.com.pepep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.fi.peps.util.EncryptedPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends StudyFixture {
    /**
     * Filled by the create listener. JUnit makes a new test instance for each test, so every test
     * starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** PlayerActivity as My downloads (SmartServicePagerAdapter) opens a downloaded video. */
    private ActivityController<PlayerActivity> studyVideo() throws Exception {
        // The listener must be in place before the activity is built, or its player would not be
        // recorded.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        write(store, "v3.mp4", media("VIDEO-3"));
        // The 2 passed here comes back as the resume record's "type".
        DowmLoadGoodBean goods = goodsRow("1003", 2, "2", new File(store, "v3.mp4").getPath(), null);
        // studySku must match the SKU given to licence, and studyPath is the file written above.
        return Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("shopstatus", "xx").putExtra("type", 0)
                .putExtra("id", "1003").putExtra("goods", goods).putExtra("studySku", "SKU1003")
                .putExtra("studyPath", goods.getGoodsFilePath())).setup();
    }

    /** A downloaded video decrypts and plays; leaving saves the resume record, closing releases the player. */
    @Test
    public void downloadedVideoPlaysSavesItsPlaceAndIsReleased() throws Exception {
        // Licence rows for SKU1003 have to exist before the activity starts, because the player is
        // refused without them.
        licence("SKU1003");
        ActivityController<PlayerActivity> c = studyVideo();
        waitFor(() -> !played.isEmpty());
        assertTrue(played.get(0).startsWith("VIDEO-3"));
        waitFor(() -> players.get(0).isReallyPlaying());
        // The buy/study button is disabled while the video plays.
        assertFalse(c.get().findViewById(R.id.btn_video_goumai).isEnabled());

        // Pausing writes the resume record to bofangjilu: type, path and sku.
        c.pause();
        SharedPreferences resume = app.getSharedPreferences("bofangjilu", Context.MODE_PRIVATE);
        assertEquals(2, resume.getInt("type", 0));
        assertEquals(new File(store, "v3.mp4").getPath(), resume.getString("path", null));
        assertEquals("SKU1003", resume.getString("sku", null));
        // Destroying the activity releases the player, which leaves the shadow in END.
        c.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** Without the validated row (the licence refused) the player refuses, nothing plays and no record is kept. */
    @Test
    public void withoutTheLicenceRowsThePlayerRefuses() throws Exception {
        ActivityController<PlayerActivity> c = studyVideo();
        // The refusal shows as a toast. Its text is kept only to compare with the later causes.
        String noLicence = ShadowToast.getTextOfLatestToast();
        assertNotNull(noLicence);
        // Pausing a refused player writes no resume record.
        c.pause();
        assertFalse(app.getSharedPreferences("bofangjilu", Context.MODE_PRIVATE).contains("path"));
        assertTrue(players.isEmpty() && played.isEmpty());

        // licence() with no SKU gives the validated rows but no key for SKU1003, and the message
        // differs.
        licence();
        String noSkuKey = refusal();
        assertNotEquals(noLicence, noSkuKey);
        // A different device id changes the refusal again, so the device id takes part in the
        // check.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("000000000000000");
        assertNotEquals(noSkuKey, refusal());
    }

    /**
     * Builds EncryptedPlayer directly and returns the exception's message. If construction
     * succeeds, the test fails.
     */
    private String refusal() {
        try {
            new EncryptedPlayer(app, new File(store, "v3.mp4").getPath(), "SKU1003");
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("played without its key");
        return null;
    }

    /** On the video detail screen a bought, downloaded video shows 学习 and plays there. */
    @Test
    public void detailScreenStudiesADownloadedVideo() throws Exception {
        // Paying the free order for 2002 gives this user 1003, which 2002 contains.
        server.payFreeOrder("13800000000", server.createOrder("13800000000", "2002"));
        licence("SKU1003");
        write(store, "v3.mp4", media("VIDEO-3"));
        goodsRow("1003", 2, "2", new File(store, "v3.mp4").getPath(), null);
        // No goods extra is passed. The screen finds ownership and the download itself, and only
        // then shows 学习.
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("id", "1003").putExtra("type", 0)).setup().get();
        Button study = a.findViewById(R.id.btn_video_goumai);
        waitFor(() -> "学习".equals(study.getText().toString()));
        study.performClick();
        waitFor(() -> !played.isEmpty());
        assertTrue(played.get(0).startsWith("VIDEO-3"));
        assertFalse(study.isEnabled());
    }
}
