package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Estimates the bitrate from the transfers it is told about (last completed transfer). */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long transferStartMs;
    private long bytesInTransfer;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        transferStartMs = SystemClock.elapsedRealtime();
        bytesInTransfer = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        bytesInTransfer += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0 && bytesInTransfer > 0) {
            bitrateEstimate = bytesInTransfer * 8000 / elapsedMs;
        }
    }
}
