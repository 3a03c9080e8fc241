package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. The error handed to EventListener.onPlayerError. */
public final class ExoPlaybackException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** The media could not be read (the DataSource failed). */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** The media could not be played (the platform player failed). */
    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }
}
