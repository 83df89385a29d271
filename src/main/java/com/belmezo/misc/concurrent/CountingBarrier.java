package com.belmezo.misc.concurrent;

import com.belmezo.misc.logging.Logger2;

/**
 * Keep threads in lock step. Counting barrier. 
 * 
 * <p>
 * 
 * A counting barrier is initialized with a limit value that
 * will send all participating threads to sleep if they have
 * attempted to acquire the barrier. The last thread waiting 
 * on the barrier is released and the internal counter is reset 
 * to zero, allowing the next instance of the client code to
 * proceed. 
 * 
 * The difference between a {@link Gate} and a 
 * {@link CountingBarrier} is that a gate creates 
 * a binary barrier that is open or closed, but an n-counting
 * barrier can be made to respond only after n threads have signaled.
 *
 */
public final class CountingBarrier {

  private Logger2 logger;
  private int limit;
  private int counter;
  
  /**
   * Creates a barrier that lets its threads go on once <code>limit</code> threads have called
   * acquire().
   */
  public CountingBarrier(final int limit) {
    this.limit = limit;
  }

  /**
   * Resets counting barrier.  Careful, this is not what normally
   * should be done.
   */
  public final synchronized void reset() {
    // Waiting threads woken here return false from acquire().
    counter = 0;
    this.notifyAll();
    
    if (logger != null && logger.isDebugEnabled()) {
      logger.log(Logger2.DEBUG, Thread.currentThread().getName() + " performed reset, counter at " + 
          counter + "/" + limit + ", all waiting threads notified");
    }
}
  
  /**
   * Acquires participation on the barrier. The method
   * blocks while the current counting round hasn't yet
   * reached the limit value.
   * 
   * @throws InterruptedException if interrupted
   * @return true if non-blocked acquire (meaning counter reached limit)
   */
  public final synchronized boolean acquire() throws InterruptedException {
    
    // Both methods lock this object, and the monitor is reentrant.
    return this.awaitTurn();
  }
  
  /**
   * Advances the counter and waits while it is below the limit value.
   * 
   * @throws InterruptedException if interrupted
   * @return true if attained the limit level
   */
  private synchronized boolean awaitTurn() throws InterruptedException {
    
    boolean turn = false;

    if (logger != null && logger.isDebugEnabled()) {
      logger.log(Logger2.DEBUG, "thread " + Thread.currentThread().getName() + " entered acquire");
    }
    
    // advance counter
    ++counter;

    // test for turn to arrive. If we are not at the limit yet,
    // place thread in waiting state. Otherwise, return.
    if (counter < limit) {
      if (logger != null && logger.isDebugEnabled()) {
        logger.log(Logger2.DEBUG, "thread " + Thread.currentThread().getName() + " put to wait with counter at " + 
            counter + "/" + limit);
      }
      
      // The timeout is -1, so the thread waits with no time limit until notified.
      final long timeout = -1L;
      if (timeout == -1L) {
        wait();
      } else {
        wait(timeout);
      }
    } else {
      // Only the thread that brings the counter to the limit gets true. It resets the counter
      // and wakes the waiting threads for the next round.
      turn = true;
      counter = 0;
      this.notifyAll();
    }

    if (logger != null && logger.isDebugEnabled()) {
      logger.log(Logger2.DEBUG, 
          "thread " + Thread.currentThread().getName() + " leaves acquire " + (turn ? "without waiting" : "after waiting"));
    }
    
    // Threads that waited return false, whatever woke them.
    return turn;
    
  }
  
  @Override
  public final String toString() {
    // Shows progress, e.g. "2 of 5".
    return counter + " of " + limit;
  }

}
