/*
 * Plays a local media file through ExoPlayer, with every read going through an EnDsF data source.
 * EnDsF is built from the password and encode length stored for the source id. The constructor
 * first requires the C007 marker row and then the source's row. loadSourceInfo checks each row
 * against the device id and decrypts it. The player itself is created lazily by initView through
 * preparePlayer. setSrc swaps the source and prepares again. releasePlayer frees the player and
 * keeps playWhenReady, so the next initView rebuilds it in the same state. Other controls assume
 * initView has run.
 */
package com.fi.peps.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fi.peps.EncrypedPlayer.Al;
import com.fi.peps.EncrypedPlayer.EnDsF;
import com.fi.peps.EncrypedPlayer.FiPlayerView;
import com.fi.peps.database.Dhelper;
import com.fi.peps.database.SourceInfo;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.File;

public class EncryptedPlayer {

    /**
     * One meter shared by all instances, feeding both the adaptive track selection and every EnDsF
     * factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private Handler handler;
    private SimpleExoPlayer player;
    /**
     * Skip sizes in milliseconds; a value of zero or less turns rewind or fast-forward into a
     * no-op.
     */
    private int rewindMs = 15000;
    private int fastForwardMs = 15000;
    private String sourceId;
    private String sourcePath;
    private boolean playWhenReady;
    private DefaultTrackSelector trackSelector;
    private Context context;
    private DataSource.Factory mediaSourceFactory;
    /**
     * Set by setSrc so that preparePlayer loads the media again even when the player already
     * exists; cleared after prepare.
     */
    private boolean pendingSrc;

    public EncryptedPlayer(Context context, String sourcePath, String sourceId) throws Exception {
        // Must be assigned before loadSourceInfo, which needs the context for the database and the
        // telephony service.
        this.context = context;
        // The C007 row is written by SourceUtil.getFileUrl once the app has been validated.
        // Without it, construction fails before the path or id is set.
        SourceInfo sourceInfo = loadSourceInfo("C007");
        if (sourceInfo == null) {
            throw new Exception("\uffe5\uffe5\uffe5\u6388\u6743\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002\uffe5\uffe5\uffe5\uffe5");
        }

        this.sourcePath = sourcePath;
        this.sourceId = sourceId;
        this.playWhenReady = true;
        sourceInfo = loadSourceInfo(this.sourceId);
        if (sourceInfo == null) {
            throw new Exception("\uffe5\uffe5\uffe5\u6587\u4ef6\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d\u3002\uffe5\uffe5\uffe5\uffe5");
        }
        // The factory captures the decrypted password and length. No player exists yet; initView
        // builds it.
        mediaSourceFactory = new EnDsF(BANDWIDTH_METER, sourceInfo.getPassword(), sourceInfo.getEncodeLength());
        // A no-argument Handler binds to the current thread's Looper, so the constructor must run
        // on a thread that has one.
        handler = new Handler();
    }

    /**
     * Reads the row for the id and recomputes md5Hex of the device id followed by the stored key
     * column. It throws if that differs from the stored sign, so a row written on another device
     * is rejected. Example: the C007 row holds no key, so both sides hash the device id followed
     * by the text null and match. Returns null when no row exists.
     */
    private SourceInfo loadSourceInfo(String sourceId) throws Exception {
        SourceInfo sourceInfo = null;
        Dhelper dbHelper = Du.getDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                SourceUtil.TABLE_SOURCE_INFO,
                new String[]{SourceUtil.COLUMN_SOURCE_ID, SourceUtil.COLUMN_PWS, SourceUtil.COLUMN_ENCODE, SourceUtil.COLUMN_SOURCE_SIGN, SourceUtil.COLUMN_SIGN},
                SourceUtil.COLUMN_SOURCE_ID + " = ?",
                new String[]{sourceId},
                null,
                null,
                null
        );

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String mdSign = SourceUtil.md5Hex(imei + cursor.getString(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_SOURCE_SIGN)));
            if(!mdSign.equals(cursor.getString(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_SIGN)))){
                throw new Exception("\uffe5\uffe5\uffe5\u4e0b\u8f7d\u8d44\u6e90\u5931\u6548\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002\uffe5\uffe5\uffe5\uffe5");
            }
            String password = Al.decrypt(imei, cursor.getString(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_PWS)));
            // The length is stored as encrypted decimal text, so it is decrypted and then parsed.
            // Text that is not a number throws NumberFormatException.
            int encodeLength = Integer.parseInt(Al.decrypt(imei, cursor.getString(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_ENCODE))));
            sourceInfo = new SourceInfo(sourceId, password, encodeLength);
            cursor.close();
        }

        return sourceInfo;
    }

    /**
     * Builds the player only once. The media is prepared when the player is new or a setSrc is
     * pending. prepare with resetPosition true starts each new source from the beginning.
     */
    private void preparePlayer() {
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            RenderersFactory renderersFactory = new DefaultRenderersFactory(context, null);
            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            // Applies the remembered flag so a player rebuilt after releasePlayer resumes or stays
            // paused as before.
            player.setPlayWhenReady(playWhenReady);
        }

        if (needNewPlayer || pendingSrc) {
            Uri uri = Uri.fromFile(new File(sourcePath));

            // Each read of the file goes through mediaSourceFactory, the EnDsF built from the
            // stored password and length.
            MediaSource mediaSource = new ExtractorMediaSource(uri, mediaSourceFactory, new DefaultExtractorsFactory(), handler, null);
            player.prepare(mediaSource, true, false);
            pendingSrc = false;
        }

    }


    public void fastForward() {
        if (fastForwardMs > 0) {
            // Clamped to the duration. Example: at 50,000 ms with a 60,000 ms duration and the
            // default 15,000 ms step, the seek goes to 60,000.
            seekTo(Math.min(player.getCurrentPosition() + fastForwardMs, player.getDuration()));
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public float getVolume() {
        return player.getVolume();
    }

    /**
     * Shows the controller and starts playback once ready.
     */
    public void initView(FiPlayerView view, ExoPlayer.EventListener listener) {
        initView(view, true, true, listener);
    }


    public void initView(FiPlayerView view, boolean useController, ExoPlayer.EventListener listener) {
        initView(view, useController, true, listener);
    }

    /**
     * autoPlay and the listener take effect only when no player exists yet. For an existing player
     * the view is just attached.
     */
    public void initView(FiPlayerView view, boolean useController, boolean autoPlay, ExoPlayer.EventListener listener) {
        playWhenReady = autoPlay;
        if (player == null) {
            preparePlayer();
            if (listener != null) {
                player.addListener(listener);
            }
        }
        view.setPlayer(player);
        view.setUseController(useController);
    }

    public boolean isPlayReady() {
        return player.getPlayWhenReady();
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Keeps the current play flag for the next preparePlayer. The source path and factory stay
     * set, so the rebuilt player reloads the same file.
     */
    public void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    public void resume() {
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            // Any exception from the call is replaced by a RuntimeException with a fixed message.
            throw new RuntimeException("\uffe5\uffe5\uffe5\u89e3\u5bc6\u9519\u8bef\u3002\uffe5\uffe5\uffe5\uffe5");
        }
    }

    public void rewind() {
        if (rewindMs > 0) {
            // Example: at 10,000 ms with a 15,000 ms step, max(-5,000, 0) seeks to 0.
            seekTo(Math.max(player.getCurrentPosition() - rewindMs, 0));
        }
    }

    /**
     * Keeps every seek within zero to the current duration.
     */
    public void seekTo(long position) {
        if (position < 0) {
            player.seekTo(0);
        } else if (position > getDuration()) {
            player.seekTo(getDuration());
        } else {
            player.seekTo(position);
        }
    }

    public void setFastForwardMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public void setRewindMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setSpeed(float speed) {
        // Pitch stays at 1, so only the playback speed changes.
        PlaybackParameters nowParameters = new PlaybackParameters(speed, 1f);
        player.setPlaybackParameters(nowParameters);
    }

    public void setSrc(String sourcePath, String sourceId) {
        this.sourcePath = sourcePath;
        this.sourceId = sourceId;
        try {
            // The row is looked up and checked like in the constructor. Any failure, including a
            // missing row, reaches the caller as a RuntimeException with the original message.
            SourceInfo sourceInfo = loadSourceInfo(sourceId);
            mediaSourceFactory = new EnDsF(BANDWIDTH_METER, sourceInfo.getPassword(), sourceInfo.getEncodeLength());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        // Forces preparePlayer to load the new file. If no player exists yet, preparePlayer also
        // creates one here.
        pendingSrc = true;
        preparePlayer();
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public void stop() {
        player.stop();
    }

}
