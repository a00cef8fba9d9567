/*
 * Shows one media attachment, given as a path or URI string, either as a zoomable image or as a
 * video with its own playback controls, and can copy an image into the shared media store. The
 * location comes from the intent data or the "URI" extra in onCreate and is kept across recreation
 * through saved state. Each onStart calls setup, which asks FileUtil for the MIME type and then
 * takes the image path or the video path. The image path decodes the file, rotates it by its EXIF
 * orientation and shows it, or hands GIFs to Glide, and image taps toggle the toolbar that holds
 * the save button. The video path hands everything to the inner VideoHandler, and onStop removes
 * that handler's pending runnable.
 */
package com.telvelix.phone.ui.messages;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.FileUtil;
import com.telvelix.phone.utils.MyUtils;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class GalleryActivity extends Activity implements View.OnClickListener {
    /**
     * Created only on the video path and null for images, which is why onStop and onDestroy check
     * it first.
     */
    public VideoHandler videoHandler;

    /**
     * Path or URI string of the attachment; null or empty makes setup show an error and finish.
     * saveImage and setupImage also read it directly as a file path.
     */
    public String imageUri; 
    /**
     * Screen-sized decoded copy of a non-GIF image, taken before rotation; saveImage uses it only
     * as a non-null gate and never writes its pixels.
     */
    public Bitmap bitmap;
    public TextView save;
    public LinearLayout toolbar;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Bundle b = getIntent().getExtras();

        // Intent data wins over the "URI" extra; with neither present imageUri stays empty, and
        // setup then reports the file as unplayable.
        String uri = getIntent().getDataString();
        imageUri = "";
        // from intent data
        if (uri != null) {
            imageUri = uri;
        }
        // from intent extras
        else if (b != null) {
            imageUri = b.getString("URI");
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoHandler != null) {
            videoHandler.destroy();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getString("URI");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URI", imageUri);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back to the activity rewires
        // listeners and, for video, builds a new VideoHandler.
        setup();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        if (videoHandler != null) {
            // Cancels the pending delayed load or progress poll so it does not fire while the
            // activity is stopped.
            videoHandler.cleanUp();
        }
        super.onStop();
    }

    /**
     * Streams the whole file in 1024-byte chunks until read signals end of file; the nested
     * finally blocks close the output first and then the input, even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }

    /**
     * Same loop as the file-to-file copy, but it writes into a stream the caller supplies and
     * closes that stream when done, so the caller must not write to it afterwards.
     */
    public static void copy(File src, OutputStream dstStream) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    dstStream.write(buf, 0, len);
                }
            } finally {
                dstStream.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Derives the type from the extension in the string alone and reads no content, e.g.
     * "/sdcard/a.jpg" gives "image/jpeg"; an extension with no mapping yields null.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
    
    /**
     * Rotate an image if required.
     *
     * @param bitmap
     * @param orientation EXIF orientation of the image
     * @return
     */
    public static Bitmap rotate(Bitmap bitmap, int orientation) {

        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Maps the three EXIF rotation codes to degrees; any other code, including the flips
            // and 0 for a missing tag, leaves rotation at 0.
            int rotation = 0;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            Matrix mtx = new Matrix();
            // The matrix is rotated only when the bitmap is wider than it is tall: a 4000x3000
            // bitmap tagged ROTATE_90 comes out 3000x4000, while a 3000x4000 one with the same tag
            // keeps its orientation.
            if(w > h) {
                mtx.postRotate(rotation);
            }

            // A null bitmap throws inside the try, so the method prints the exception and returns
            // null, and setupImage passes that null straight to the view.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
            return bitmap;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Copy the original file into the media store, so that it is accessible via the public {@link MediaStore.Images.Media#EXTERNAL_CONTENT_URI} Uri
     *
     * @param src Source bitmap
     * @param title Title of image
     * @param description Description of image
     * @return Uri to persisted image, or null on failure
     */
    private String saveImage(Bitmap src, String title, String description) {
        // Original file
        File originalFile = new File(imageUri);
        // Metadata
        ContentValues values = new ContentValues();
        // Add metadata
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        // The MIME type comes from the file extension of imageUri, not from the bitmap.
        values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(imageUri));
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // Create the Uri
        Uri uri = null;
        try {
            // The insert first creates an empty media-store row and returns its content Uri; the
            // bytes are then written to that Uri, and the row is deleted again if anything fails.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Save the image
            if (src != null || imageUri.endsWith(".gif")) {
                OutputStream outStream = getContentResolver().openOutputStream(uri);
                try {
                    copy(originalFile, outStream);
                } finally {
                    outStream.close();
                }
                // Generate a thumbnail
                long id = ContentUris.parseId(uri);
                // Asks for a mini thumbnail of the new row so the media store builds one; the
                // returned bitmap is discarded.
                MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else {
                // Without a decoded bitmap (GIFs aside) nothing is copied, so the row just inserted is removed
                // and the method reports failure with null.
                getContentResolver().delete(uri, null, null);
                uri = null;
            }
        } catch (Exception e) {
            // Delete the image if an exception occurred
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
                uri = null;
            }
        }
        // onClick treats null or empty as failure and shows its toast only for a non-empty result.
        return uri != null ? uri.toString() : null;
    }

    private void setup() {
        // With no location nothing can be shown, so a dialog is raised and the activity finishes
        // at once.
        if (imageUri == null || imageUri.equals("")) {
            MyUtils.showOKDialog(GalleryActivity.this,
                    "",
                    getString(R.string.cannot_play_file));
            finish();
            return;
        }
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        toolbar = (LinearLayout)findViewById(R.id.toolbar);
        // The toolbar starts visible; setupVideo hides it again for videos.
        toolbar.setVisibility(View.VISIBLE);
        try {
            FileUtil fUtil = FileUtil.of(this);
            String type = fUtil.getMime(imageUri);

            // Any type containing "image", such as image/png or image/gif, takes the image path;
            // every other type goes to the video player.
            if (type.contains("image")) {
                setupImage();
            } else {
                setupVideo();
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the MIME lookup is reported to Crashlytics, and
            // here the activity finishes only from the dialog's runnable.
            Crashlytics.logException(e);
            MyUtils.showOKDialog(GalleryActivity.this,
                    "",
                    getString(R.string.cannot_play_file),
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }

    private void setupImage() {
        try {
            // Hides the video surface, its touch overlay and the controls so only the zoomable
            // image is left.
            findViewById(R.id.video).setVisibility(View.GONE);
            findViewById(R.id.movieToucher).setVisibility(View.GONE);
            findViewById(R.id.videoControlsContainer).setVisibility(View.GONE);
            TouchImageView mImage = (TouchImageView)findViewById(R.id.image);
            mImage.setOnClickListener(this);

            // Non-GIF files are decoded at the stored screen size (0 for any dimension never
            // stored) and rotated by EXIF orientation; GIFs go to Glide so they animate, which
            // leaves the bitmap field null.
            if (!imageUri.endsWith(".gif")) {
                int screenWidth = DataStore.get(DataStore.Key.SCREEN_WIDTH, 0);
                int screenHeight = DataStore.get(DataStore.Key.SCREEN_HEIGHT, 0);

                bitmap = MyUtils.getImageBitmap(imageUri, screenWidth, screenHeight);

                ExifInterface exif = new ExifInterface(imageUri);
                // A missing tag reads as 0, which rotate treats as no rotation.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Bitmap rotatedBitmap = rotate(bitmap, orientation);
                mImage.setImageBitmap(rotatedBitmap);
                mImage.invalidate();
            } else {
                Glide.with(GalleryActivity.this).load(imageUri)
                        .apply(new RequestOptions().fitCenter())
                        .into(mImage);
            }


        } catch (IOException e) {
            // When ExifInterface cannot read the file, this catch is reached before
            // setImageBitmap, so the image view stays empty.
            e.printStackTrace();
        }
    }

    private void setupVideo() {
        ((ImageView)findViewById(R.id.image)).setVisibility(View.GONE);
        // For videos the toolbar stays hidden, because toggleToolbar is reached only from image
        // taps.
        toolbar.setVisibility(View.GONE);
        videoHandler = new VideoHandler(Uri.parse(imageUri));
    }

    private void toggleToolbar() {
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Formats milliseconds as minutes plus zero-padded seconds, without wrapping minutes into
     * hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
     */
    public String humanReadableTime(long rawTimeLeft) {

        long seconds = TimeUnit.MILLISECONDS.toSeconds(rawTimeLeft) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(rawTimeLeft);
        return String.format("%01d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately; save passes the bitmap field, which is null for GIFs
        // and videos.
        if (v.getId() == R.id.save) {
            if (!TextUtils.isEmpty(saveImage(bitmap, "Attachment", "Attached File"))) {
                Toast.makeText(this, getResources().getString(R.string.image_saved), Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == R.id.image) {
            toggleToolbar();
        }
    }

    /**
     * Drives VideoView playback and its overlay: the delayed load, play and pause, seeking,
     * progress polling every 100 ms, and fading the controls.
     */
    public class VideoHandler implements View.OnClickListener, MediaPlayer.OnPreparedListener,
            SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

        public final TextView currentProgress;
        public final TextView durationOutput;
        public final SeekBar progressBar;
        public final ImageView playInput;
        public final View videoTouch;
        public final View container;
        public VideoView videoView;
        /**
         * Tells the play button whether a tap means play or pause.
         */
        public boolean isPlaying;
        /**
         * Set on completion; it ends the progress-polling chain until the next prepare clears it.
         */
        public boolean isCompleted;
        /**
         * Records the state last asked of showUi, which may run ahead of the alpha actually
         * applied on the UI thread.
         */
        public boolean uiShowing;
        /**
         * Handler and runnable currently scheduled: at first they hold the delayed load, later the
         * latest progress poll, and cleanUp cancels whichever is current.
         */
        public Handler seekBarUpdater;
        public Runnable updater;
        public MediaPlayer mediaPlayer = null;
        /**
         * Decides whether the next onPrepared starts playback; it is cleared on completion so the
         * reloaded video waits for a tap.
         */
        public boolean shouldPlay = true;
        /**
         * True while a fade-out is running, so a second hide with fade does not start another
         * animation.
         */
        public boolean isUiAnimating = false;
        public ViewPropertyAnimator fadeOut;

        public VideoHandler(final Uri uri) {

            videoView = ((VideoView) findViewById(R.id.video));
            currentProgress = ((TextView) findViewById(R.id.currentTimeOutput));
            durationOutput = ((TextView) findViewById(R.id.durationOuptut));
            progressBar = ((SeekBar) findViewById(R.id.progressBarInput));
            playInput = ((ImageView) findViewById(R.id.playInput));
            videoTouch = findViewById(R.id.movieToucher);
            container = findViewById(R.id.videoControlsContainer);

            // Handler() binds to the constructing thread's looper, here the main thread, so posted
            // runnables run there.
            seekBarUpdater = new Handler();

            // The controls are shown and then hidden at once without a fade, which leaves them at
            // alpha 0 and uiShowing false until the video is prepared.
            showUi(true, false);

            progressBar.setOnSeekBarChangeListener(this);
            playInput.setOnClickListener(this);
            videoView.setOnClickListener(this);
            videoView.setOnPreparedListener(this);
            videoTouch.setOnClickListener(this);

            updater = new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoURI(uri);
                }
            };
            // setVideoURI runs 500 ms later, and onPrepared fires only after that load; calling
            // cleanUp before then cancels the load.
            seekBarUpdater.postDelayed(updater, 500);

            showUi(false, false);
        }

        /**
         * Keeps the prepared player for seeking and polling. The seek bar's maximum is the
         * duration in milliseconds, so every progress value is a position in ms.
         */
        private void exeOnPrepared(MediaPlayer mp, boolean shouldPlay) {
            mediaPlayer  = mp;
            String duration = humanReadableTime(mp.getDuration());

            progressBar.setMax(mp.getDuration());
            isCompleted = false;
            durationOutput.setText(duration);
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            mediaPlayer.setOnCompletionListener(this);

            if (shouldPlay) {
                play();
            }
        }

        /**
         * Each call posts a new runnable 100 ms later on a new Handler. The runnable copies the
         * player's position to the seek bar and time label and then calls this method again, so
         * the chain runs until the player is null or playback completes. An exception from the
         * player stops the chain, because the reschedule sits inside the try.
         */
        private void setupUpdaterAgain() {
            seekBarUpdater = new Handler();
            updater = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && !isCompleted) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int currentPosition = mediaPlayer.getCurrentPosition();
                                    progressBar.setProgress(currentPosition);
                                    currentProgress.setText(humanReadableTime(currentPosition));
                                    setupUpdaterAgain();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };
            seekBarUpdater.postDelayed(updater, 100);
        }

        /**
         * Removes only the runnable that updater currently points to, from the current Handler.
         */
        public void cleanUp() {
            seekBarUpdater.removeCallbacks(updater);
        }

        public void destroy() {

        }

        public boolean isUiShowing() {
            return uiShowing;
        }

        @Override
        public void onClick(View v) {
            // Overlay taps toggle the controls according to uiShowing, not the view's real alpha.
            if (v.getId() == R.id.movieToucher) {
                if (isUiShowing()) {
                    showUi(false, false);
                } else {
                    showUi(true, false);
                }
            } else if (v.getId() == R.id.playInput) {
                // Pausing also forces the controls visible so the play button can be reached
                // again.
                if (!isPlaying) {
                    play();
                } else {
                    pause();
                    showUi(true, false);
                }
            }
        }

        /**
         * isCompleted stops polling, and shouldPlay false makes the onPrepared caused by the fresh
         * setVideoURI load the video without starting it; reset then reloading the same file lets
         * it play again from the start.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            showUi(true, true);
            pause();
            shouldPlay = false;
            isCompleted = true;
            mp.reset();
            videoView.setVideoURI(Uri.parse(imageUri));
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            showUi(true, true);
            exeOnPrepared(mp, shouldPlay);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek. The polling runnable's setProgress calls also reach this
            // listener, but fromUser is false for them, so they are ignored.
            if (fromUser && mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(progress);
                    // The bar snaps to the position the player actually reports, while the label
                    // shows the requested position.
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentProgress.setText(humanReadableTime(progress));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showUi(true, false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * The icon change is posted to the UI thread, so pause can also be called off that thread.
         */
        public void pause() {
            videoView.pause();
            isPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playInput.setImageResource(android.R.drawable.ic_media_play);
                }
            });
        }

        /**
         * Starting playback fades the controls out and begins a progress-polling chain.
         */
        public void play() {
            videoView.start();
            isPlaying = true;
            showUi(false, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playInput.setImageResource(android.R.drawable.ic_media_pause);
                }
            });
            setupUpdaterAgain();
        }

        /**
         * uiShowing changes at once, but the alpha change runs on the UI thread. Hiding with fade
         * animates alpha to 0 over 2125 ms unless a fade is already running; hiding without fade
         * sets 0 immediately; showing cancels a running fade and restores full alpha.
         */
        public void showUi(final boolean show, final boolean with_fade) {
            this.uiShowing = show;
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    if (!show) {
                        if (with_fade && !isUiAnimating) {
                            isUiAnimating = true;
                            fadeOut = container.animate();
                            fadeOut.setDuration(2125).alpha(0);
                            fadeOut.withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    isUiAnimating = false;
                                }
                            });
                            fadeOut.start();
                        } else {
                            container.setAlpha(0);
                        }
                    } else {
                        if (isUiAnimating && fadeOut != null) {
                            fadeOut.cancel();
                        }
                        container.setAlpha(1);
                    }
                }
            };

            runOnUiThread(task);
        }
    }
}
