package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Carries the Context the player uses for its cache directory. */
public class DefaultRenderersFactory implements RenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context, DrmSessionManager<?> drmSessionManager) {
        this.context = context;
    }
}
