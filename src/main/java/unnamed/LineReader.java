package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Buffered line reader. It accepts only StreamUtils.CHARSET and splits lines on LF, removing one
 * CR placed just before the LF.
 */
class LineReader implements Closeable {
  private final InputStream stream;
  private final Charset charset;
  private byte[] buffer;
  private int bufferPos;
  private int bufferLimit;

  public LineReader(InputStream in, Charset charset) {
    this(in, 8192, charset);
  }

  public LineReader(InputStream in, int capacity, Charset charset) {
    if (in == null || charset == null) {
      throw new NullPointerException();
    }
    // A capacity of zero is still accepted, even though the message says otherwise.
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    if (!(charset.equals(StreamUtils.CHARSET))) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.stream = in;
    this.charset = charset;
    buffer = new byte[capacity];
  }

  @Override
  public void close() throws IOException {
    // Locks on the stream so that close and readLine exclude each other. A second close does
    // nothing.
    synchronized (stream) {
      if (buffer != null) {
        buffer = null;
        stream.close();
      }
    }
  }

  public String readLine() throws IOException {
    synchronized (stream) {
      // Read more data if necessary
      if (buffer == null) {
        throw new IOException("LineReader is closed");
      }
      if (bufferPos >= bufferLimit) {
        fill();
      }

      // Try to find LF in the buffered data and return the line if successful
      for (int i = bufferPos; i != bufferLimit; ++i) {
        if (buffer[i] == '\n') {
          // For CRLF endings the CR is left out; a lone CR somewhere else stays in the line.
          int lineEnd = (i != bufferPos && buffer[i - 1] == '\r') ? i - 1 : i;
          String res
              = new String(buffer, bufferPos, lineEnd - bufferPos, charset.name());
          bufferPos = i + 1;
          return res;
        }
      }

      // Let's anticipate up to 80 characters on top of those already read
      ByteArrayOutputStream out
          = new ByteArrayOutputStream(bufferLimit - bufferPos + 80) {
        @Override public String toString() {
          // The CR may end the previous chunk when CRLF is split across two buffer fills.
          int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
          try {
            return new String(buf, 0, length, LineReader.this.charset.name());
          } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e); // Since we control the charset this will never happen.
          }
        }
      };

      // Keeps filling until an LF is found. At end of stream fill throws EOFException, which drops
      // any partial line.
      while (true) {
        out.write(buffer, bufferPos, bufferLimit - bufferPos);
        bufferLimit = -1; // Stays -1 if fill() hits the end of the stream.
        fill();

        // Try to find LF in the buffered data and return the line if successful
        for (int i = bufferPos; i != bufferLimit; ++i) {
          if (buffer[i] == '\n') {
            if (i != bufferPos) {
              out.write(buffer, bufferPos, i - bufferPos);
            }
            bufferPos = i + 1;
            return out.toString();
          }
        }
      }
    }
  }

  /**
   * Returns true once a read in the middle of a line has hit the end of the stream.
   */
  public boolean isEndOfStream() {
    return bufferLimit == -1;
  }

  /**
   * Throws EOFException at end of stream instead of returning a count.
   */
  private void fill() throws IOException {
    int result = stream.read(buffer, 0, buffer.length);
    if (result == -1) {
      throw new EOFException();
    }

    bufferPos = 0;
    bufferLimit = result;
  }
}
