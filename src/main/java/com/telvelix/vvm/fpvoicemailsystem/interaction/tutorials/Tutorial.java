/*
 * Shows a swipeable intro of tutorial slides, each normally shown only the first time it is met.
 * onCreate turns the integer "mode" extra into a Mode, construct builds a ShouldDisplay for that
 * mode, and setupDisplay offers each named item to it in turn. ShouldDisplay records seen items as
 * keys in the private "tutorial" preferences. It adds a slide to the hosting AppIntro only when an
 * item is new, or when every item is forced. The activity closes itself at once if no new item and
 * no slide were found.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction.tutorials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvelix.vvm.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroBase;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.google.common.base.Function;

import java.util.concurrent.Callable;

public class Tutorial extends AppIntro {

    /**
     * Integer values of the "mode" intent extra, matched to the Mode constants in onCreate.
     */
    public static final int
            ShowNew    = 0,
            CheckOnly  = 1,
            ShowAll    = 2;

    /**
     * ShowAll wipes every recorded item before turning on showAll, so each checkOff in that run
     * counts as new and is stored again. CheckOnly only flags the object so that checkOff writes
     * nothing. ShowNew, and any other value, keeps the defaults.
     */
    public static ShouldDisplay configureDisplay(Mode mode, Context context) {
        ShouldDisplay tut = new ShouldDisplay(context);

        switch (mode) {
            default:
            case MODE_ShowNew:
                break;
            case MODE_CheckOnly:
                tut.setOnlyCheck(true);
                break;
            case MODE_ShowAll:
                tut.clear();
                tut.setShowAll(true);
                break;
        }
        return tut;
    }

    public enum Mode {MODE_ShowNew, MODE_CheckOnly, MODE_ShowAll}

    public enum State {MODE}

    public static class ShouldDisplay {
        public final Context myContext;
        public SharedPreferences myPref;

        public AppIntroBase myAppIntro = null;
        public boolean myShowAll = false;
        public boolean myStateIsCheck = false;
        public boolean myNewItem = false;
        public int mySlideCount = 0;

        /**
         * Slides can only be added when the context is itself an AppIntro activity. With any other
         * context addSlide does nothing and the slide count stays 0, but items are still checked
         * and recorded.
         */
        public ShouldDisplay(Context context) {
            myContext = context;
            myPref = myContext.getSharedPreferences("tutorial", MODE_PRIVATE);
            if (myContext instanceof AppIntroBase) {
                this.myAppIntro = (AppIntroBase) myContext;
            }
        }

        public void addSlide(Fragment fragment) {
            if (myAppIntro != null) {
                myAppIntro.addSlide(fragment);
                mySlideCount++;
            }
        }

        /**
         * Returns true only for an item not yet stored, and only outside check-only mode; it
         * stores the item, so a second call with the same name returns false. Any unseen item sets
         * myNewItem, even in check-only mode, where nothing is written.
         */
        public boolean checkOff(String item) {
            if (myPref.contains(item)) {
                return false;
            } else {
                myNewItem = true;
                if (!myStateIsCheck) {
                    myPref.edit().putBoolean(item, true).apply();
                    return true;
                }
                return false;
            }
        }

        public void clear() {
            myPref.edit().clear().apply();
        }

        /**
         * True when an unseen item was met or at least one slide was added; onCreate closes the
         * activity when this is false.
         */
        public boolean getHasNewItem() {
            return myNewItem || getSlideCount() > 0;
        }

        public boolean getOnlyCheck() {
            return myStateIsCheck;
        }

        public boolean getShowAll() {
            return myShowAll;
        }

        public int getSlideCount() {
            return mySlideCount;
        }

        public void setOnlyCheck(boolean isOnlyCheck) {
            myStateIsCheck = isOnlyCheck;
        }

        public void setShowAll(boolean isShowAll) {
            myShowAll = isShowAll;
        }

        public boolean shouldShow(String item, Callable<Void> showIt) throws Exception {
            // checkOff sits left of the || operator, so it runs on every call and records the item
            // even when showAll alone would force the slide.
            boolean result = ((checkOff(item))||(getShowAll()));

            if (result) {
                showIt.call();
            }
            return result;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mode mode = Mode.MODE_ShowNew;

        if (getIntent().getExtras() != null) {
            // Any value other than 0, 1 or 2 falls through to default and is treated as ShowNew.
            int int_mode = getIntent().getIntExtra("mode", ShowNew);

            switch (int_mode) {
                default:
                case ShowNew:
                    mode = Mode.MODE_ShowNew;
                    break;
                case CheckOnly:
                    mode = Mode.MODE_CheckOnly;
                    break;
                case ShowAll:
                    mode = Mode.MODE_ShowAll;
                    break;
            }
        }

        ShouldDisplay display = construct(mode, this);

        if (!display.getHasNewItem()) {
            finish();
        }
    }


    static public ShouldDisplay construct(Mode mode, Context context) {
        ShouldDisplay display = configureDisplay(mode, context);

        // An exception from a slide callback is only printed. Slides already added stay, and items
        // after the failing one are not offered.
        try {
            setupDisplay(context, display);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return display;
    }


    static public void setupDisplay(Context context, final ShouldDisplay tutorial) throws Exception {
        int color = Color.parseColor("#00AEEF");

        Function<Integer, String> stringResolver = new Function<Integer, String>() {
            @Override
            public String apply(Integer input) {
                return context.getResources().getString(input);
            }
        };

        // Slides appear in the order these shouldShow calls are made.
        tutorial.shouldShow("audio_speaker",
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        AppIntroFragment slide = AppIntroFragment.newInstance(
                                stringResolver.apply(R.string.tutorial_listening_title),
                                stringResolver.apply(R.string.tutorial_listening_desc),
                                R.drawable.speakers,
                                color
                        );

                        tutorial.addSlide(slide);
                        return null;
                    }
                }
        );

        tutorial.shouldShow("greeting",
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        AppIntroFragment slide = AppIntroFragment.newInstance(
                                stringResolver.apply(R.string.tutorial_greeting_title),
                                stringResolver.apply(R.string.tutorial_greeting_desc),
                                R.drawable.greeting,
                                color
                        );

                        tutorial.addSlide(slide);
                        return null;
                    }
                }
        );
    }

    @Override
    public void onNewIntent(Intent intent) {
        // new intents are ignored while the tutorial is showing
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Closes the activity after the library has handled the done button; onSkipPressed does
        // the same for skip.
        super.onDonePressed(currentFragment);

        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        finish();
    }

}
