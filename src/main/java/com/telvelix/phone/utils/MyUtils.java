/*
 * Static helpers shared across the app: sampled bitmap decoding and rotation for thumbnails and
 * MMS attachments, single-instance progress and OK dialogs, relative timestamp text, permission
 * and service checks, and group-message number and name parsing. Every image helper decodes twice,
 * first with inJustDecodeBounds to read the size, then with an inSampleSize picked by one of the
 * getPowerOfTwo helpers. The OK dialog helpers share the static isOKDialogShowing flag, so only
 * one of them shows at a time, and the progress helpers share the static progressBarDialog.
 * getGroupNumbers splits a comma list into cleaned numbers that getGroupName can turn into display
 * labels.
 */
package com.telvelix.phone.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class MyUtils
{
    /**
     * The one progress dialog the helpers below track; showing a new one replaces the reference,
     * and closeProgressBarDialog dismisses whatever it holds.
     */
    public static ProgressDialog progressBarDialog;
    /**
     * Guard shared by every OK dialog helper: set after show and cleared only by the OK button,
     * link or cancel listeners, so while it is true any further OK dialog request is dropped
     * silently.
     */
    public static boolean isOKDialogShowing;
    /**
     * Target thumbnail width in pixels when not scaling to the screen width.
     */
    public static final int THUMBNAIL_SIZE = 200;
    /**
     * Used twice by getCompressedImageFile: as the largest allowed image side in pixels and as the
     * file-size limit in kilobytes.
     */
    public static final double MMS_IMAGE_MAX_SIZE = 1024;

    /**
     * Maps a downscale ratio to a BitmapFactory inSampleSize: 0 or exactly 1 give 1, (0,2] gives
     * 2, then (2,4] gives 4, (4,8] gives 8, (8,32] gives 16, (32,64] gives 32, (64,128] gives 64
     * and anything above 128 gives 128; negative ratios fall through to 1. Example: 3.9 gives 4,
     * 20 gives 16.
     */
    public static int getPowerOfTwoForSampleRatio(double ratio)
    {
        if (ratio == 0)
            return 1;
        if (ratio == 1)
            return 1;
        if (ratio > 0 && ratio <= 2)
            return 2;
        if (ratio > 2 && ratio <= 4)
            return 4;
        if (ratio > 4 && ratio <= 8)
            return 8;
        if (ratio > 8 && ratio <= 32)
            return 16;
        if (ratio > 32 && ratio <= 64)
            return 32;
        if (ratio > 64 && ratio <= 128)
            return 64;
        if (ratio > 128)
            return 128;

        return 1;
    }

    /**
     * Same buckets as getPowerOfTwoForSampleRatio, except ratios between 0 and 1 fall through and
     * return 1 here instead of 2.
     */
    public static int getPowerOfTwoForSampleRatioForThumbnail(double ratio)
    {
        if (ratio == 0)
            return 1;
        if (ratio == 1)
            return 1;
        if (ratio > 1 && ratio <= 2)
            return 2;
        if (ratio > 2 && ratio <= 4)
            return 4;
        if (ratio > 4 && ratio <= 8)
            return 8;
        if (ratio > 8 && ratio <= 32)
            return 16;
        if (ratio > 32 && ratio <= 64)
            return 32;
        if (ratio > 64 && ratio <= 128)
            return 64;
        if (ratio > 128)
            return 128;

        return 1;
    }

    public static boolean isProgressBarShowing()
    {
        return progressBarDialog != null && progressBarDialog.isShowing();
    }

    /**
     * Shows a non-cancellable OK dialog from string resources; nothing happens when the context is
     * not an Activity, the activity is finishing, or another OK dialog is already flagged as
     * showing. Only the OK button closes it and clears the flag.
     */
    public static void showNonCancellableOKDialog(Context context, int titleId, int messageId)
    {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;

        if (!isOKDialogShowing)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(messageId)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            isOKDialogShowing = false;
                        }
                    });

            builder.setTitle(titleId);

            AlertDialog alert = builder.create();
            alert.show();

            // Stays true until OK is pressed, blocking every other OK dialog helper in the
            // meantime.
            isOKDialogShowing = true;
        }
    }

    /**
     * String overload of the dialog above, with the same guards and flag handling.
     */
    public static void showNonCancellableOKDialog(Context context, String title, String message)
    {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;

        if (!isOKDialogShowing)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            isOKDialogShowing = false;
                        }
                    });

            builder.setTitle(title);

            AlertDialog alert = builder.create();
            alert.show();

            isOKDialogShowing = true;
        }
    }

    /**
     * Dismisses the tracked dialog only if it is showing; any exception from the window is printed
     * and swallowed rather than thrown to the caller.
     */
    public static void closeProgressBarDialog()
    {
        try
        {
            if (progressBarDialog != null && progressBarDialog.isShowing())
            {
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            }


        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any showing progress dialog with a new indeterminate one with an empty title. The
     * context is cast to Activity, so any other context throws ClassCastException; a destroyed
     * activity gets no dialog.
     */
    public static void showProgressBarDialog(Context context, String message)
    {
        if (((Activity) context).isDestroyed())
            return;

        if (progressBarDialog != null && progressBarDialog.isShowing())
        {
            try
            {
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Overwrites the static reference, so closeProgressBarDialog only ever reaches the latest
        // dialog.
        progressBarDialog = ProgressDialog.show(context, "", message, true);
    }


    /**
     * Decodes an image downsampled for display: the target width is screen_width minus 140 when
     * oneToOneResolution is set, otherwise THUMBNAIL_SIZE. Returns null when the bounds pass
     * cannot read the image; opening the file can throw IOException.
     */
    public static Bitmap getThumbnail(String filePath, boolean oneToOneResolution, int screen_width) throws IOException
    {
        double bitmap_scale = 1;
        InputStream is = new FileInputStream(filePath);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

        // This pass fills only outWidth and outHeight without allocating pixels; it consumes the
        // stream, so a fresh one is opened for the real decode below.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
        is.close();

        // BitmapFactory leaves -1 in the bounds when it cannot decode the file.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalWidth = onlyBoundsOptions.outWidth;

        double width_ratio = 1;

        if (oneToOneResolution)
        {
            // Double division here: a 1080 px screen gives a target of 940, and a 3000 px wide
            // image gives 3000/940 ≈ 3.19, so the sample size is 4.
            width_ratio = screen_width - 140;
            if (originalWidth > width_ratio)
                width_ratio = originalWidth / width_ratio;
            else
                width_ratio = 1;

        } else
        {
            // Integer division before widening: a 500 px width gives 500/200 = 2, not 2.5, so the
            // sample size is 2; widths up to 200 keep ratio 1.
            if (originalWidth > THUMBNAIL_SIZE)
                width_ratio = originalWidth / THUMBNAIL_SIZE;

        }
        bitmap_scale = width_ratio;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // Only the width decides the sample size; the height plays no part.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatioForThumbnail(bitmap_scale);
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        is = new FileInputStream(filePath);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
        is.close();

        return bitmap;
    }

    /**
     * Same decoding as getThumbnail, then copies the result into a new ARGB bitmap with 40 px
     * rounded corners; returns null if either decode fails.
     */
    public static Bitmap getThumbnail_RoundedCorners(String filePath, boolean oneToOneResolution, int screen_width) throws IOException
    {
        double bitmap_scale = 1;
        InputStream is = new FileInputStream(filePath);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
        is.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalWidth = onlyBoundsOptions.outWidth;

        double width_ratio = 1;

        if (oneToOneResolution)
        {
            width_ratio = screen_width - 140;
            if (originalWidth > width_ratio)
                width_ratio = originalWidth / width_ratio;
            else
                width_ratio = 1;

        } else
        {
            if (originalWidth > THUMBNAIL_SIZE)
                width_ratio = originalWidth / THUMBNAIL_SIZE;

        }
        bitmap_scale = width_ratio;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatioForThumbnail(bitmap_scale);
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        is = new FileInputStream(filePath);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
        is.close();

        if (bitmap == null)
            return null;


        // The rounded rectangle is painted opaque first; SRC_IN then draws the photo only where
        // that shape has alpha, leaving the corners transparent. The grey colour matters only for
        // its alpha.
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        int roundPx = 40;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the cut corners stay empty.
        canvas.drawARGB(0, 0, 0, 0);


        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundedBitmap;
    }

    /**
     * Only downsamples when a target size is given (0 means none) and the image is larger than it
     * on both axes; otherwise it decodes at full size.
     */
    public static Bitmap getImageBitmap(String filePath, int width, int height) throws IOException
    {
        InputStream is = new FileInputStream(filePath);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
        is.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;


        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;

        // Ratios are target over original, so a value below 1 means the image is larger than the
        // target on that axis; a target of 0 gives 0 and skips sampling.
        double width_ratio = (double) width / (double) originalWidth;
        double height_ratio = (double) height / (double) originalHeight;

        Log.i("-------- width_ratio = " + width_ratio);
        Log.i("-------- height_ratio = " + height_ratio);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // Example: a 300x300 target for a 1200x900 image gives ratios 0.25 and 0.33; the smaller,
        // 0.25, inverts to 4, so inSampleSize is 4.
        if (width_ratio > 0 && height_ratio > 0 && width_ratio < 1 && height_ratio < 1)
            bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(1 / Math.min(width_ratio, height_ratio));

        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        is = new FileInputStream(filePath);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
        is.close();

        return bitmap;

    }

    /**
     * API level 26 corresponds to Android 8.0.
     */
    public static boolean isAtLeastAndroid8()
    {
        Log.i("Build.VERSION.SDK_INT => " + Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * True when some activity can handle the Do Not Disturb access settings screen, so callers can
     * tell whether launching it would resolve.
     */
    public static boolean checkAccessNotificationPolicyPermissionActivityExists(Context context)
    {
        Intent zenSettings = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        if (zenSettings.resolveActivity(context.getPackageManager()) != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns Settings.System.canWrite only when the modify-system-settings screen exists and the
     * device is on API 23 or higher; in every other case it reports true. The screen lookup uses
     * the application context from FpopApp, while canWrite uses the given context.
     */
    public static boolean checkWriteSettingsPermissionStatus(Context context)
    {
        PackageManager packageManager = FpopApp.getAppContext().getPackageManager();
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        if (intent.resolveActivity(packageManager) != null)
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                return Settings.System.canWrite(context);
            }
        } else
        {
            return true;
        }
        return true;
    }

    // Restart App!

    public static void restartApp(Context context)
    {

        // Relaunches the package's launcher activity with CLEAR_TOP and NEW_TASK, then finishes
        // the calling activity if the context is one.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
    }


    /**
     * Checks the suffix only, case-sensitively: png, jpg, jpeg and gif match in all-lowercase or
     * all-uppercase, so a name like "a.Jpg" returns false; null or empty returns false.
     */
    public static boolean isFileAnImage(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
            return false;

        return filePath.endsWith("png") || filePath.endsWith("PNG") || filePath.endsWith("jpg") || filePath.endsWith("GIF") || filePath.endsWith("gif") || filePath.endsWith("JPG") || filePath.endsWith("jpeg") || filePath.endsWith("JPEG");
    }

    /**
     * Scans the services ActivityManager reports as running and matches by fully qualified class
     * name.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rotates by EXIF orientation: ROTATE_90, ROTATE_180 and ROTATE_270 map to those degrees, and
     * every other value, including flips and normal, leaves degree 0 so the copy is unrotated. Any
     * exception, such as from a null bitmap, is printed and null is returned.
     */
    public static Bitmap rotate(Bitmap bmp, int orientation)
    {
        Bitmap resizedBitmap = null;

        try
        {
            int bmpwidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            Matrix matrix = new Matrix();

            int degree = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degree = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degree = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degree = 270;

            if (orientation != 0)
                matrix.postRotate(degree);

            // Covers the whole source; the final true applies filtering while transforming.
            resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpwidth, bmpHeight, matrix, true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return resizedBitmap;

    }

    /**
     * Formats a timestamp relative to now by comparing day-of-year within the same calendar year:
     * same day gives the short time, one day earlier gives the "yesterday" string plus time, up to
     * six days earlier gives the short weekday plus time, older dates this year give short date,
     * weekday and time, and any other year gives the long date, weekday and time.
     */
    public static String getMilliConvertsion(Context context, long millisDate)
    {
        String result = "";

        Calendar currentCal = Calendar.getInstance();
        int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentCal.get(Calendar.YEAR);


        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millisDate);
        int callDay = cal.get(Calendar.DAY_OF_YEAR);
        int callYear = cal.get(Calendar.YEAR);

        java.text.DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setCalendar(cal);
        String time = timeFormat.format(cal.getTime());


        // A call on 31 December viewed on 1 January lands in the else branch, not "yesterday",
        // because the years differ.
        if (currentYear == callYear)
        {
            // Example: today is day 100 and the call was on day 97, so the difference is 3 and the
            // result is the short weekday and time. A timestamp later in the current year gives a
            // negative difference and takes that weekday branch too.
            int daysDifference = currentDay - callDay;
            if (daysDifference == 0)
            {
                timeFormat.setCalendar(cal);
                result = timeFormat.format(cal.getTime());
            } else if (daysDifference == 1)
            {
                result = context.getString(R.string.yesterday) + " " + time;
            } else if (daysDifference < 7)
            {

                String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                result = day + " " + time;
            } else
            {
                DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
                String date = dateFormat.format(cal.getTime());
                String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                result = date + ", " + day + " " + time;
            }
        }
        //Not this year
        else
        {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
            String date = dateFormat.format(cal.getTime());
            String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            result = date + ", " + day + " " + time;
        }

        return result;
    }

    /**
     * Cancellable OK dialog: OK or back clear the shared flag. OK calls cancel, which also fires
     * the cancel listener, so both paths reach the same reset.
     */
    public static void showOKDialog(Context context, String title, String message)
    {
        if (!isOKDialogShowing)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            isOKDialogShowing = false;
                        }
                    })
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            isOKDialogShowing = false;
                        }
                    });

            builder.setTitle(title);

            AlertDialog alert = builder.create();
            alert.show();

            isOKDialogShowing = true;
        }
    }

    /**
     * Like showOKDialog, but runs ok_pressed after the dialog closes by OK or by cancel. OK uses
     * dismiss rather than cancel, so the cancel listener does not fire and the runnable runs once;
     * ok_pressed must not be null.
     */
    public static void showOKDialog(Context context, String title, String message, final Runnable ok_pressed)
    {
        if (!isOKDialogShowing)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            isOKDialogShowing = false;
                            ok_pressed.run();
                        }
                    })
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            isOKDialogShowing = false;
                            dialog.dismiss();

                            ok_pressed.run();
                        }
                    });

            builder.setTitle(title);

            AlertDialog alert = builder.create();
            alert.show();

            isOKDialogShowing = true;
        }
    }

    /**
     * The link, the OK button, back and an outside touch all reset the flag.
     */
    public static void showOKDialogWithLink(final Context context, String title, String message, String linkTitle, final String link, LayoutInflater inflater)
    {
        // Builds a custom Dialog from the ok_dialog_with_link layout; tapping the link opens it
        // with ACTION_VIEW through the given context before closing the dialog.
        if (!isOKDialogShowing)
        {
            final Dialog dialog = new Dialog(context);
            View v = inflater.inflate(R.layout.ok_dialog_with_link, null);
            TextView message_view = (TextView) v.findViewById(R.id.message);
            message_view.setText(message);

            dialog.setTitle(title);

            TextView link_view = (TextView) v.findViewById(R.id.link);
            link_view.setText(linkTitle);
            link_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link));
                    context.startActivity(intent);
                    dialog.dismiss();
                    isOKDialogShowing = false;
                }
            });

            Button ok = (Button) v.findViewById(R.id.odl_button1);
            ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    isOKDialogShowing = false;
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface d)
                {
                    isOKDialogShowing = false;
                }
            });

            dialog.setContentView(v);
            dialog.show();
            isOKDialogShowing = true;
        }
    }

    /**
     * Writes the image to temp.jpeg in the writable dir, retrying at double the sample size while
     * the file stays above 1024 KB. Throws IOException when the image cannot be decoded or written.
     */
    public static File getCompressedImageFile(String imagePath, Context context, double sample_size) throws IOException
    {
        // Orientation is read first so the decoded bitmap can be turned upright before writing; 0
        // is the default when the tag is missing.
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        InputStream is = new FileInputStream(imagePath);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
        is.close();

        // If the bounds cannot be read, the method returns null instead of throwing.
        if (!((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)))
        {
            int originalWidth = onlyBoundsOptions.outWidth;
            int originalHeight = onlyBoundsOptions.outHeight;

            double maxResolution = 0;

            if (originalHeight > originalWidth)
                maxResolution = originalHeight;
            else
                maxResolution = originalWidth;


            // -1 marks the first call and gives the longest side over 1024 px, or 1 if the image
            // is smaller. Later calls pass the previous inSampleSize and get the next power of two
            // up to 128; any other value is left as is.
            if (sample_size == -1)
            {
                if (maxResolution > MMS_IMAGE_MAX_SIZE)
                {
                    // Example: 4000x3000 gives 4000/1024 ≈ 3.91, not a power of two, so
                    // getPowerOfTwoForSampleRatio below turns it into 4.
                    sample_size = maxResolution / MMS_IMAGE_MAX_SIZE;
                } else
                    sample_size = 1;
            } else if (sample_size == 1)
                sample_size = 2;
            else if (sample_size == 2)
                sample_size = 4;
            else if (sample_size == 4)
                sample_size = 8;
            else if (sample_size == 8)
                sample_size = 16;
            else if (sample_size == 16)
                sample_size = 32;
            else if (sample_size == 32)
                sample_size = 64;
            else if (sample_size == 64)
                sample_size = 128;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Exact powers of two are used as given, so 2048x1536 gives 2.0 and sample size 2; any
            // other value goes through getPowerOfTwoForSampleRatio.
            bitmapOptions.inSampleSize = (sample_size == (int) sample_size && Integer.bitCount((int) sample_size) == 1) ? (int) sample_size : getPowerOfTwoForSampleRatio(sample_size);
            bitmapOptions.inDither = true;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
            // Rotating before writing puts the EXIF orientation into the pixels of the written
            // image.
            bitmap = MyUtils.rotate(bitmap, orientation);
            is.close();

            FileOutputStream fos = null;
            File temp = null;
            try
            {
                // Every call, including the recursive ones, overwrites the same temp.jpeg in
                // FileUtil's writable directory. The bytes are encoded as PNG, and the quality
                // argument is ignored for that format.
                temp = new File(FileUtil.getWriteableDir(context), "temp.jpeg");
                fos = new FileOutputStream(temp);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);


                // Size in KB against 1024: a 1.5 MB result at sample 4 recurses with 4 and is
                // re-decoded at 8. The recursion stops at 128 even if the file is still too large.
                if ((temp.length() / 1024) > MMS_IMAGE_MAX_SIZE && bitmapOptions.inSampleSize < 128)
                {
                    temp = getCompressedImageFile(imagePath, context, bitmapOptions.inSampleSize);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, including a null bitmap from a failed decode, is logged to
                // Crashlytics and rethrown as IOException.
                Crashlytics.logException(e);
                throw new IOException("Image could not be compressed", e);
            } finally
            {
                try
                {
                    // fos is still null if opening failed; the resulting exception is swallowed
                    // along with any close error.
                    fos.close();
                } catch (Throwable ignore)
                {
                }
            }

            return temp;
        }

        return null;
    }

    /**
     * Returns display labels in the same order as numbers: the resolved contact name when
     * non-empty, otherwise the number formatted for CallsUtils.getCountry().
     */
    public static String[] getGroupName(Context context, String[] numbers)
    {
        String[] names_ = new String[numbers.length];

        for (int i = 0; i < numbers.length; i++)
        {
            CallerInfo info = CallerInfo.getCallerInfoFromSipUri(context, numbers[i], CallsUtils.getCountry());
            if (!TextUtils.isEmpty(info.name))
                names_[i] = info.name;
            else
                names_[i] = PhoneNumberFormatter.formatForUI(info.phoneNumber, CallsUtils.getCountry());
        }

        return names_;
    }

    /**
     * Splits participants when it contains a comma, otherwise to when it does; each token keeps
     * only digits and '+', and tokens left empty are dropped. Example: "12-34, x" gives ["1234"].
     * With no comma in either, the result is a single-element array holding to unchanged, which
     * may be null.
     */
    public static String[] getGroupNumbers(String participants, String to)
    {
        StringTokenizer tokenizer = null;
        if (!TextUtils.isEmpty(participants) && participants.contains(","))
            tokenizer = new StringTokenizer(participants, ",");
        else if (!TextUtils.isEmpty(to) && to.contains(","))
            tokenizer = new StringTokenizer(to, ",");

        ArrayList<String> numbers = new ArrayList<>();
        String[] numbers_ = null;
        if (tokenizer != null)
        {
            while (tokenizer.hasMoreTokens())
            {
                String number = tokenizer.nextToken().replaceAll("[^\\d+]", "");
                if (!TextUtils.isEmpty(number))
                {
                    Log.i("-- adding: " + number);
                    numbers.add(number);
                }
            }
            numbers_ = numbers.toArray(new String[numbers.size()]);
        } else
            numbers_ = new String[]{to};
        return numbers_;
    }
}
