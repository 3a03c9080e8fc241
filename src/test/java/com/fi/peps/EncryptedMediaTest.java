/*
 * Robolectric tests that write temporary media files whose head, or head and tail, hold Al.encrypt
 * output. They check that the EnDsF and EnDS_tail data sources read back the plain bytes, in
 * 700-byte steps that straddle the 1024-byte encrypted regions.
 */
package com.fi.peps;

import android.net.Uri;

import com.fi.peps.EncrypedPlayer.Al;
import com.fi.peps.EncrypedPlayer.EnDS_tail;
import com.fi.peps.EncrypedPlayer.EnDsF;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Robolectric supplies the Android classes, such as Uri.fromFile, that the data sources are opened
 * with.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedMediaTest {

    /** A media file whose first encodeLength bytes are encrypted with the sku's password reads back whole. */
    @Test
    public void encryptedHeadReadsBackAsThePlainFile() throws Exception {
        byte[] plain = new byte[5000];
        // A fixed seed makes the 5000 bytes the same on every run.
        new Random(7).nextBytes(plain);
        byte[] head = Al.encrypt("1020304050607080", Arrays.copyOf(plain, 1024));
        // Guards against a test that would pass if the encrypted head were equal to the plain one.
        assertFalse(Arrays.equals(head, Arrays.copyOf(plain, 1024)));
        File file = File.createTempFile("media", ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(plain, 1024, plain.length - 1024);
        }

        // The 1024 passed here must match the length written through Al.encrypt above.
        DataSource source = new EnDsF(null, "1020304050607080", 1024).createDataSource();
        assertEquals(plain.length, source.open(new DataSpec(Uri.fromFile(file))));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // 700-byte reads cross the 1024 boundary in the second read, bytes 700 to 1399.
        byte[] buffer = new byte[700];
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            read.write(buffer, 0, n);
        }
        source.close();
        assertArrayEquals(plain, read.toByteArray());
    }

    /** EnDS_tail (head and tail encrypted) read in 700-byte steps: to the end, a bounded range ending in the tail, and with nothing encrypted. */
    @Test
    public void encryptedHeadAndTailReadBack() throws Exception {
        byte[] plain = new byte[5000];
        new Random(7).nextBytes(plain);
        byte[] stored = plain.clone();
        System.arraycopy(Al.encrypt("1020304050607080", Arrays.copyOf(plain, 1024)), 0, stored, 0, 1024);
        // 3976 is 5000 - 1024, so the last 1024 bytes are replaced too.
        System.arraycopy(Al.encrypt("1020304050607080", Arrays.copyOfRange(plain, 3976, 5000)), 0, stored, 3976, 1024);
        File file = File.createTempFile("media", ".m4a");
        Files.write(file.toPath(), stored);
        Uri uri = Uri.fromFile(file);
        assertArrayEquals(plain, readAll(new EnDS_tail(null, "1020304050607080", 1024), new DataSpec(uri)));
        // Position 2000 with length 2500 ends at byte 4499; the third 700-byte read, bytes
        // 3400–4099, enters the tail at 3976.
        assertArrayEquals(Arrays.copyOfRange(plain, 2000, 4500),
                readAll(new EnDS_tail(null, "1020304050607080", 1024), new DataSpec(uri, 2000, 2500, null)));
        Files.write(file.toPath(), plain);
        // With length 0 nothing is treated as encrypted, so the unmodified file must read back as
        // it is.
        assertArrayEquals(plain, readAll(new EnDS_tail(null, "1020304050607080", 0), new DataSpec(uri)));
    }

    private static byte[] readAll(DataSource source, DataSpec spec) throws Exception {
        // The length that open returns is not checked here; reading stops at the first read that
        // gives no bytes.
        source.open(spec);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            read.write(buffer, 0, n);
        }
        source.close();
        return read.toByteArray();
    }
}
