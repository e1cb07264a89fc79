package no.qualaza.commons.util.io;

import java.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ThreadFactory;

import no.qualaza.commons.util.Threads;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StreamUtil {

  private static final Logger logger = LoggerFactory.getLogger(StreamUtil.class);

  /**
   * The default buffer size used when copying bytes.
   */
  private static final int DEFAULT_BUFFER_SIZE = 1024;

  private StreamUtil() {}

  /**
   * Neither stream is closed. Returns the number of bytes copied, 0 for empty input.
   */
  public static int copy(final InputStream from, final OutputStream to) throws IOException {
    return copy(from, to, DEFAULT_BUFFER_SIZE);
  }

  public static int copy(final InputStream from, final OutputStream to, final int bufferSize)
      throws IOException {
    final byte[] buf = new byte[bufferSize];
    int total = 0;
    for (;;) {
      // read may return fewer bytes than requested, so only r bytes are written.
      final int r = from.read(buf, 0, bufferSize);
      if (r == -1) {
        break;
      }
      to.write(buf, 0, r);
      total += r;
    }
    return total;
  }

  public static byte[] load(final InputStream in) throws IOException {
    return load(in, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the finally
   * block. The input stream is left open.
   */
  public static byte[] load(final InputStream in, final int bufferSize) throws IOException {
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      copy(in, bos, bufferSize);
    } finally {
      bos.flush();
      bos.close();
    }
    return bos.toByteArray();
  }

  public static AsyncPipeContext performAsyncPipe(final InputStream fromStream) throws IOException {
    return performAsyncPipe(fromStream, null, null);
  }

  public static AsyncPipeContext performAsyncPipe(final InputStream fromStream,
      final Runnable postAction) throws IOException {
    return performAsyncPipe(fromStream, postAction, null);
  }

  /**
   * Asynchronously read the specified InputStream on a Thread and pipe the data to the returned InputStream.
   *
   * @param postAction is executed on the same thread used to copy the stream after the full input stream has
   *        been transferred to the piped stream
   * @param preferredFactory to create thread with
   * @return an PipedInputStream that's fed with the data read from the specified InputStream by a Thread.
   */
  public static AsyncPipeContext performAsyncPipe(final InputStream fromStream,
      final Runnable postAction, final ThreadFactory preferredFactory) throws IOException {
    Objects.requireNonNull(fromStream);

    final PipedOutputStream readerFeedingOutputStream = new PipedOutputStream();
    // Set by the copy thread before it closes the pipe, so the reader gets it instead of a clean
    // end of stream.
    final IOException[] failure = new IOException[1];
    // Connected before the thread starts, so its first write finds the pipe connected.
    final PipedInputStream pipedInputStream = new PipedInputStream(readerFeedingOutputStream) {
      @Override
      public synchronized int read() throws IOException {
        final int b = super.read();
        if (b == -1 && failure[0] != null) {
          throw failure[0];
        }
        return b;
      }
    };

    final Runnable runnable = () -> {
      try {
        consume(fromStream, readerFeedingOutputStream, failure);
      } finally {
        // Runs even when the copy failed, since it sits in finally.
        if (postAction != null) {
          postAction.run();
          logger.debug("Async stream pipe post-action executed.");
        }
      }
    };

    final Thread thread;
    // With a caller's factory, uncaught-exception handling is left to that factory. Only the
    // default thread gets the logging handler.
    if (preferredFactory != null) {
      thread = preferredFactory.newThread(runnable);
    } else {
      thread = new Thread(runnable, "Stream-Piper");
      thread.setUncaughtExceptionHandler(Threads.getExceptionHandler(logger));
    }
    thread.start();

    // Return a reader on the other end of the thread.
    return new AsyncPipeContext(pipedInputStream, thread);
  }

  /**
   * Consumer intended for feeding a resulting PipedInputStream through a Thread with data from another
   * InputStream. The specified OutputStream is closed when the read operation returns or throws; a
   * read failure is first put in failure.
   */
  private static void consume(final InputStream inputStreamToConsume,
      final OutputStream outputStream, final IOException[] failure) {
    try {
      logger.debug("Commencing input transfer.");
      copy(inputStreamToConsume, outputStream);
      logger.debug("Input stream transferred successfully.");
    } catch (final IOException ex) {
      // This message comes when the reading end was closed before the copy ended, so it is logged
      // as a warning, not an error.
      if ("Pipe closed".equalsIgnoreCase(ex.getMessage())) {
        logger.warn("Input pipe closed! Probably by client.", ex);
      } else {
        logger.error("Failed to read input stream!", ex);
        failure[0] = ex;
      }
      logger.debug("Input stream reading failed.");
    } finally {
      // Closing the output is what lets the reading side reach end of stream once buffered bytes
      // are read.
      try {
        outputStream.flush();
        outputStream.close();
      } catch (final IOException e) {
        logger.error("Failed to close output stream!", e);
      }
    }
  }

  /**
   * Pairs the reading end of the pipe with the thread that fills it.
   */
  public static class AsyncPipeContext {
    private final PipedInputStream inputStream;
    private final Thread thread;

    public AsyncPipeContext(final PipedInputStream inputStream, final Thread thread) {
      this.inputStream = inputStream;
      this.thread = thread;
    }

    public PipedInputStream getInputStream() {
      return inputStream;
    }

    public Thread getThread() {
      return thread;
    }
  }
}
