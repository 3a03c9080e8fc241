package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Marker type; playback is done by android.media.MediaPlayer. */
public interface RenderersFactory {
}
