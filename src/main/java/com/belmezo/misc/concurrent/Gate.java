package com.belmezo.misc.concurrent;

/**
 * Simple mechanism for signaling/waiting used for thread synchronization.
 * 
 * <p>
 * 
 * A thread sets a gate after initializing or updating a resource. Other
 * threads that need this resource can wait on the gate. A gate is in one of
 * two states: "signaled" and "not signaled". When a gate gets signaled, all
 * blocked threads get notified and unblocked. By default, a gate that a thread
 * had to wait on is reset after that thread wakes up.
 *
 */
public final class Gate {

  // flag indicating whether the gate resets after a waiting thread wakes up.
  // Defaults to true.
  public boolean autoReset = true;

  /**
   * Signaled state.
   */
  public boolean signaled = false;

  /**
   * Constructor.
   */
  public Gate() {

  }

  /**
   * Creates a gate that starts signaled and does not reset automatically.
   * 
   * @param marker not used
   */
  public Gate(byte marker) {
    // The byte argument only picks this overload. A gate built here lets every await() return at
    // once until reset() is called.
    this.autoReset = false;
    this.signaled = true;
  }

  /**
   * Signals this gate and notifies all waiting processes. Users of this method
   * must be prepared to react to spurious wakeups (i.e., wake-ups where the
   * monitor's state has not actually changed).
   */
  public final synchronized void signal() {
    signaled = true;
    // notifyAll wakes every thread blocked in await(), not just one.
    this.notifyAll();
  }

  /**
   * Resets this gate.
   */
  public final synchronized void reset() {
    signaled = false;
  }

  /**
   * Blocks until this gate gets signaled, unless it already is. Users of this
   * method must be prepared to react to spurious wake-ups (i.e., wake-ups where
   * the monitor's state has not actually changed).
   * 
   * @throws InterruptedException if interrupted
   */
  public final synchronized void await() throws InterruptedException {

    // An already signaled gate returns without resetting, even with autoReset on. Only a thread
    // that actually waited resets it.
    if (signaled) {
      return;
    }

    // the gate is not in signaled state, so wait for it
    if (!signaled) {
      wait();
    }

    // reset the gate
    if (autoReset) {
      // Each woken thread resets the gate. Threads already woken still return, so one signal
      // releases every waiter.
      reset();
    }
  }
}
