/*
 * Runs a task while holding both a JVM-wide monitor and an exclusive lock on a file, so only one
 * thread among processes that lock the same file runs it at a time. The file is created empty if
 * missing and opened read-write, and its channel lock ends when the try-with-resources block
 * closes the channel.
 */
package com.belmezo.misc.util;

import com.belmezo.misc.io.File;
import com.belmezo.misc.logging.Logger2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class LockedFile implements AutoCloseable {
   private final static Object lock = new Object();

   private final FileChannel channel;

   /**
    * Returns the task's result, or null if opening, locking or the task throws; those exceptions
    * are logged and not rethrown, so a null result may also come from the task itself.
    */
   public static <T> T runLocked(String filename, Callable<T> synchron) {
      synchronized (lock) { // one thread of this JVM at a time
         T retval = null;
         try (LockedFile lf = new LockedFile(filename)) {
            // the file lock is released when the channel is closed
            lf.channel.lock();
            retval = synchron.call();
         } catch (Exception e) {
            Logger2.forClass(LockedFile.class).logThrowable(Logger2.ERROR,
                  "error while running synchronized with file " + filename, e);
         }
         return retval;
      }
   }

   /**
    * Missing parent directories and an empty file are created before the file is opened
    * read-write.
    */
   private LockedFile(String filename) throws IOException {
      File lock = new File(filename);
      if (!lock.exists()) {
         java.io.File dir = lock.getParentFile();
         if (dir != null)
            dir.mkdirs();
         // create the file without lines
         List<String> l = new LinkedList<>();
         TextIO.writeLines(lock, l.toArray(new String[l.size()]), Charset.defaultCharset(), false);
      }
      RandomAccessFile raf = new RandomAccessFile(filename, "rw");
      this.channel = raf.getChannel();
   }

   @Override
   public void close() throws IOException {
      channel.close();
   }
}
