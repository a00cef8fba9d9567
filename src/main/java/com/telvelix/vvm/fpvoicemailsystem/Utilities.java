/*
 * Helpers that turn millisecond durations into m:ss text, convert progress percentages to and from
 * milliseconds, scale by aspect ratio and map values linearly with clamping.
 */
package com.telvelix.vvm.fpvoicemailsystem;

public class Utilities {

    public static final int NOTIFICATION_ID = 0;


    public static String milliSecondsToTimer(long milliSeconds) {
        String timerString = "";
        String secondsString;

        // Convert total duration into time
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        // For example, 4505000 ms gives 1:15:05 and 65000 ms gives 1:05; only seconds get a
        // leading zero.
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            timerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        timerString = timerString + minutes + ":" + secondsString;

        // return timer string
        return timerString;
    }



    public static int progressToTimer(int progress, int totalDuration) {
        // The duration is cut to whole seconds first: progress 50 of 125500 ms gives 62 s,
        // returned as 62000.
        totalDuration = totalDuration / 1000;
        int currentDuration;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both times drop to whole seconds, so 30500 of 120000 gives 30/120, which is 25. A total
        // under one second gives 0 or Integer.MAX_VALUE.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    public static float calcDimensionSide2(float imgWidth, float imgHeight, float width) {
        float newHeight;
        // Keeps the aspect ratio: a 1920 by 1080 image at width 960 gets height 540.
        newHeight = imgHeight * width / imgWidth;
        return newHeight;
    }

    public static float lerp(float current, float min, float max, float targetMin, float targetMax) {
        current -= min;
        max -= min;
        // current is clamped to min..max and then mapped linearly: lerp(15, 10, 20, 0, 100) gives
        // 50, and any current below 10 gives 0.
        float factor = Math.min(Math.max(current, 0), max) / max;
        targetMax -= targetMin;
        return targetMin + (targetMax * factor);
    }

}
