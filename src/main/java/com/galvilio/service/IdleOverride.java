package com.galvilio.service;

import com.galvilio.service.types.Clock;
import com.galvilio.utilities.logger.Logger;

/**
 * Used to manage idle mode exceptions.
 */
class IdleOverride {
  private static final String TAG = IdleOverride.class.getName();

  /**
   * Zero is in the past for any real clock, so the override starts disabled.
   */
  private long overrideUntil = 0;

  private Clock clock;

  IdleOverride() {
    this.clock = new Clock() {
      @Override
      public long millis() {
        return System.currentTimeMillis();
      }
    };
  }

  IdleOverride(Clock clock) {
    this.clock = clock;
  }

  /**
   * Enables idle mode exception for a specified duration.
   * @param durationMs The duration (in milliseconds) for which the idle mode should be exempt. If idle
   *                   override is already enabled, this function does nothing.
   */
  synchronized void enableOverride(int durationMs) {
    // An active override is never extended or shortened, even by a longer request.
    if (this.isOverrideEnabled()) {
      Logger.d(TAG, "Can't override idle mode; already overridden");
      return;
    }

    // With durationMs 30000 at time 1000, the override lasts through time 31000 inclusive.
    this.overrideUntil = this.clock.millis() + durationMs;
  }

  /**
   * @return true if idle override is enabled.
   */
  boolean isOverrideEnabled() {
    synchronized (this) {
      // The comparison is inclusive, so the override still counts at exactly overrideUntil.
      return this.clock.millis() <= this.overrideUntil;
    }
  }
}
