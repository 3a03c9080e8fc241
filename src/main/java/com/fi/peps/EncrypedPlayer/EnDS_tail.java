/*
 * Works like the head-only source, except that both the first and the last encryptedSize bytes of
 * the file are encrypted. open decrypts both blocks into headBuffer and tailBuffer with
 * Al.decrypt, then sets headPos, tailPos, the file pointer, rangeEnd and remaining for the
 * requested position. Each read picks one of five cases: head only, head then plain, plain only,
 * plain then tail, or tail only. The current absolute offset is never stored; it is derived as
 * rangeEnd minus remaining, so both must change together on every read.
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

public class EnDS_tail implements DataSource {
  private int encryptedSize;
  private byte[] headBuffer, tailBuffer;
  private long rangeEnd;
  /**
   * tailStart is the absolute offset where the encrypted tail begins; tailPos is the next index
   * into tailBuffer.
   */
  private int tailStart, tailPos;
  private final TransferListener<? super EnDS_tail> listener;

  private RandomAccessFile file;
  private Uri uri;

  private long remaining;

  private String key;
  private boolean opened;
  private int headPos;

  public EnDS_tail(TransferListener<? super EnDS_tail> listener,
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

      RandomAccessFile encryptedFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
      // The length is cast to int, so all offsets below, including tailStart, are computed as
      // ints.
      int fileLen = (int) encryptedFile.length();

      if (encryptedSize == 0) {
        headBuffer = new byte[0];
        headPos = 0;
        tailBuffer = new byte[0];
        tailPos = 0;
        // With no encryption the tail boundary is placed at the end of the file.
        tailStart = fileLen;
        encryptedFile.close();
      } else {
        // encrypted head
        byte[] buffer = new byte[encryptedSize];
        encryptedFile.read(buffer);
        headBuffer = Al.decrypt(key, buffer);
        headPos = 0;
        if (dataSpec.position > -1 && dataSpec.position < encryptedSize) {
          headPos = (int) dataSpec.position;
        }
        if (dataSpec.position >= encryptedSize) {
          headPos = encryptedSize;
        }
        // encrypted tail
        tailStart = fileLen - encryptedSize;
        buffer = new byte[encryptedSize];
        encryptedFile.seek(tailStart);
        encryptedFile.read(buffer, 0, encryptedSize);
        tailBuffer = Al.decrypt(key, buffer);
        tailPos = 0;
        if (dataSpec.position > tailStart &&
            dataSpec.position <= fileLen) {
          // Maps an absolute position inside the tail to a tailBuffer index: with fileLen 100 and
          // encryptedSize 16, position 90 gives tailPos 16 - 100 + 90 = 6.
          tailPos = (int) (encryptedSize - fileLen + dataSpec.position);
        }
        encryptedFile.close();
      }

      file = new RandomAccessFile(dataSpec.uri.getPath(), "r");

      // check position whether or not already on encrypted zone
      if (dataSpec.position == 0) {
        // Head and tail bytes are served from memory, so the file pointer only ever covers the
        // plain middle region.
        file.seek(dataSpec.position + this.encryptedSize);
      } else if (dataSpec.position <= this.encryptedSize) {
        file.seek(this.encryptedSize);
      } else if (dataSpec.position >= tailStart) {
        // A start inside the tail parks the pointer at tailStart; the bytes themselves come from
        // tailBuffer at tailPos.
        file.seek(tailStart);
      } else {
        file.seek(dataSpec.position);
      }

      // End of the requested range, so that rangeEnd - remaining is the current position.
      rangeEnd = dataSpec.length == C.LENGTH_UNSET ? file.length() : dataSpec.position + dataSpec.length;
      remaining = dataSpec.length == C.LENGTH_UNSET ? file.length()
          - dataSpec.position : dataSpec.length;
      if (remaining < 0) {
        throw new EOFException();
      }
    } catch (IOException e) {
      throw new EncryptedDataSourceException(e);
    }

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
      // Never read past the end of the requested range.
      readLength = (int) Math.min(remaining, readLength);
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
        readLength = encryptedHeadBytes + Math.max(plainRead, 0);
        if (readLength > 0) {
          remaining -= readLength;
          if (listener != null) {
            listener.onBytesTransferred(this, plainRead);
          }
        }
        bytesRead = readLength;
      } else if (rangeEnd - remaining + readLength <= tailStart) {
        try {
          bytesRead = file.read(buffer, offset, readLength);
        } catch (IOException e) {
          throw new EncryptedDataSourceException(e);
        }

        if (bytesRead > 0) {
          remaining -= bytesRead;
          if (listener != null) {
            listener.onBytesTransferred(this, bytesRead);
          }
        }
      } else if (rangeEnd - remaining <= tailStart &&
          rangeEnd - remaining + readLength > tailStart) {
        // plain bytes up to the tail, then the start of the decrypted tail
        int unencryptedTailBytes = (int) (tailStart - (rangeEnd - remaining));
        try {
          file.read(buffer, offset, unencryptedTailBytes);
        } catch (IOException e) {
          throw new EncryptedDataSourceException(e);
        }
        int encryptedTailBytes = readLength - unencryptedTailBytes;

        System.arraycopy(tailBuffer, 0, buffer, offset + unencryptedTailBytes, encryptedTailBytes);
        // Later reads continue in the tail right after the bytes copied here.
        tailPos = encryptedTailBytes;

        // The full readLength is counted, keeping rangeEnd - remaining equal to the true offset
        // for the following read.
        remaining -= readLength;

        if (unencryptedTailBytes > 0) {
          if (listener != null) {
            listener.onBytesTransferred(this, unencryptedTailBytes);
          }
        }
        bytesRead = readLength;
      } else {
        // The read lies entirely in the tail, so it is copied from tailBuffer starting at tailPos.
        System.arraycopy(tailBuffer, tailPos, buffer, offset, readLength);
        tailPos += readLength;
        remaining -= readLength;
        bytesRead = readLength;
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
