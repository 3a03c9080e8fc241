package com.google.android.exoplayer2.source;

import java.io.File;
import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses. A media the player can prepare. */
public interface MediaSource {
    /**
     * Reads the whole media into a new file in dir and returns it (called by the player on a
     * worker thread).
     */
    File readToFile(File dir) throws IOException;
}
