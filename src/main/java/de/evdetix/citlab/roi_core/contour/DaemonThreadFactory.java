/*
 * Creates daemon threads, so executor threads don't keep the JVM alive. When a prefix is given,
 * threads are named prefix-1, prefix-2 and so on from a shared atomic counter, which exists only
 * in that case.
 */
package de.evdetix.citlab.roi_core.contour;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class DaemonThreadFactory implements ThreadFactory {

  private final String namePrefix;
  private final AtomicLong threadCounter;

  public DaemonThreadFactory() {
    this(null);
  }

  public DaemonThreadFactory(String namePrefix) {
    this.namePrefix = namePrefix;
    this.threadCounter = namePrefix != null ? new AtomicLong() : null;
  }

  @Override
  public final Thread newThread(Runnable r) {
    // Delegating to the default factory keeps its group and priority; only the name and daemon
    // flag are overridden.
    Thread t = Executors.defaultThreadFactory().newThread(r);
    if(namePrefix != null) {
      t.setName(namePrefix + '-' + threadCounter.incrementAndGet());
    }
    t.setDaemon(true);
    return t;
  }
}
