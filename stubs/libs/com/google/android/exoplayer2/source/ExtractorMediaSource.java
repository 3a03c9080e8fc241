package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for ExoPlayer 2.x (before 2.9), which is not served here: only what the app uses.
 * The media at uri, read through dataSourceFactory.createDataSource() (so a decrypting source
 * runs) with open(new DataSpec(uri)), read to the end and close(). The Handler is ignored; a
 * load error is reported to the EventListener (if any) on the main Looper.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventListener = eventListener;
    }

    @Override
    public File readToFile(File dir) throws IOException {
        String name = uri.getLastPathSegment();
        File file = File.createTempFile("exo", "-" + (name == null ? "media" : name), dir);
        boolean done = false;
        try {
            DataSource source = dataSourceFactory.createDataSource();
            try (OutputStream out = new FileOutputStream(file)) {
                source.open(new DataSpec(uri));
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                source.close();
            }
            done = true;
            return file;
        } catch (final IOException e) {
            if (eventListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> eventListener.onLoadError(e));
            }
            throw e;
        } finally {
            if (!done) {
                file.delete();
            }
        }
    }
}
