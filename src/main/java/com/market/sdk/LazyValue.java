/*
 * Caches create()'s result on first get under the instance lock; a null result is created again
 * later.
 */
package com.market.sdk;

public abstract class LazyValue<T> {
  private T value;

  protected abstract T create();

  public final T get() {
    synchronized (this) {
      if (value == null) {
        value = create();
      }
      return value;
    }
  }
}
