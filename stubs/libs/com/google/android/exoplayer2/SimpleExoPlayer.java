/*
 * Nothing plays until the whole media has been read and written to disk, unlike ExoPlayer, which
 * streams and starts while still loading, so a large file means a long BUFFERING state and a full
 * copy in the cache directory.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.x's SimpleExoPlayer, which is not served here. prepare() reads the
 * MediaSource (through its DataSource, so decryption runs) to the end on a worker thread into a
 * temp file in the cache directory ("exo*-" + the media's file name), and hands that path to
 * android.media.MediaPlayer; the controls map onto it. EventListeners are called on the main
 * Looper: onLoadingChanged(true) and state BUFFERING on prepare; once prepared
 * onLoadingChanged(false) then onPlayerStateChanged(playWhenReady, STATE_READY); at the end
 * STATE_ENDED; a read or MediaPlayer error gives onPlayerError and STATE_IDLE.
 * Call it from the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private interface Event {
        void dispatch(EventListener listener);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private long pendingPositionMs;
    private int generation;
    private boolean released;

    private MediaPlayer mediaPlayer;
    private boolean mediaPrepared;
    private File mediaFile;

    private SurfaceHolder surfaceHolder;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setDisplay(null);
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int load = ++generation;
        if (!resetPosition && mediaPlayer != null && mediaPrepared) {
            pendingPositionMs = mediaPlayer.getCurrentPosition();
        } else if (resetPosition) {
            pendingPositionMs = 0;
        }
        releaseMedia();
        dispatch(l -> l.onLoadingChanged(true));
        setState(STATE_BUFFERING);
        final File dir = cacheDir();
        Thread loader = new Thread(() -> {
            try {
                File file = mediaSource.readToFile(dir);
                mainHandler.post(() -> onLoaded(load, file));
            } catch (IOException e) {
                mainHandler.post(() -> onFailed(load, ExoPlaybackException.createForSource(e)));
            } catch (RuntimeException e) {
                mainHandler.post(() -> onFailed(load, ExoPlaybackException.createForSource(new IOException(e))));
            }
        }, "ExoPlayerStub:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoaded(int load, File file) {
        if (load != generation || released) {
            file.delete();
            return;
        }
        mediaFile = file;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            mediaPrepared = true;
            mp.setVolume(volume, volume);
            if (pendingPositionMs > 0) {
                mp.seekTo((int) pendingPositionMs);
            }
            dispatch(l -> l.onLoadingChanged(false));
            setState(STATE_READY);
            if (playWhenReady) {
                startPlayback();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                onFailed(generation, ExoPlaybackException.createForRenderer(
                        new IOException("MediaPlayer error " + what + "/" + extra), 0));
            }
            return true;
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            if (surfaceHolder != null && surfaceHolder.getSurface() != null
                    && surfaceHolder.getSurface().isValid()) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onFailed(load, ExoPlaybackException.createForRenderer(e, 0));
        }
    }

    private void onFailed(int load, final ExoPlaybackException error) {
        if (load != generation || released) {
            return;
        }
        generation++;
        releaseMedia();
        dispatch(l -> l.onPlayerError(error));
        setState(STATE_IDLE);
    }

    private void startPlayback() {
        mediaPlayer.start();
        applyPlaybackParameters();
    }

    private void applyPlaybackParameters() {
        // Below API 23 speed and pitch are kept and reported to listeners but never applied,
        // unlike ExoPlayer, which changes them itself on older versions too.
        if (Build.VERSION.SDK_INT < 23 || mediaPlayer == null || !mediaPrepared) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            return; // a non-zero speed would start a paused MediaPlayer; applied on start
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        } catch (RuntimeException ignored) {
            // the platform player refused these parameters; keep playing at the current speed
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPrepared && state == STATE_READY) {
            if (playWhenReady) {
                startPlayback();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        final int s = state;
        dispatch(l -> l.onPlayerStateChanged(playWhenReady, s));
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        if (mediaPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingPositionMs;
    }

    /** The duration in ms, or C.TIME_UNSET before the media is prepared. */
    public long getDuration() {
        if (mediaPrepared) {
            return mediaPlayer.getDuration();
        }
        return C.TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        pendingPositionMs = position;
        if (mediaPrepared) {
            mediaPlayer.seekTo((int) Math.min(position, Integer.MAX_VALUE));
            if (state == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    startPlayback();
                }
            }
        }
        dispatch(EventListener::onPositionDiscontinuity);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPrepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        final PlaybackParameters p = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        this.playbackParameters = p;
        applyPlaybackParameters();
        dispatch(l -> l.onPlaybackParametersChanged(p));
    }

    /** Shows the video on holder's surface (null: no video output). */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
            setDisplay(holder.getSurface() != null && holder.getSurface().isValid() ? holder : null);
        } else {
            setDisplay(null);
        }
    }

    private void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDisplay(holder);
        } catch (RuntimeException ignored) {
            // the surface went away meanwhile
        }
    }

    /** Stops playback and drops the media; prepare() again to play. */
    public void stop() {
        generation++;
        releaseMedia();
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        generation++;
        releaseMedia();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** One of the STATE_ constants. */
    public int getPlaybackState() {
        return state;
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            mediaPrepared = false;
            try {
                player.release();
            } catch (RuntimeException ignored) {
                // already released by the platform
            }
        }
        if (mediaFile != null) {
            mediaFile.delete();
            mediaFile = null;
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        final boolean pwr = playWhenReady;
        dispatch(l -> l.onPlayerStateChanged(pwr, newState));
    }

    private void dispatch(final Event event) {
        mainHandler.post(() -> {
            for (EventListener listener : listeners) {
                event.dispatch(listener);
            }
        });
    }

    private File cacheDir() {
        File dir = context != null ? context.getCacheDir() : null;
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        dir.mkdirs();
        return dir;
    }
}
