package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. */
public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    /** Estimated bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
