package com.telvelix.acl.util;

import android.os.Build;

/**
 * Base class used to execute methods conditionally based on API level.
 * <p>For example, let's say you have the methods foo(), bar(), and baz() in 
 * your Android application. They all do conceptually the same thing, though,
 * with different implementations. If you want to execute foo() in 
 * SDK 14, bar() in 16, and baz() in 18, then you would override:
 *
 * <pre>
	public boolean on14() {
			foo();
			return true;
		}

	public boolean on16() {
			bar();
			return true;
		}

		public boolean on18() {
			baz();
			return true;
		}

	</pre>
 * then call doHighest(), which starts at the current level (30 at most) and goes down
 * until a method returns true.<p>
 * Methods exist for API levels 14 to 30.
 */
public class ManageApiLevel {

	/**
	 * No fallback is available to run for the api level requested
	 */
	public class NoFallbackException extends Exception {
		public NoFallbackException() {
			super();
		}

		public NoFallbackException(String detailMessage) {
			super(detailMessage);
		}

		public NoFallbackException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NoFallbackException(Throwable throwable) {
			super(throwable);
		}
	}
	/**
	 * The current API level
	 */
	public final int           MY_LVL    = Build.VERSION.SDK_INT;
	/**
	 * The lowest supported API level
	 */
	public final int     		MY_LOWEST = 14;
	/**
	 * whether a level without an on[ver] method counts as handled
	 */
	private boolean		myDefaultFallbackIsOk = true;
	private boolean		myDefaultAlwaysIsOk = false;
	/**
	 * should we keep searching down?  if no on[ver] method though
	 */
	private boolean		myShouldFindOnNoSuchMethod = true;

	public ManageApiLevel() {
		Init();
	}

	public ManageApiLevel(boolean DefaultFallbackIsOK, boolean DefaultOnAlwaysIsOK) {
		Init();
		this.myDefaultFallbackIsOk = DefaultFallbackIsOK;
		this.myDefaultAlwaysIsOk = DefaultOnAlwaysIsOK;
	}

	void Init() {
		if (MY_LOWEST > MY_LVL) {
			throw new RuntimeException("Lowest supported API level is " + MY_LOWEST + " and current is " + MY_LVL);
		}
	}
	
	/**
	 * should we keep searching down?  if no on[ver] method though
	 */
	public boolean shouldFindOnNoSuchMethod() {
		return myShouldFindOnNoSuchMethod;
	}

	/**
	 * should we keep searching down?  if no on[ver] method though
	 */
	public void setShouldFindOnNoSuchMethod(boolean myShouldFindOnNoSuchMethod) {
		this.myShouldFindOnNoSuchMethod = myShouldFindOnNoSuchMethod;
	}


	public boolean exe(int level) throws Exception {
		try {
			switch (level) {
				case 14: return on14();
				case 15: return on15();
				case 16: return on16();
				case 17: return on17();
				case 18: return on18();
				case 19: return on19();
				case 20: return on20();
				case 21: return on21();
				case 22: return on22();
				case 23: return on23();
				case 24: return on24();
				case 25: return on25();
				case 26: return on26();
				case 27: return on27();
				case 28: return on28();
				case 29: return on29();
				case 30: return on30();
				default: return tryFallback();
			}
		}catch(Exception err){
			throw err;
		}
	}

	/**
	 * tries the default fallback, or raises a NoFallbackException.  Used from exe(level)
	 */
	private boolean tryFallback() throws Exception {
		if (!fallback()) {
			NoFallbackException ex = new NoFallbackException("ManageApiLevel - no fallback behavior");
			this.onException(ex, MY_LVL);
			throw (ex);
		}
		return true;
	}

	/**
	 * Makes a call using exact level requested.
	 * Exceptions are passed to onException.
	 *
	 * @return true if we were able to deal with this level, else false
	 */
	public boolean doExact() {
		try {
			return exe(MY_LVL);
		} catch (Exception e) {
			this.onException(e, MY_LVL);
		}
		return false;
	}

	/**
	 * Calls the method of the current level (of 30 on later levels), going down
	 * one level at a time while the called method returns false.
	 */
	public boolean doHighest() {
		return doHighest(Math.min(MY_LVL, 30));
	}

	/**
	 * Calls the method of the given level, going down one level at a time
	 * while the called method returns false.
	 */
	private boolean doHighest(int level) {
		int lvl = level;
		boolean searching=true;

		try {
			do {
				searching = !exe(lvl);
				lvl--;
			} while (searching );
		} catch (NoSuchMethodException no_such) {
			// Retry one level lower
			if (myShouldFindOnNoSuchMethod) {
				lvl--;
				return doHighest(lvl);
			}else{
				this.onException(no_such, MY_LVL);
			}
		} catch (Exception e) {
			this.onException(e, lvl);
		}

		boolean did_always = Always();
		return !searching || did_always;
	}

	public boolean Always() {
		return myDefaultAlwaysIsOk;
	}

	public boolean fallback() {
		return myDefaultFallbackIsOk;
	}

	/**
	 * Override to handle the matching API level.
	 *
	 * @return true if you 'do' the request, or false to try the next lower level
	 */
	public boolean on14(){
		return false;
	}
	public boolean on15(){
		return false;
	}
	public boolean on16(){
		return false;
	}
	public boolean on17(){
		return false;
	}
	public boolean on18(){
		return false;
	}
	public boolean on19(){
		return false;
	}

	public boolean on20(){
		return false;
	}
	public boolean on21(){
		return false;
	}
	public boolean on22(){
		return false;
	}
	public boolean on23() {
		return false;
	}
	public boolean on24() {
		return false;
	}
	public boolean on25() {
		return false;
	}
	public boolean on26() {
		return false;
	}
	public boolean on27() {
		return false;
	}
	public boolean on28() {
		return false;
	}
	public boolean on29() {
		return false;
	}
	public boolean on30() {
		return false;
	}


	/**
	 * Called on exception. You may want to override.
	 */
	public boolean onException(Exception err, int onApiLvl) {
		return false;
	}

}
