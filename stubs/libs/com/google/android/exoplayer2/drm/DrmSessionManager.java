package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Type only (DefaultRenderersFactory's second argument; the app passes null). */
public interface DrmSessionManager<T> {
}
