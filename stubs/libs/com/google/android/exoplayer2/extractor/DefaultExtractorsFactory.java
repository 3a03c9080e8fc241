package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
