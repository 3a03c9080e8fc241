package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Told about a source's transfers. */
public interface TransferListener<S> {
    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
