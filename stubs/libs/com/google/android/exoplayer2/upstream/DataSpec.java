package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. Which part of which media a DataSource is asked to open. */
public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    /** The whole of uri. */
    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
