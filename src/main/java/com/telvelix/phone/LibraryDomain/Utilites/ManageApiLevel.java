/*
 * Runs per-API-level hooks. Subclasses override onNN for levels 14 to 23, fallback for other
 * levels, and Always for shared work. exe dispatches one level to its hook, and doHighest walks
 * down from the device level until a hook returns true, then returns Always(). doExact runs only
 * the device level's hook and calls Always() only when that hook returns false. Construction
 * throws below API 14.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.os.Build;

public class ManageApiLevel {

  final int MY_LOWEST = 14;
  final int MY_LVL = Build.VERSION.SDK_INT;
  /**
   * With the default true, doHighest on any supported device ends at level 13 via fallback, so
   * Always() still runs when no onNN returns true.
   */
  boolean myDefaultFallbackIsOk = true;
  boolean myDefaultAlwaysIsOk = false;

  public ManageApiLevel() {
    Init();
  }

  public ManageApiLevel(boolean aDefaultFallbackIsOk, boolean aDefaultAlwaysIsOk) {
    Init();
    myDefaultFallbackIsOk = aDefaultFallbackIsOk;
    myDefaultAlwaysIsOk = aDefaultAlwaysIsOk;
  }

  public boolean Always() {
    return myDefaultAlwaysIsOk;
  }

  void Init() {

    if (MY_LOWEST > MY_LVL) {
      throw new RuntimeException("Lowest supported API level is " + MY_LOWEST + " and current is " + MY_LVL);
    }
  }

  public boolean doExact() {
    // Because of ||, Always() runs only when the exact level's hook returns false. Levels above 23
    // go straight to fallback.
    return exe(MY_LVL) || Always();
  }

  public boolean doHighest() {

    // walk down from the current level (23 at most) until one handler reports the level handled
    for (int k = Math.min(MY_LVL, 23); k >= MY_LOWEST - 1; --k) {
      if (exe(k)) {
        // The result comes from Always(), not from the hook that returned true.
        return Always();
      }
    }
    return false;
  }

  public boolean exe(int aLvl) {
    boolean done = false;

    switch (aLvl) {
      case 14: {
        done = on14();
        break;
      }
      case 15: {
        done = on15();
        break;
      }
      case 16: {
        done = on16();
        break;
      }
      case 17: {
        done = on17();
        break;
      }
      case 18: {
        done = on18();
        break;
      }
      case 19: {
        done = on19();
        break;
      }
      case 20: {
        done = on20();
        break;
      }
      case 21: {
        done = on21();
        break;
      }
      case 22: {
        done = on22();
        break;
      }
      case 23: {
        done = on23();
        break;
      }
      // Covers levels above 23 from doExact and level 13, the last step of doHighest's loop.
      default: {

        done = fallback();
        break;
      }
    }

    return done;
  }

  public boolean fallback() {
    return myDefaultFallbackIsOk;
  }

  public boolean on14() {
    return false;
  }

  public boolean on15() {
    return false;
  }

  public boolean on16() {
    return false;
  }

  public boolean on17() {
    return false;
  }

  public boolean on18() {
    return false;
  }

  public boolean on19() {
    return false;
  }

  public boolean on20() {
    return false;
  }

  public boolean on21() {
    return false;
  }

  public boolean on22() {
    return false;
  }
  
  public boolean on23() {
    return false;
  }
}
