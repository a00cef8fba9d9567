/*
 * Converts between Date values, epoch milliseconds and display strings, and does simple date
 * arithmetic. The four long-to-string methods build a new DateFormat on every call from the locale
 * in the app context's configuration, so their output follows the device language. The public
 * static SimpleDateFormat fields instead use fixed English patterns. Each formatting or parsing
 * method logs the input and rethrows any failure wrapped in IllegalArgumentException.
 * parseFullDate combines getShortDateInstanceWithoutYears with a short time format.
 */
package com.telvelix.phone.utils;

import com.telvelix.phone.FpopApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtil {
	/**
	 * Fixed English pattern; for a moment at 3:07 in the afternoon on the fifth of March it yields
	 * "Mar 5, 3:07 PM".
	 */
	public static final SimpleDateFormat fullDate = new SimpleDateFormat("MMM d, h:mm aaa", Locale.ENGLISH);
 public static final SimpleDateFormat DateWithMMM = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
	public static final SimpleDateFormat fullTime = new SimpleDateFormat("h:mm aaa", Locale.ENGLISH);

 public  static final SimpleDateFormat fullDateWithSlashes =
 new SimpleDateFormat("MM/dd/yyyy h:mm aaa", Locale.ENGLISH);

/**
 * Seconds are multiplied by 1000 and added to the epoch time, so 90 moves the date 90000 ms
 * forward and a negative value moves it back; a null Long fails on unboxing.
 */
public static Date addTime(Date date, Long seconds) {
    long offset = seconds * 1000;
    long curTime = date.getTime();
    curTime += offset;
    return new Date(curTime);
}

public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
    // Positive when date2 is later than date1.
    long diffInMillies = date2.getTime() - date1.getTime();
    // TimeUnit.convert truncates toward zero, so 119999 ms in MINUTES gives 1.
    long diff = timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    Log.i("Token has " + diff + " " + timeUnit.toString() + " until expiration.");
    return diff;
}

 public static DateFormat getShortDateInstanceWithoutYears(Locale locale) {
  // The cast relies on the platform returning a SimpleDateFormat for the locale.
  SimpleDateFormat fmt = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,locale);
  // Strip the year (and its adjacent separators) from the locale pattern
  fmt.applyPattern(fmt.toPattern().replaceAll("[^\\p{Alpha}']*y+[^\\p{Alpha}']*", ""));
  return fmt;
 }

 public static Date parseDate(String dateString) {
  try {
   // The pattern matches Date.toString() output. Locale.US is fixed so English day and month names
   // parse whatever the device locale is.
   SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
   return sdf.parse(dateString);
  } catch (ParseException e) {
   Log.i(String.format("ParseException, cannot convert dateString = %s to date", dateString));
   // Callers get an unchecked exception rather than ParseException, with the parse error kept as
   // its cause.
   throw new IllegalArgumentException(e);
  }
 }  public static String parseDateWithMMM(final long millis) {
  try {

   Date d = new Date(millis) ;

   // The MEDIUM style gives the locale's abbreviated month with day and year.
   return DateFormat.getDateInstance(DateFormat.MEDIUM,
     FpopApp.getAppContext().getResources().getConfiguration().locale).format(d);
  } catch (Exception e) {
   Log.i(String.format("ParseException, cannot convert dateString = %s to date", String.valueOf(millis)));
   throw new IllegalArgumentException(e);
  }
 }

 public static String parseFullDate( long millis) {
  try {

   Date d = new Date(millis) ;
   Locale locale =  FpopApp.getAppContext().getResources().getConfiguration().locale;

   DateFormat dateFormatter = getShortDateInstanceWithoutYears(locale);
   DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

   // Date part without the year, then ", ", then the short time.
   return dateFormatter.format(d)+ ", " + timeFormatter.format(d);
  } catch (Exception e) {
   Log.i(String.format("ParseException, cannot convert dateString = %s to date", String.valueOf(millis)));
   throw new IllegalArgumentException(e);
  }
 }

 public static String parseFullDateWithSlashes(final long millis) {
  try {

   Date d = new Date(millis) ;


   // A single formatter prints both the short date and the short time in the locale's own order
   // and separators.
   return DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT,
     FpopApp.getAppContext().getResources().getConfiguration().locale).format(d);
  } catch (Exception e) {
   Log.i(String.format("ParseException, cannot convert dateString = %s to date", String.valueOf(millis)));
   throw new IllegalArgumentException(e);
  }
 }


 public static String parseFullTime(final long millis) {
  try {

   Date d = new Date(millis) ;
   // Time only, for example "3:07 PM" in an English locale.
   return DateFormat.getTimeInstance(DateFormat.SHORT,
     FpopApp.getAppContext().getResources().getConfiguration().locale).format(d);
  } catch (Exception e) {
   Log.i(String.format("ParseException, cannot convert dateString = %s to date", String.valueOf(millis)));
   throw new IllegalArgumentException(e);
  }
 }
}
