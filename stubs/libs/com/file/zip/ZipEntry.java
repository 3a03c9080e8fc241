package com.file.zip;

/** Stand-in for com.file.zip's ZipEntry (not served here): an entry of a {@link ZipFile}. */
public class ZipEntry extends java.util.zip.ZipEntry {
    ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
