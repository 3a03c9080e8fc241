package com.fi.peps.EncrypedPlayer;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes an EnDS (encrypted head only) for each read of the player.
 */
public class EnDsF implements DataSource.Factory {
    private final TransferListener<? super DataSource> listener;
    private final String key;
    private final int encryptedSize;

    public EnDsF(TransferListener<? super DataSource> listener, String key, int encryptedSize) {
        this.listener = listener;
        this.key = key;
        this.encryptedSize = encryptedSize;
    }

    @Override
    public DataSource createDataSource() {
        return new EnDS(listener, key, encryptedSize);
    }
}
