/*
 * Plays a GIF as an AnimationDrawable. The constructor hands the whole stream to a GifDecoder and
 * adds the first frame at once, which also fixes the reported size. The loader then finishes
 * decoding and appends the remaining frames, either inline or on a new thread. Progress,
 * completion and failure go through one optional Notifier, whose set methods fill its fields and
 * return it so onNotice can be chained. Frames after the first are kept in myBitmapList so that
 * clearBitmaps can recycle them.
 */
package com.telvelix.phone.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives and runs GIF images in frames as an animation.
 */
public class GifAnimationDrawable extends AnimationDrawable {
	/**
	 * One mutable event record: each set call overwrites the previous fields, so onNotice sees the
	 * values from the latest call.
	 */
	public static abstract class Notifier {
		public long read_total_bytes;
		public long read_current_bytes;
		public int read_percentage;
		public float read_percentagef;
		public GifAnimationDrawable read_drawable;
		public Exception exception;
		public OutOfMemoryError outOfMemoryError;
		public Notice read_notice;
		public static enum Notice {
			StartedProcessing,
			FinishedProcessing,
			Progress,
			Exception,
			OutOfMemory
		}
		public abstract void onNotice();

		public Notifier setStartProcessingReads(GifAnimationDrawable drawable, long total_bytes) {
			this.read_total_bytes = total_bytes;
			this.read_drawable = drawable;
			this.read_notice = Notice.StartedProcessing;
			return this;
		}
		public Notifier setProgress(GifAnimationDrawable drawable, long current_bytes,
				long total_bytes) {
			this.read_total_bytes = total_bytes;
			this.read_drawable = drawable;
			this.read_current_bytes = current_bytes;
			this.read_notice = Notice.Progress;
			return this;
		}
		/**
		 * The frame count is stored in read_total_bytes, so a listener reads it from there for
		 * FinishedProcessing.
		 */
		public Notifier setFinishedProcessingReads(GifAnimationDrawable drawable, int total_frames) {
			this.read_total_bytes = total_frames;
			this.read_drawable = drawable;
			this.read_notice = Notice.FinishedProcessing;
			return this;
		}
		public Notifier setException(GifAnimationDrawable drawable, Exception e) {
			this.exception = e;
			this.read_drawable = drawable;
			this.read_notice = Notice.Exception;
			return this;
		}
		/**
		 * Unlike the other setters, this one leaves read_drawable as it was.
		 */
		public Notifier setOutOfMemeory(GifAnimationDrawable drawable, OutOfMemoryError e) {
			this.outOfMemoryError = e;
			this.read_notice = Notice.OutOfMemory;
			return this;
		}
	}

	public GifDecoder mGifDecoder;
	public Bitmap mTmpBitmap;
	public boolean decoded;
	public boolean myMemoryRanOut;

	/**
	 * True after a successful load, and also after the loader ran out of memory.
	 */
	public boolean isFinished() {
		return isDecoded() || hasMemeoryError();
	}

	public boolean isDecoded() {
		return decoded;
	}

	public boolean hasMemeoryError() {
		return myMemoryRanOut;
	}

	public Notifier notifier;
	/**
	 * Calls onNotice on the notifier's current fields without applying the given notice, and
	 * returns false when no notifier is set.
	 */
	public boolean doNotify(Notifier.Notice notice) {
		if(notifier == null) {
			return false;
		} else {
			notifier.onNotice();
			return true;
		}
	}
	public Notifier.Notice getLastEvent() {
		return notifier == null ? null : notifier.read_notice;
	}
	public Notifier getNotifier() {
		return notifier;
	}
	public void setNotifier(Notifier notifier) {
		this.notifier = notifier;
	}
	/**
	 * Holds frames from index 1 onward; the constructor's first frame is never added, so
	 * clearBitmaps does not recycle it.
	 */
	public List<Bitmap> myBitmapList =
			new ArrayList<Bitmap>(20);
	public int height;
	public int width;

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	public long myTotalBytes;
	public Runnable loader = new Runnable() {
		@Override
		public void run() {
			myMemoryRanOut = false;
			try {
				// Start processing GIF inputstream
				if (notifier != null) notifier.setStartProcessingReads(GifAnimationDrawable.this,
						myTotalBytes).onNotice();
				// Read every frame from GIF image
				mGifDecoder.setByteResponder(new GifDecoder.BytesRead() {
					@Override
					public void totalBytesRead(long total) { 
						// Progress is reported only when myTotalBytes is positive, and only
						// readFileSize sets that value.
						if (notifier != null && myTotalBytes > 0)
						notifier.setProgress(GifAnimationDrawable.this,
								total,
								myTotalBytes).onNotice(); }
				});
				mGifDecoder.complete();
			} catch(Exception e) { if (notifier != null) {
				notifier.setException(GifAnimationDrawable.this,
						e).onNotice();
				e.printStackTrace();
			}
			} catch (OutOfMemoryError e) {
				if (notifier != null) { 
				notifier.setOutOfMemeory(GifAnimationDrawable.this,
						e).onNotice();
				myBitmapList.clear();
				}
				// Marks the failure so that isFinished becomes true while decoded stays false;
				// returning here skips the frame loop.
				GifAnimationDrawable.this.myMemoryRanOut = true;
				mGifDecoder.clearBitmaps();
				return;
			}

			// The loop starts at 1 because the constructor has already added frame 0.
			int total = mGifDecoder.getFrameCount();

			// Add every frame to this animation.
			for (int i = 1; i < total; i++) {
				mTmpBitmap = mGifDecoder.getFrame(i);
				int delay = mGifDecoder.getDelay(i);
				myBitmapList.add(mTmpBitmap);
				addFrame(new BitmapDrawable(mTmpBitmap), delay);
			}

			decoded = true;
			// Notify that GIF image has been loaded.
			if (notifier != null) { notifier.setFinishedProcessingReads(
					GifAnimationDrawable.this,
					total).onNotice(); }
			mGifDecoder = null;
		}
	};

	// Constructor
	public GifAnimationDrawable(File f, boolean runOnUiThread) throws IOException {
		// Wraps the file in a 32 KiB buffered stream, the same size the stream constructor uses
		// for unbuffered input.
		this(new BufferedInputStream(new FileInputStream(f), 0x8000), runOnUiThread);
	}

	// Constructor
	public GifAnimationDrawable(File f) throws IOException {
		this(f, false);
	}

	// Constructor
	public GifAnimationDrawable(InputStream is, boolean runOnUiThread) throws IOException {
		if (!BufferedInputStream.class.isInstance(is)) {
			is = new BufferedInputStream(is, 0x8000);
		}

		decoded = false;
		// Create Gif Decoder and configure GIF
		mGifDecoder = new GifDecoder();
		mGifDecoder.read(is);
		// Add first frame to Animation
		mTmpBitmap = mGifDecoder.getFrame(0);
		mGifDecoder.getDelay(0);
		mGifDecoder.getLoopCount();
		height = mTmpBitmap.getHeight();
		width = mTmpBitmap.getWidth();
		addFrame(new BitmapDrawable(mTmpBitmap), mGifDecoder.getDelay(0));
		// The animation loops forever only when the decoder reports a loop count of 0; any other
		// count makes it one-shot.
		setOneShot(mGifDecoder.getLoopCount() != 0);
		setVisible(true, true);
		// Since GifDecoder uses the InputStream in a blocking manner,
		// put it in a other thread, so that it doesn't block forever.
		if (runOnUiThread) { loader.run(); }
		else {
			// When runOnUiThread is true, the loader runs inside the constructor, so all frames
			// and notices are done before it returns; otherwise they arrive from the new thread.
			new Thread(loader).start();
		}
	}

	// Constructor
	public GifAnimationDrawable(InputStream is) throws IOException {
		this(is, false);
	}

	public void readFileSize(File f) {
		myTotalBytes = f.length();
	}

	/**
	 * Recycles each stored frame that is not already recycled, then empties the list.
	 */
	public void clearBitmaps() {
		for (Bitmap b : myBitmapList) {
			if (!b.isRecycled() )b.recycle();
		}
		myBitmapList.clear();
	}
}
