/*
 * Stand-in for AppIntro's AppIntro activity (see AppIntroBase for why the served 4.1.0 is not used).
 */
package com.github.paolorotolo.appintro;

public abstract class AppIntro extends AppIntroBase {
}
