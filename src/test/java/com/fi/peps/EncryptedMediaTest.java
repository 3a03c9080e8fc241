package com.fi.peps;

import android.net.Uri;

import com.fi.peps.EncrypedPlayer.Al;
import com.fi.peps.EncrypedPlayer.EnDsF;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EncryptedMediaTest {

    /** J32: a media file whose first encodeLength bytes are encrypted with the sku's password reads back whole. */
    @Test
    public void encryptedHeadReadsBackAsThePlainFile() throws Exception {
        byte[] plain = new byte[5000];
        new Random(7).nextBytes(plain);
        byte[] head = Al.encrypt("1020304050607080", Arrays.copyOf(plain, 1024));
        assertFalse(Arrays.equals(head, Arrays.copyOf(plain, 1024)));
        File file = File.createTempFile("media", ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(plain, 1024, plain.length - 1024);
        }

        DataSource source = new EnDsF(null, "1020304050607080", 1024).createDataSource();
        assertEquals(plain.length, source.open(new DataSpec(Uri.fromFile(file))));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            read.write(buffer, 0, n);
        }
        source.close();
        assertArrayEquals(plain, read.toByteArray());
    }
}
