package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. */
public final class C {
    /** Unknown length of a DataSpec / data read. */
    public static final int LENGTH_UNSET = -1;
    /** Unknown time (e.g. the duration before the media is prepared). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
