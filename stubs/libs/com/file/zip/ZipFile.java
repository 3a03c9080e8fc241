package com.file.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

/**
 * Stand-in for com.file.zip's ZipFile (not served here): a zip whose entry names are in the given
 * encoding (e.g. "GBK"), read with java.util.zip.ZipFile and that Charset.
 */
public class ZipFile {
    private final java.util.zip.ZipFile zip;

    public ZipFile(String path, String encoding) throws IOException {
        zip = new java.util.zip.ZipFile(new File(path), Charset.forName(encoding));
    }

    public Enumeration<ZipEntry> getEntries() {
        final Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                return new ZipEntry(entries.nextElement());
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zip.getInputStream(entry);
    }

    public void close() throws IOException {
        zip.close();
    }
}
