/*
 * Serves ExoPlayer reads from a local file whose first encryptedSize bytes are stored encrypted,
 * while the rest of the file is read as is. open reads that head, passes it with the key to
 * Al.decrypt and keeps the result in memory, then sets headPos and the file pointer for the
 * requested position. read hands out decrypted head bytes until headPos reaches encryptedSize,
 * then plain bytes from the RandomAccessFile. open must run before read, because remaining,
 * headPos, headBuffer and file are the state all three methods share.
 */
package com.fi.peps.EncrypedPlayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EnDS implements DataSource {
  /**
   * Length of the encrypted head in bytes; 0 skips decryption and reads the whole file from disk.
   */
  private int encryptedSize;
  private byte[] headBuffer;
  private final TransferListener<? super EnDS> listener;

  private RandomAccessFile file;
  private Uri uri;

  /**
   * Bytes still owed for the requested range; read returns -1 once this reaches 0.
   */
  private long remaining;

  private String key;
  private boolean opened;
  /**
   * Next index into headBuffer; equal to encryptedSize once the head is used up, which turns off
   * both head branches in read.
   */
  private int headPos;

  public EnDS(TransferListener<? super EnDS> listener,
              String key,
              int encryptedSize) {
    this.listener = listener;
    this.key = key;
    this.encryptedSize = encryptedSize;
  }

  @Override
  public void close() throws EncryptedDataSourceException {
    uri = null;
    headBuffer = null;
    try {
      if (file != null) {
        file.close();
      }
    } catch (IOException e) {
      throw new EncryptedDataSourceException(e);
    } finally {
      file = null;
      // Reports the end of a transfer only if open completed, so onTransferStart and onTransferEnd
      // stay paired.
      if (opened) {
        opened = false;
        if (listener != null) {
          listener.onTransferEnd(this);
        }
      }
    }
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public long open(DataSpec dataSpec) throws EncryptedDataSourceException {
    try {
      uri = dataSpec.uri;

      if (encryptedSize == 0) {
        headBuffer = new byte[0];
        headPos = 0;
      } else {
        // encrypted head
        RandomAccessFile headFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        byte[] buffer = new byte[encryptedSize];
        headFile.read(buffer);
        headBuffer = Al.decrypt(key, buffer);
        headPos = 0;
        // A start position inside the head resumes the decrypted copy there, e.g. encryptedSize 16
        // and position 10 give headPos 10.
        if (dataSpec.position > -1 && dataSpec.position < encryptedSize) {
          headPos = (int) dataSpec.position;
        }
        // A start past the head marks it as consumed, so read goes straight to the file.
        if (dataSpec.position >= encryptedSize) {
          headPos = encryptedSize;
        }
        headFile.close();
      }

      file = new RandomAccessFile(dataSpec.uri.getPath(), "r");

      // check position whether or not already on encrypted zone
      if (dataSpec.position == 0) {
        // Head bytes come from headBuffer, so for any position up to encryptedSize the file
        // pointer is parked just after the head, e.g. position 10 with encryptedSize 16 seeks to
        // 16.
        file.seek(dataSpec.position + this.encryptedSize);
      } else if (dataSpec.position <= this.encryptedSize) {
        file.seek(this.encryptedSize);
      } else {
        file.seek(dataSpec.position);
      }

      // An unset length means everything from the start position to the end of the file.
      remaining = dataSpec.length == C.LENGTH_UNSET ? file.length()
          - dataSpec.position : dataSpec.length;
      if (remaining < 0) {
        throw new EOFException();
      }
    } catch (IOException e) {
      throw new EncryptedDataSourceException(e);
    }

    // Set only after every step above succeeded, because close uses it to decide whether to fire
    // onTransferEnd.
    opened = true;
    if (listener != null) {
      listener.onTransferStart(this, dataSpec);
    }

    return remaining;
  }


  @Override
  public int read(byte[] buffer, int offset, int readLength) throws EncryptedDataSourceException {
    int bytesRead = 0;
    if (readLength == 0) {
      bytesRead = 0;
    } else if (remaining == 0) {
      // EOF
      bytesRead = -1;
    } else {
      readLength = (int) Math.min(remaining, readLength);
      // The whole request fits in what is left of the decrypted head.
      if (headPos + readLength <= encryptedSize) {
        System.arraycopy(headBuffer, headPos, buffer, offset, readLength);
        headPos += readLength;
        remaining -= readLength;
        bytesRead = readLength;
      } else if (headPos != encryptedSize && headPos + readLength > encryptedSize) {
        // rest of the decrypted head, then plain bytes from the file
        int encryptedHeadBytes = encryptedSize - headPos;
        int plainBytes = readLength - encryptedHeadBytes;
        System.arraycopy(headBuffer, headPos, buffer, offset, encryptedHeadBytes);
        int plainRead;
        try {
          plainRead = file.read(buffer, offset + encryptedHeadBytes, plainBytes);
        } catch (IOException e) {
          throw new EncryptedDataSourceException(e);
        }
        headPos = encryptedSize;
        // plainRead is -1 at end of file, so only the head bytes then count; e.g. headPos 12,
        // encryptedSize 16, readLength 10 copies 4 head bytes and asks the file for 6.
        readLength = encryptedHeadBytes + Math.max(plainRead, 0);
        if (readLength > 0) {
          remaining -= readLength;
          if (listener != null) {
            listener.onBytesTransferred(this, plainRead);
          }
        }
        bytesRead = readLength;
      } else {
        try {
          // Head fully consumed, so bytes come straight from the file at its current pointer.
          bytesRead = file.read(buffer, offset, (int) Math.min(remaining, readLength));
        } catch (IOException e) {
          throw new EncryptedDataSourceException(e);
        }
        if (bytesRead > 0) {
          remaining -= bytesRead;
          if (listener != null) {
            listener.onBytesTransferred(this, bytesRead);
          }
        }
      }
    }
    return bytesRead;
  }

  public static class EncryptedDataSourceException extends IOException {
    public EncryptedDataSourceException(IOException cause) {
      super(cause);
    }
  }
}
