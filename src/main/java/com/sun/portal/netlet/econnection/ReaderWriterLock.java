/*
 * Abstract coordinator that reader-writer threads release when they finish; wake notifies one
 * waiting thread.
 */
package com.sun.portal.netlet.econnection;

public abstract class ReaderWriterLock {
  protected boolean finished = false;

  public synchronized void release(ReaderWriter rw) { }
  public synchronized void wake() {
    notify();
  }
  public abstract long getStartTime();
  public abstract long getTimeout();
  public abstract int getPriority();
  public abstract void cleanup();
}
