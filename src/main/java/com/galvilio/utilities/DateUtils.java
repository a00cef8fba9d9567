package com.galvilio.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Various useful conversions for Date/Time
 */
public class DateUtils
{
    /**
     * The number of seconds in one hour, which is used to convert
     * to/from UNIX time
     */
    public static final int ONE_HOUR_IN_SECONDS = 3600;

    /**
     * The number of seconds in one day, which is used to convert
     * to/from UNIX time
     */
    public static final int ONE_DAY_IN_SECONDS = 86400;

    /**
     * Seconds before the top of the hour that are kept as the last update slot in
     * getIntervalToHour.
     */
    private static final int LAST_UPDATE_BEFORE_HOUR_SECONDS = 10;

    public static enum timeStampFormat
    {
        INCLUDE_MS,
        DONT_INCLUDE_MS
    }

    /**
     * Returns the UTC time in seconds rounded down to the hour
     * @return UTC time in seconds, rounded down to the hour
     */
    public static int getTimeInSecondsFloorHour()
    {
        int now = getTimeInSeconds();
        // Works because UNIX time starts on an hour boundary; for example, 7205 % 3600 = 5, giving
        // 7200.
        int extraSeconds = now % ONE_HOUR_IN_SECONDS;
        return now - extraSeconds;
    }

    /**
     * Returns the UTC time in seconds rounded down to the day
     * @return UTC time in seconds, rounded down to the day
     */
    public static int getTimeInSecondsFloorDay()
    {
        int now = getTimeInSeconds();
        // Days are taken as exactly 86400 seconds, so leap seconds are ignored; for example, 90000
        // gives 86400.
        int extraSeconds = now % ONE_DAY_IN_SECONDS;
        return now - extraSeconds;
    }

    /**
     * Returns the current UTC time in seconds
     *
     * @return the current UTC time in seconds
     */
    public static int getTimeInSeconds()
    {
        // The int cast overflows once epoch seconds pass Integer.MAX_VALUE.
        return (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * Converts a string of the form YYYY-MM-DD'T'HH:mm:ss to UTC time.
     *
     * @param timestamp the timestamp of the form YYYY-MM-DD'T'HH:mm:ss
     * @return the UTC time in seconds or -1 if unable to parse
     */
    public static int getTimeInSeconds(String timestamp)
    {
        // A trailing "Z" or fractional seconds leave a part that Integer.valueOf rejects, so the
        // result is -1.
        String[] dateAndTime = timestamp.split("T");
        if(dateAndTime.length!=2)
        {
            return -1;
        }
        else
        {
            String[] date = dateAndTime[0].split("-");
            String[] time = dateAndTime[1].split(":");
            if(date.length!=3 || time.length!=3)
                return -1;
            // Fields are read in UTC; milliseconds keep the current
            // value because they are never cleared.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            try
            {
                cal.set(Calendar.YEAR, Integer.valueOf(date[0]));
                // Calendar months are zero-based, so "2024-03" sets month 2. Calendar is lenient,
                // so out-of-range values roll over instead of failing.
                cal.set(Calendar.MONTH, Integer.valueOf(date[1])-1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
                cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
                cal.set(Calendar.MINUTE, Integer.valueOf(time[1]));
                cal.set(Calendar.SECOND, Integer.valueOf(time[2]));
            } catch(NumberFormatException e)
            {
                return -1;
            }
            return (int) (cal.getTimeInMillis() / 1000);
        }
    }

    /**
     * Converts an int to a string, padding it out to <i>numChars</i> with
     * 0's. For example, intToStringPad(12, 3) will return "012".
     *
     * @param i the int to convert to a string.
     * @param numChars the number of characters (at minimum) the return string should contain.
     * @return a string representation of <i>i</i>.
     */
    public static String intToStringPad(int i, int numChars)
    {
        String s = Integer.toString(i);
        if(s.length()>=numChars)
            return s;
        StringBuilder sb = new StringBuilder(numChars);
        // Negative numbers count the minus sign toward the length, so intToStringPad(-5, 3) gives
        // "0-5".
        for(int j=0; j<numChars-s.length(); j++)
        {
            sb.append("0");
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * @param date Date to convert to a printable string
     * @return returns string representation in the format YYYY-MM-DD'T'HH:mm:ss'Z' in UTC time (not local time)
     */
    public static String getDateTimeStamp(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The zone is set after setTime, so the same instant is reported in UTC fields.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder(21); // 21 because we know the length beforehand

        sb.append(DateUtils.getDateStamp(cal));
        sb.append("T");
        sb.append(DateUtils.getTimeStamp(cal));
        sb.append("Z");

        return sb.toString();
    }

    /**
     * @param date Date to convert to a printable string
     * @return returns string representation in the format YYYY-MM-DD
     */
    public static String getDateStamp(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return DateUtils.getDateStamp(cal);
    }

    /**
     * @param cal Calendar to convert to a printable string
     * @return returns string representation in the format YYYY-MM-DD
     */
    public static String getDateStamp(Calendar cal)
    {
        StringBuilder sb = new StringBuilder(10); // 10 because we know the length of YYYY-MM-DD beforehand
        sb.append(cal.get(Calendar.YEAR)).append("-");
        // Calendar months are zero-based, so one is added before printing.
        sb.append(intToStringPad(cal.get(Calendar.MONTH)+1, 2)).append("-");
        sb.append(intToStringPad(cal.get(Calendar.DAY_OF_MONTH), 2));
        return sb.toString();
    }

    /**
     * @param date Date to convert to a printable string
     * @return returns string representation in the format HH:mm:ss
     */
    public static String getTimeStamp(Date date)
    {
        return getTimeStamp(date, timeStampFormat.DONT_INCLUDE_MS);
    }

    /**
     * @param date Date to convert to a printable string
     * @return returns string representation in the format HH:mm:ss
     */
    public static String getTimeStamp(Date date, timeStampFormat format)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return DateUtils.getTimeStamp(cal, format);
    }

    /**
     * @param cal Calendar to convert to a printable string
     * @return returns string representation in the format HH:mm:ss
     */
    public static String getTimeStamp(Calendar cal)
    {
        return getTimeStamp(cal, timeStampFormat.DONT_INCLUDE_MS);
    }

    /**
     * @param cal Calendar to convert to a printable string
     * @return returns string representation in the format HH:mm:ss
     */
    public static String getTimeStamp(Calendar cal, timeStampFormat format)
    {
        StringBuilder sb = new StringBuilder(8); // 8 because we know the length of HH:mm:ss beforehand
        sb.append(intToStringPad(cal.get(Calendar.HOUR_OF_DAY), 2)).append(":");
        sb.append(intToStringPad(cal.get(Calendar.MINUTE), 2)).append(":");
        sb.append(intToStringPad(cal.get(Calendar.SECOND), 2));
        if(format == timeStampFormat.INCLUDE_MS)
        {
            // Milliseconds are padded to three digits, so 7 ms prints as ".007".
            sb.append(".").append(intToStringPad(cal.get(Calendar.MILLISECOND), 3));
        }
        return sb.toString();
    }

    /**
     * @param date The date to get the hour of the day for
     * @return the hour in 24-hour format
     */
    public static int get24HourInt(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gets the day of week for the parameter date.
     *
     * @param date the specified date to check the day of week for.
     * @return the day of week in the format Sun, Mon, Tue, Wed, Thu, Fri, Sat.
     */
    public static String getDayOfWeek(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the modulo maps Saturday to 0. The
        // default case is unreachable for valid values.
        switch(cal.get(Calendar.DAY_OF_WEEK)%7)
        {
            case 1: return "Sun";
            case 2: return "Mon";
            case 3: return "Tue";
            case 4: return "Wed";
            case 5: return "Thu";
            case 6: return "Fri";
            case 0: return "Sat";

            default: throw new IllegalArgumentException("Unknown day of week "+cal.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * Returns the day of the week for the given name. <i>dayName</i> is case-insensitive.
     *
     * @param dayName the name of the day ("Sunday", "Monday", "Tuesday", etc)
     * @return the integer number representing that day of week ({@link Calendar#SUNDAY}, etc.), or -1 if unable
     * to find.
     */
    public static int getDayOfWeek(String dayName)
    {
        if(dayName.equalsIgnoreCase("sunday"))
        {
            return Calendar.SUNDAY;
        }
        else if(dayName.equalsIgnoreCase("monday"))
        {
            return Calendar.MONDAY;
        }
        else if(dayName.equalsIgnoreCase("tuesday"))
        {
            return Calendar.TUESDAY;
        }
        else if(dayName.equalsIgnoreCase("wednesday"))
        {
            return Calendar.WEDNESDAY;
        }
        else if(dayName.equalsIgnoreCase("thursday"))
        {
            return Calendar.THURSDAY;
        }
        else if(dayName.equalsIgnoreCase("friday"))
        {
            return Calendar.FRIDAY;
        }
        else if(dayName.equalsIgnoreCase("saturday"))
        {
            return Calendar.SATURDAY;
        }
        return -1;
    }

    /**
     * Gets the number of seconds to wait until the next time 'desiredInterval' goes into
     * the amount of elapsed time since the last UTC hour. (e.g. if it is now 12:12pm and
     * desiredInterval==15, then this method would return the number of seconds until 12:15pm.)
     *
     * @param desiredInterval the desired number of seconds in between hour queries
     * @return the number of seconds to wait, or -1 if <i>desiredInterval</i> is not positive
     */
    public static long getIntervalToHour(int desiredInterval)
    {
        long interval;

        int secondsSinceLastUTCHour = getTimeInSeconds() % ONE_HOUR_IN_SECONDS;

        if(desiredInterval<=0)
        {
            return -1;
        }
        // Here the next multiple of the interval still falls before the hour. For example, at 720
        // s with an interval of 900, the method waits 180 s.
        if(secondsSinceLastUTCHour+desiredInterval<ONE_HOUR_IN_SECONDS)
        {
            int extraSeconds = secondsSinceLastUTCHour % desiredInterval;
            interval = desiredInterval - extraSeconds;
        }
        else if(secondsSinceLastUTCHour+LAST_UPDATE_BEFORE_HOUR_SECONDS>=ONE_HOUR_IN_SECONDS)
        {
            interval = desiredInterval;
        }
        else
        {
            // The last update is before the hour, so just update until the hour.
            interval = ONE_HOUR_IN_SECONDS - secondsSinceLastUTCHour - LAST_UPDATE_BEFORE_HOUR_SECONDS;
        }
        return interval;
    }

}
