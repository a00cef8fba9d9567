/*
 * Loads a GIF file into a GifAnimationDrawable and turns its processing events into view updates.
 * getGifAnimationDrawable builds the drawable from a path and returns null if reading the file
 * throws IOException. setupProgressBar then installs a notifier that reads the drawable's last
 * event and hands a matching Runnable to the caller's ThreadHandler. When processing finishes, the
 * progress bar is hidden and the animation starts. When memory runs out, an error prompt and error
 * image are shown and the animation stops. The drawable passed to setupProgressBar is dereferenced
 * immediately, so callers must check the null result from getGifAnimationDrawable first.
 */
package com.telvelix.phone.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.GifAnimationDrawable;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

import java.io.File;
import java.io.IOException;

public class GifUtil {
    /**
     * The dialog can't be cancelled by back or outside taps, so only OK dismisses it. The event is
     * reported under the "gif_err_oom" key.
     */
    public static void displayMemoryErrorPrompt(Context context){
        new AlertDialog.Builder(context)
                .setCancelable( false )
                .setMessage(R.string.process_out_of_memory_gif)
                .setPositiveButton(android.R.string.ok, null )
                .show();

        FirebaseTracking.reportButtonClick(context, "gif_err_oom");
    }

    // Runs view updates on the thread that owns the views.
    public interface ThreadHandler{
        void runThis(Runnable runOnUiThread);
    }

    public static GifAnimationDrawable getGifAnimationDrawable(String mPath){
        File file = new File(mPath);

        // Stays null if the file can't be read.
        GifAnimationDrawable mFrameAnimation = null;
        try {
            mFrameAnimation = new GifAnimationDrawable(file);
            mFrameAnimation.readFileSize(file);

        }catch(IOException e) {
            e.printStackTrace();
        }

        return mFrameAnimation;
    }

    public static GifAnimationDrawable getGifAnimationDrawable(Uri mPath) {
        return GifUtil.getGifAnimationDrawable(mPath.getPath());
    }

    public static void setupProgressBar(final GifAnimationDrawable mFrameAnimation, Uri mPath,
                                        final ImageView gif_image, final ProgressBar progress_gif,
                                        final ImageView gif_image_error, final ThreadHandler threadLoading) {

        mFrameAnimation.setNotifier(new GifAnimationDrawable.Notifier() {
            @Override
            public void onNotice() {
                // The event is read inside the callback rather than passed in, so each notice acts
                // on whatever the drawable recorded most recently.
                GifAnimationDrawable.Notifier.Notice read_notice = mFrameAnimation.getLastEvent();

                Runnable updater = null;

                // Events without a case leave updater null and post nothing. StartedProcessing
                // gets an empty Runnable, so it is posted but changes no view.
                switch( read_notice ){
                    case StartedProcessing: {
                        updater = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                    }break;
                    case FinishedProcessing: {
                        updater = new Runnable() {
                            @Override
                            public void run() {
                                progress_gif.setVisibility(View.GONE);
                                mFrameAnimation.start();
                            }
                        };
                    }break;
                    case OutOfMemory:{
                        updater = new Runnable() {
                            @Override
                            public void run() {
                                // Exceptions from the dialog or views are caught and printed, so
                                // one failing step doesn't escape the posted Runnable.
                                try {
                                    GifUtil.displayMemoryErrorPrompt(progress_gif.getContext());

                                    // Display error message.
                                    gif_image_error.setVisibility(View.VISIBLE);
                                    progress_gif.setVisibility(View.GONE);

                                    mFrameAnimation.stop();

                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        };
                    }break;
                }

                // Posting through the ThreadHandler lets the notifier fire on any thread while the
                // view changes run wherever the caller directs.
                if( updater != null ) {
                    threadLoading.runThis(updater);
                }
            }
        });
    }
}
