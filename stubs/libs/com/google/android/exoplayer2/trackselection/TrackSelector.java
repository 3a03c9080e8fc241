package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Type only. */
public abstract class TrackSelector {
}
