/*
 * Drives the in-call screen from Linphone call objects. setCallState is the entry point: it stores
 * the call, then refreshes the caller name, the state bar, the elapsed timer and the audio
 * buttons, in that order. Button clicks and menu items become numeric events, passed with the
 * current call to an IOnCallActionTrigger listener. Audio route changes go through the
 * AudioRoutingHelper singleton, and ToggleFeedback objects paint each round button on or off.
 * Button views, the speaker flag and the connection time are static, so every card shares them and
 * the static methods act on the views of the card built last.
 */
package com.telvelix.phone.ui.incall;

import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Network;
import com.telvelix.phone.BluetoothManager;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphoneUtils;
import com.telvelix.phone.R;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.AudioRoutingHelper;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ContactsAsyncHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;

/**
 * Controls the in-call screen: call state, caller info and the handset, loudspeaker and bluetooth buttons.
 */
public class InCallCard extends FrameLayout implements View.OnClickListener, BluetoothManager.BluetoothEnabledNotice, MenuBuilder.Callback,
															                                     AudioRoutingHelper.RouteSwitch {

	/**
	 * Handled messages must carry this value in arg1; obtainMessage(what, obj) leaves arg1 at 0,
	 * which matches this value.
	 */
	public static final int LOAD_CALLER_INFO = 0;
	/**
	 * Shared handler that applies loaded caller info to its target card; the no-argument Handler
	 * constructor binds it to the looper of the thread that first initializes this class.
	 */
	public final static Handler userHandler = new ContactLoadedHandler();

	public Context mContext;
	/**
	 * Static so that setButtonsEnabled can reach the buttons without an instance; each new card
	 * overwrites these with its own views.
	 */
	public static RelativeLayout messages_btn;
	public static RelativeLayout bluetooth_btn;
	public static RelativeLayout keypad_btn;
	public static RelativeLayout mute_btn;
	public static RelativeLayout speaker_btn;

	public static LinearLayout incallButtonsLL;
	public static LinearLayout bluetoothBtnLL;
	public static LinearLayout messagesBtnLL;
	public static LinearLayout placeHolderLL;

	/**
	 * Remembered loudspeaker choice. updateButtons re-applies it on every call state, and it is
	 * reset to false when the call ends or terminate runs.
	 */
	public static boolean speakerOn = false;

	/**
	 * Ten colors for letter avatars; getMaterialColor picks one by hash, so the same name always
	 * maps to the same entry.
	 */
	public static List<Integer> materialColors = Arrays.asList(
			0xfff06292, 0xffe57373, 0xffff6d00, 0xff388e3c, 0xff3f51b5, 0xff1a237e, 0xffba68c8, 0xff9c27b0,
			0xff4a148c, 0xff651fff
	);

	public ImageView speaker_image;
	public ImageView mute_image;
	public ImageView bluetooth_image;
	public ImageView messages_image;
	public ImageView keypad_image;
	public ImageView blackOverlay;
	public Chronometer elapsedTime;
	public TextView callStatusText;
	public ImageView photo;
	public TextView remoteNameTxt;
	public TextView remotePhoneNumberTxt;
	public ConstraintLayout endCallBar;

	public WallpaperManager wallpaperManager;
	public Drawable wallpaperDrawable;

	public TextView speaker_text;
	public TextView mute_text;
	public TextView bluetooth_text;
	public TextView messages_text;
	public TextView keypad_text;

	public ImageView hideButton;

	public ImageView hangUpImage;
	public View dialpad;
	public View fragmentDialPad;
	public View backgroundHideButton;

	/**
	 * Each ToggleFeedback pairs a button's background and icon with an on/off state; the speaker
	 * and keypad feedback are static, so they point at the card built last.
	 */
	public ToggleFeedback myBluetoothFeedback = null;
	public ToggleFeedback myMessagesFeedback = null;
	public static  ToggleFeedback mySpeakerFeedback = null;
	public ToggleFeedback myMuteFeedback;
	public static ToggleFeedback myKeypadFeedback = null;


	public float dialPadY = 0;
	/**
	 * The call this card shows; updateRemoteName may replace it with a call in the
	 * IncomingReceived state.
	 */
	public Call callInfo;
	public IOnCallActionTrigger onTriggerListener;
	/**
	 * The SystemClock.elapsedRealtime() value at connection, which is the base the Chronometer
	 * counts from; 0 means not yet connected.
	 */
	public static long connectedTime = 0;

	public enum AudioRoute { VOICE, LOUD, BLUETOOTH }

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Inflation errors are logged and construction goes on, so every later lookup must allow
		// for missing views.
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.new_incall_screen, this, true);
		} catch (InflateException e) {
			Crashlytics.logException(e);
		} catch (IllegalArgumentException e) {
			Crashlytics.logException(e);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// The system wallpaper becomes the main background; if it cannot be read, the drawable
		// stays null.
		try {
			wallpaperManager = WallpaperManager.getInstance(FpopApp.getAppContext());
			wallpaperDrawable = wallpaperManager.getDrawable();
		} catch (Exception e) {
			e.printStackTrace();
		}


		LinearLayout mainLayout = findViewById(R.id.incall_main_layout);
		if (mainLayout != null) {
			try {
				mainLayout.setBackground(wallpaperDrawable);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		if ( FpopApp.appType.isMyType() ) {
			LinearLayout myThemeGradientLayout = findViewById(R.id.top_gradient_incall_screen);
			if (myThemeGradientLayout != null) {
				myThemeGradientLayout.setBackground(getResources().getDrawable(R.drawable.black_teal_gradient));
			}
		}

		// Views are bound before the ToggleFeedback objects are built, because each feedback keeps
		// the button and image references found here.
		initControllerView();

		incallButtonsLL = find(R.id.incall_buttons);

		myBluetoothFeedback = new ToggleFeedback(bluetooth_btn, bluetooth_image, R.drawable.bluetooth, R.drawable.bluetooth_blue);
		mySpeakerFeedback = new ToggleFeedback(speaker_btn, speaker_image, R.drawable.speaker, R.drawable.speaker_blue);
		myMuteFeedback = new ToggleFeedback(mute_btn, mute_image, R.drawable.mic, R.drawable.mic_blue);
		myKeypadFeedback = new ToggleFeedback(keypad_btn, keypad_image, R.drawable.dialpad_icon, R.drawable.dialpad_icon_blue);
		myMessagesFeedback = new ToggleFeedback(messages_btn, messages_image, R.drawable.ic_chat_bubble_outline, R.drawable.ic_chat_bubble_outline_blue);

		// Enrolling comes after the feedback objects exist, since route callbacks run
		// myUpdateVisualState entries that call On and Off on them.
		AudioRoutingHelper.singleton().enrollRouteSwitchListener(this);
		BluetoothManager.getInstance().EnabledNotice.add(this);
		AudioRoutingHelper.singleton().setBasedOnDetect(true, null);

		// Without a headset the bluetooth row is made INVISIBLE rather than GONE, so it keeps its
		// space in the layout.
		if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
			if (bluetoothBtnLL != null) { bluetoothBtnLL.setVisibility(View.VISIBLE); }
		} else {
			if (bluetoothBtnLL != null) { bluetoothBtnLL.setVisibility(View.INVISIBLE); }
		}
	}

	/**
	 * Maps each audio route to the button feedback it should show, and onRouteSwitch runs the
	 * entry for the new route. BLUETOOTH also forces its button visible. As an instance
	 * initializer, the map is filled before the constructor body runs.
	 */
	public Map<AudioRoutingHelper.RouteMethod, Runnable> myUpdateVisualState = new TreeMap<AudioRoutingHelper.RouteMethod, Runnable>() {{
		put(AudioRoutingHelper.RouteMethod.EAR, new Runnable() {
			@Override public void run() {
				myBluetoothFeedback.Off();
				mySpeakerFeedback.Off();
			}
		});
		put(AudioRoutingHelper.RouteMethod.LOUD, new Runnable() {
			@Override public void run() {
				myBluetoothFeedback.Off();
				mySpeakerFeedback.On();
			}
		});
		put(AudioRoutingHelper.RouteMethod.BLUETOOTH, new Runnable() {
			@Override public void run() {
				if (bluetooth_btn != null) { bluetooth_btn.setVisibility(View.VISIBLE); }
				myBluetoothFeedback.On();
				mySpeakerFeedback.Off();
			}
		});
	}};

	/**
	 * Only hides the bluetooth button when bluetooth turns off; turning it on leaves visibility to
	 * the constructor or to a BLUETOOTH route switch.
	 */
	@Override public void onEnabledChanged(BluetoothManager manager, boolean enabled) {
		if (!enabled) {
			if (bluetooth_btn != null) {
				bluetooth_btn.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Generic wrapper around findViewById so results can be assigned without casts; a wrong target
	 * type fails with ClassCastException at the assignment.
	 */
	private <T extends View> T find(int viewId) {
		//noinspection unchecked
		return (T)findViewById(viewId);
	}

	/**
	 * Enables or disables all five round buttons at once, skipping any that were not found.
	 */
	public static void setButtonsEnabled(boolean showing) {
		if (speaker_btn != null) { speaker_btn.setEnabled(showing); }
		if (mute_btn != null) { mute_btn.setEnabled(showing); }
		if (keypad_btn != null) { keypad_btn.setEnabled(showing); }
		if (bluetooth_btn != null) { bluetooth_btn.setEnabled(showing); }
		if (messages_btn != null) { messages_btn.setEnabled(showing); }
	}

	/**
	 * Fades a view in or out over 500 ms. Showing animates unless the view is already VISIBLE, and
	 * hiding animates only a view that is currently shown. Hidden views become INVISIBLE and keep
	 * their space.
	 */
	private void setVisibleWithFade(View v, boolean visible) {
		//Nothing to do when the view is already shown
		if (v.getVisibility() == VISIBLE && visible) {
			return;
		}

		// Because && binds tighter than ||, this reads as "currently shown, or asked to show", so
		// hiding an INVISIBLE or GONE view does nothing.
		if ( v.getVisibility() != GONE && v.getVisibility() != INVISIBLE || visible) {
			Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out);
			fadeAnimation.setDuration(500);
			v.startAnimation(fadeAnimation);
			v.setVisibility(visible ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Binds the in-call views and their click listeners.
	 */
	private void initControllerView() {
		Log.i("-- initControllerView() --");
		photo = find(R.id.contact_photo);
		remoteNameTxt = find(R.id.contact_name_display_name);
		remotePhoneNumberTxt = find(R.id.contact_name_sip_address);
		elapsedTime = find(R.id.elapsedTime);
		if (elapsedTime != null) {
			elapsedTime.setVisibility(View.INVISIBLE);
			// Starts from the shared connectedTime, so a recreated card counts from the same
			// moment once the timer is shown.
			elapsedTime.setBase(connectedTime);
		}
		callStatusText = find(R.id.call_status_text);
		endCallBar = find(R.id.endButton);
		// Each lookup below sits in its own try, so a missing view only skips its listener instead
		// of aborting construction.
		try {
			endCallBar.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//set up dialpad view variables
		try {
			fragmentDialPad = find(R.id.dialer_fragment_container);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			backgroundHideButton = find(R.id.hideDialer);
			backgroundHideButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			hideButton = find(R.id.hideImage);
			// In this app type the hide button shrinks to its content and loses its padding.
			if (FpopApp.appType.isMyType()) {
				hideButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				hideButton.setPadding(0, 0, 0, 0);
			}
			hideButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		speaker_btn = find(R.id.speaker_button_RL);
		mute_btn = find(R.id.mute_button_RL);
		keypad_btn = find(R.id.dialpad_button_RL);
		bluetooth_btn = find(R.id.bluetooth_button_RL);
		messages_btn = find(R.id.messages_button_RL);
		bluetoothBtnLL = find(R.id.bluetooth_button_layout);

		// For this app type, when the stored SIM provider equals the network checked here, the
		// second row is rebuilt with the bluetooth, messages and placeholder layouts, and messages
		// and placeholder are hidden. In that branch the messages button gets no click listener,
		// and the views are looked up again after being re-parented.
		if (messages_btn != null) {
			Network simNetwork = (Network) DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
			if (FpopApp.appType.isMyType() && simNetwork != null && (simNetwork == Network.SPRINT)) {
				LinearLayout row2LL = find(R.id.row2_buttons_layout);
				messagesBtnLL = find(R.id.messages_button_layout);
				placeHolderLL = find(R.id.place_holder_layout);
				row2LL.removeAllViews();
				row2LL.addView(bluetoothBtnLL);
				row2LL.addView(messagesBtnLL);
				row2LL.addView(placeHolderLL);
				bluetooth_btn = find(R.id.bluetooth_button_RL);
				messagesBtnLL = find(R.id.messages_button_layout);
				placeHolderLL = find(R.id.place_holder_layout);
				bluetoothBtnLL = find(R.id.bluetooth_button_layout);
				bluetooth_btn = find(R.id.bluetooth_button_RL);
				messages_btn = find(R.id.messages_button_RL);
				messagesBtnLL.setVisibility(View.INVISIBLE);
				placeHolderLL.setVisibility(View.INVISIBLE);
			} else {
				messages_btn.setOnClickListener(this);
			}
		}

		// Both the round layouts and their icons get this listener, and onClick treats the layout
		// id and the image id of a button alike.
		if (speaker_btn != null) {
			speaker_btn.setOnClickListener(this);
		}

		if (mute_btn != null) {
			mute_btn.setOnClickListener(this);
		}

		if (keypad_btn != null) {
			keypad_btn.setOnClickListener(this);
		}

		if (bluetooth_btn != null) {
			bluetooth_btn.setOnClickListener(this);
		}

		speaker_image = (ImageView) findViewById(R.id.speaker_image);
		mute_image = (ImageView) findViewById(R.id.mute_image);
		bluetooth_image = (ImageView) findViewById(R.id.bluetooth_image);
		keypad_image = (ImageView) findViewById(R.id.dialpad_button_icon);
		messages_image = (ImageView) findViewById(R.id.messages_button_icon);

		hangUpImage = (ImageView) findViewById(R.id.hang_up_IV);

		speaker_text = (TextView) findViewById(R.id.speaker_tv);
		mute_text = (TextView) findViewById(R.id.mute_tv);
		bluetooth_text = (TextView) findViewById(R.id.bluetooth_tv);
		messages_text = (TextView) findViewById(R.id.messages_tv);
		keypad_text = (TextView) findViewById(R.id.dialpad_tv);

		if (hangUpImage != null) {
			hangUpImage.setOnClickListener(this);
		}
		if (speaker_image != null) {
			speaker_image.setOnClickListener(this);
		}

		if (mute_image != null) {
			mute_image.setOnClickListener(this);
		}

		if (bluetooth_image != null) {
			bluetooth_image.setOnClickListener(this);
		}

		if (keypad_image != null) {
			keypad_image.setOnClickListener(this);
		}

		if (messages_image != null) {
			messages_image.setOnClickListener(this);
		}

		// Every new card starts with the loudspeaker off; updateButtons turns it back on from
		// speakerOn when needed.
		LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (LinphoneManager.isSpeakerEnabled()) {
			LinphoneManager.enableSpeaker(false);
		}

	}

	/**
	 * Passes the event number and the current call to the listener; with no listener set, the
	 * event is dropped.
	 */
	private void dispatchTriggerEvent(int eventId) {
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(eventId, callInfo);
		}
	}

	/**
	 * Syncs the mute and speaker feedback and the audio route with the current state.
	 */
	private void updateButtons() {
		// The mute button shows on exactly when the core reports the microphone disabled.
		boolean isMicMuted = !LinphoneManager.getLcIfManagerNotDestroyedOrNull().micEnabled();
		if ( isMicMuted ) {
			myMuteFeedback.On();
		} else {
			myMuteFeedback.Off();
		}

		// The static speakerOn flag decides between loudspeaker and earpiece on every state
		// update, and a bluetooth route is kept when the speaker is off. This keeps
		// loudspeaker mode across call states and card instances. Event 9 means speaker on and
		// event 10 means speaker off, the same as in onClick.
		AudioRoutingHelper helper = AudioRoutingHelper.singleton();
		if ( speakerOn ) {
			mySpeakerFeedback.On();
			helper.requestRoute(AudioRoutingHelper.RouteMethod.LOUD, false, null);
			dispatchTriggerEvent(9);
		} else {
			mySpeakerFeedback.Off();
			// A bluetooth route is left in place while the speaker is off; otherwise audio goes to
			// the earpiece.
			if (!helper.usingRoute(AudioRoutingHelper.RouteMethod.BLUETOOTH)) {
				helper.requestRoute(AudioRoutingHelper.RouteMethod.EAR, false, null);
			}
			dispatchTriggerEvent(10);
		}
	}

	private void updateRemoteName() {
		Log.i("-- updateRemoteName() --");
		Core linphoneCore;
		linphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (linphoneCore == null) {
			return;
		}

		// The first call found in IncomingReceived state takes over callInfo; if none is ringing,
		// the call given to setCallState stays.
		for (Call aCall : LinphoneUtils.getLinphoneCalls(linphoneCore)) {
			if (Call.State.IncomingReceived == aCall.getState()) {
				callInfo = aCall;
				break;
			}
		}

		String cachedRemoteUri = callInfo.getRemoteAddress().asString();
		if (cachedRemoteUri != null) {
			Log.i(String.format("Remote Uri => %s", cachedRemoteUri));
			Log.i(String.format("Looking for contact based on cachedRemoteUri => %s", cachedRemoteUri));
			Country myCountry = CallsUtils.getCountry();
			CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(getContext(), cachedRemoteUri, myCountry);
			// With a matching contact, the photo and name go through userHandler, and the name and
			// formatted number are also set at once.
			if (callerInfo != null && callerInfo.contactExists) {
				Log.i(String.format("callerInfo is not null and contact exists: name => %s, numberLabel => %s, phoneLabel => %s",
						callerInfo.name, callerInfo.numberLabel, callerInfo.phoneLabel));
				LoadCallerInfoMessage loadCallerInfoMessage = new LoadCallerInfoMessage(InCallCard.this, callerInfo);
				userHandler.sendMessage(userHandler.obtainMessage(LOAD_CALLER_INFO, loadCallerInfoMessage));
				if (remoteNameTxt != null) {
					remoteNameTxt.setText(callerInfo.name);
				}
				if (remotePhoneNumberTxt != null) {
					String formattedDisplayPhoneNumber = PhoneNumberFormatter.formatForUI(cachedRemoteUri, myCountry);
					remotePhoneNumberTxt.setText(formattedDisplayPhoneNumber);
				}
			} else {
				// Without a contact, the formatted number becomes the name and the second line is
				// removed with GONE.
				Log.i(String.format("Could not find contact based on cachedRemoteUri => %s", cachedRemoteUri));
				if (remoteNameTxt != null) {
					String formattedDisplayPhoneNumber = PhoneNumberFormatter.formatForUI(cachedRemoteUri, myCountry);
					remoteNameTxt.setText(formattedDisplayPhoneNumber);
				}
				if (remotePhoneNumberTxt != null) {
					remotePhoneNumberTxt.setText("");
					remotePhoneNumberTxt.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * Message payload that pairs caller info with the card that should show it.
	 */
	public static class LoadCallerInfoMessage {
		public CallerInfo callerInfo;
		public InCallCard target;

		public LoadCallerInfoMessage(InCallCard target, CallerInfo callerInfo) {
			this.callerInfo = callerInfo;
			this.target = target;
		}
	}

	public static class ContactLoadedHandler extends Handler {
		private ContactLoadedHandler() {}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == LOAD_CALLER_INFO) {
				LoadCallerInfoMessage loadCallerInfoMessage = (LoadCallerInfoMessage) msg.obj;
				if (loadCallerInfoMessage.callerInfo != null) {
					// Appends hiRes=1 to the contact URI before the photo is loaded.
					if (loadCallerInfoMessage.callerInfo.contactContentUri != null) {
						loadCallerInfoMessage.callerInfo.contactContentUri =
								loadCallerInfoMessage.callerInfo.contactContentUri
										.buildUpon().appendQueryParameter("hiRes", "1").build();
					}
				}
				// With a photo URI the picture loads asynchronously, with the default contact
				// image as fallback. Otherwise a 100 dp circle with the name's first letter is
				// drawn in a color picked from the name.
				if (loadCallerInfoMessage.callerInfo.photoUri != null) {
					ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(loadCallerInfoMessage.target.getContext(),
							loadCallerInfoMessage.target.photo, loadCallerInfoMessage.callerInfo, R.drawable.in_call_default_contact);
				} else {
					int materialColor = getMaterialColor(loadCallerInfoMessage.callerInfo.name);
					Bitmap bitmap = generateCircleBitmap(loadCallerInfoMessage.target.getContext(), materialColor, 100,
							loadCallerInfoMessage.callerInfo.name.substring(0, 1));
					if (loadCallerInfoMessage.target.photo != null) {
						loadCallerInfoMessage.target.photo.setImageBitmap(bitmap);
					}
				}
				if (loadCallerInfoMessage.target.remoteNameTxt != null) {
					loadCallerInfoMessage.target.remoteNameTxt.setText(loadCallerInfoMessage.callerInfo.name);
				}
				if (loadCallerInfoMessage.target.photo != null) {
					loadCallerInfoMessage.target.photo.setContentDescription(loadCallerInfoMessage.callerInfo.name);
				}
			}
		}
	}

	/**
	 * Takes Math.abs of the key's hashCode modulo the list size of ten. For a hashCode of 23 or
	 * -23 the index is 3, the fourth color.
	 */
	public static int getMaterialColor(Object key) {
		return materialColors.get(Math.abs(key.hashCode()) % materialColors.size());
	}

	/**
	 * Draws a filled circle of the given color, sized in dp, with the text centered in white. On a
	 * 480 dpi screen the scale is 480 / 160 = 3, so a width of 100 becomes a 300 px square with
	 * radius 150 and text size 150.
	 */
	public static Bitmap generateCircleBitmap(Context context, int color, float width, String text) {
		final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f;
		width *= scale;

		float halfWidth = width / 2;
		Bitmap output = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Clears the new bitmap to fully transparent, so only the circle shows.
		canvas.drawARGB(0, 0, 0, 0);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		canvas.drawCircle(halfWidth, halfWidth, halfWidth, paint);

		//Draw Text
		if (text != null && text.length() > 0) {
			Paint textPaint = new Paint();
			textPaint.setColor(0xFFFFFFFF);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(halfWidth);
			// Resources.getFont exists only from API 26; older versions load the font through
			// ResourcesCompat.
			if (Build.VERSION.SDK_INT >= 26) {
				Typeface robotoThin = context.getResources().getFont(R.font.roboto_thin);
				textPaint.setTypeface(robotoThin);
			} else {
				Typeface robotoThin = ResourcesCompat.getFont(context, R.font.roboto_thin);
				textPaint.setTypeface(robotoThin);
			}

			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Subtracting the exact center of the text bounds from the bitmap center centers the
			// glyph both ways, whatever its ascent and baseline.
			float textX = halfWidth - bounds.exactCenterX();
			float textY = halfWidth - bounds.exactCenterY();
			canvas.drawText(text, textX, textY, textPaint);
		}

		return output;
	}

	/**
	 * Updates the button bar, the status text and the end call bar for the current call state.
	 */
	private void updateCallStateBar() {
		Log.i("-- updateCallStateBar() --", "" + callInfo.getState());
		int text = -1;
		// Buttons start enabled; the branches below disable them for ringing, dialing and ended
		// states.
		setButtonsEnabled(true);

		// The button row shows while connected or streaming and during outgoing progress, ringing
		// and early media; in other states it is INVISIBLE.
		if (callInfo != null && (
						callInfo.getState() == Call.State.Connected
								|| callInfo.getState() == Call.State.StreamsRunning
								|| callInfo.getState() == Call.State.OutgoingProgress
								|| callInfo.getState() == Call.State.OutgoingRinging
								|| callInfo.getState() == Call.State.OutgoingEarlyMedia)) {
			if (incallButtonsLL != null) {
				incallButtonsLL.setVisibility(VISIBLE);
			}
		} else {
			if (incallButtonsLL != null) {
				incallButtonsLL.setVisibility(INVISIBLE);
			}
		}

		// Picks the status text. States not listed, such as StreamsRunning, leave text at -1, and
		// the status text then fades out.
		if (callInfo.getState() == Call.State.Released) {
			text = R.string.call_state_disconnected;
		} else if (callInfo.getState() == Call.State.Paused || callInfo.getState() == Call.State.PausedByRemote) {
			text = R.string.on_hold;
		} else if (callInfo.getState() == Call.State.IncomingReceived) {
			text = R.string.call_state_incoming;
			setButtonsEnabled(false);
		} else if (callInfo.getState() == Call.State.OutgoingInit
				|| callInfo.getState() == Call.State.OutgoingProgress
				|| callInfo.getState() == Call.State.OutgoingRinging
				|| callInfo.getState() == Call.State.OutgoingEarlyMedia) {
			text = R.string.call_state_calling;
			setButtonsEnabled(false);
		}

		// The end call bar hides for a ringing incoming call and for Released and End, and those
		// states also disable the buttons.
		if (endCallBar != null) {
			if (callInfo.getState() != Call.State.IncomingReceived && callInfo.getState() != Call.State.Released && callInfo.getState() != Call.State.End) {
				endCallBar.setVisibility(VISIBLE);
			} else {
				endCallBar.setVisibility(INVISIBLE);
				setButtonsEnabled(false);
			}
		}

		if (callStatusText != null) {
			if (text != -1) {
				callStatusText.setText(text);
				setVisibleWithFade(callStatusText, true);
			} else {
				setVisibleWithFade(callStatusText, false);
			}
		}

		LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Outgoing calls always end with the buttons enabled. For OutgoingRinging, the row shows,
		// the calling text is set, the buttons are disabled, the end bar shows, and this step
		// enables the buttons again.
		if ((callInfo) != null && (callInfo).getDir() == Call.Dir.Outgoing) {
			setButtonsEnabled(true);
		}
	}

	/**
	 * update elapsed timer
	 */
	private void updateElapsedTimer() {
		Log.i("-- updateElapsedTimer() --");
		// With no call, the timer stops and the shared connection time is cleared.
		if (callInfo == null) {
			Log.e("callInfo is null! Stop elapsed time and return.");
			try {
				elapsedTime.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connectedTime = 0;
			return;
		}
		Log.i(String.format("callInfo: %s [%s]", callInfo.getDir(), callInfo.getRemoteContact()));
		Call.State callstate = callInfo.getState();
		Log.i(String.format("Call state is [%s] %s", callstate.toInt(), callstate));

		// Connected restarts the count from now.
		if (callstate == Call.State.Connected) {
			connectedTime = SystemClock.elapsedRealtime();
		}
		if (callstate == Call.State.StreamsRunning) {
			Log.i("==  connectedTime: " + connectedTime);
			// StreamsRunning sets the base only if nothing has set it yet, so a repeated
			// StreamsRunning keeps the original base.
			if (connectedTime == 0) {
				connectedTime = SystemClock.elapsedRealtime();
			}

			if (elapsedTime != null) {
				elapsedTime.setBase(connectedTime);
				elapsedTime.start();
				elapsedTime.setVisibility(VISIBLE);
			}
		}
		// On Released, End or Error the timer stops but stays visible with the final duration, and
		// the speaker choice is cleared for the next call.
		if (callstate == Call.State.Released || callstate == Call.State.End || callstate == Call.State.Error) {
			if (elapsedTime!=null) {
				elapsedTime.stop();
				elapsedTime.setVisibility(VISIBLE);
			}
			connectedTime = 0;
			speakerOn = false;
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// Maps menu items to events; returns false for unknown items and when there is no core or
		// no current call.
		int id = item.getItemId();
		if (id == R.id.takeCallButton) {
			Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null) {
				return false;
			}

			Call currentCall = lc.getCurrentCall();
			if (currentCall == null) {
				return false;
			}

			// Accepts the current call's update with its current parameters; a failure is only
			// printed.
			CallParams params = currentCall.getCurrentParams();
			try {
				lc.acceptCallUpdate(currentCall, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (id == R.id.terminateCallButton) {
			dispatchTriggerEvent(4);
			return true;
		} else if (id == R.id.dontTakeCallButton) {
			dispatchTriggerEvent(3);
			return true;
		} else if (id == R.id.declineCallButton) {
			dispatchTriggerEvent(4);
			return true;
		} else if (id == R.id.detailedDisplayCallButton) {
			dispatchTriggerEvent(11);
			return true;
		} else if (id == R.id.holdCallButton) {
			dispatchTriggerEvent(12);
			return true;
		} else if (id == R.id.dtmfCallButton) {
			dispatchTriggerEvent(18);
			return true;
		} else if (id == R.id.speaker) {
			dispatchTriggerEvent(9);
			return true;
		} else if (id == R.id.mute) {
			dispatchTriggerEvent(5);
			return true;
		} else if (id == R.id.keypad) {
			dispatchTriggerEvent(18);
			return true;
		} else if (id == R.id.zrtpAcceptance) {
			dispatchTriggerEvent(7);
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void onMenuModeChange(MenuBuilder menu) {}

	@Override
	public void onRouteSwitch(AudioRoutingHelper route, AudioRoutingHelper.RouteMethod to, boolean initial) {
		// Only switches flagged as initial update the button feedback here; other switches leave
		// it unchanged.
		if (initial) {
			myUpdateVisualState.get(to).run();
		}
	}

	/**
	 * Updates the card for the given call; a null call only updates the elapsed timer.
	 */
	public synchronized void setCallState(Call call) {
		// A null call keeps the stored callInfo and only re-evaluates the timer against it.
		if (call==null) {
			updateElapsedTimer();
			return;
		}
		// Order matters: updateRemoteName may swap callInfo for a ringing call, and the state bar,
		// timer and buttons then all work from that call.
		this.callInfo = call;
		Log.i("-- Set call state : "+call.getState());
		invalidate();
		updateRemoteName();
		updateCallStateBar();
		updateElapsedTimer();
		updateButtons();
	}

	public void setOnTriggerListener(IOnCallActionTrigger onTriggerListener) {
		this.onTriggerListener = onTriggerListener;
	}

	/**
	 * Ends the call from the card: stops and resets the shared timer and speaker flag, then sends
	 * event 1 to the listener.
	 */
	public void terminate() {
		Log.i("==  terminate() -   connectedTime: " + connectedTime);
		elapsedTime.stop();
		connectedTime = 0;
		speakerOn = false;
		dispatchTriggerEvent(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Fetched once for the mute branch, which does nothing when the core is unavailable.
		Core lcm = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (id == R.id.end_btn_rl || id == R.id.endButton || id == R.id.hang_up_IV) {
			Log.i("---------------- onClick endButton-------------------------");
			terminate();

		} else if (id == R.id.speaker_button_RL || id == R.id.speaker_image) {
			// The speaker toggles between LOUD and the route the helper recorded as previous. It
			// updates speakerOn so updateButtons keeps the choice, and sends event 9 or 10.
			AudioRoutingHelper helper = AudioRoutingHelper.singleton();
			if (!helper.usingRoute(AudioRoutingHelper.RouteMethod.LOUD)) {
				speakerOn = true;
				helper.requestRoute(AudioRoutingHelper.RouteMethod.LOUD, false, null);
				dispatchTriggerEvent(9);
			} else {
				speakerOn = false;
				helper.requestRoute(helper.getPreviousRoute(), false, null);
				dispatchTriggerEvent(10);
			}

		} else if (id == R.id.mute_button_RL || id == R.id.mute_image) {
			// Feedback follows the mic state before the click: a live mic turns the button on and
			// sends 5, a muted mic turns it off and sends 6. The mic itself is not changed here.
			if (lcm != null) {
				if (lcm.micEnabled()) {
					myMuteFeedback.On();
					dispatchTriggerEvent(5);
				}  else {
					myMuteFeedback.Off();
					dispatchTriggerEvent(6);
				}
			}

		} else if (
				id == R.id.dialpad_button_RL || id == R.id.dialpad_button_icon) {
			// The dial pad opens only while the keypad feedback state is 0.
			if (myKeypadFeedback.getMyState() == 0) {
				displayDialPad();
			}
		}
		else if (id == R.id.bluetooth || id == R.id.bluetooth_button_RL || id == R.id.bluetooth_image) {
				AudioRoutingHelper helper = AudioRoutingHelper.singleton();
				// Bluetooth toggles between BLUETOOTH and the earpiece, never the previous route,
				// and leaves speakerOn alone.
				if (!helper.usingRoute(AudioRoutingHelper.RouteMethod.BLUETOOTH)) {
						helper.requestRoute(AudioRoutingHelper.RouteMethod.BLUETOOTH, false, null);
				} else {
						helper.requestRoute(AudioRoutingHelper.RouteMethod.EAR, false, null);
			}
		}
		else if (id == R.id.messages_button_RL || id == R.id.messages_button_icon) 	{
			dispatchTriggerEvent(23);
		}
		else if (id == R.id.hideImage) {
				hideDialPad();
		}
		else if (id == R.id.hideDialer) {
				hideDialPad();
		}
	}

	/**
	 * Makes the pad visible, then fades alpha to 1 over 250 ms; the background hide view is shown
	 * so that a tap outside the pad closes it.
	 */
	private void displayDialPad() {
		fragmentDialPad.setVisibility(VISIBLE);
		ViewPropertyAnimator dial_pad_animation = fragmentDialPad.animate();
		dial_pad_animation.alpha(1);
		backgroundHideButton.setVisibility(View.VISIBLE);
		dial_pad_animation.setDuration(250);
		dial_pad_animation.start();
	}

	/**
	 * Fades the pad to 0 over 250 ms and sets it INVISIBLE only when the fade ends.
	 */
	private void hideDialPad() {
		ViewPropertyAnimator dial_pad_animation = fragmentDialPad.animate();
		dial_pad_animation.alpha(0);
		backgroundHideButton.setVisibility(View.INVISIBLE);
		dial_pad_animation.setDuration(250);
		dial_pad_animation.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				fragmentDialPad.setVisibility(View.INVISIBLE);
				// animate() returns the same animator for this view, so the listener is cleared
				// here; otherwise the next displayDialPad fade-in would end by hiding the pad.
				dial_pad_animation.setListener(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		dial_pad_animation.start();
	}

	/**
	 * Paints one round button on or off and records the state as 1 or 0. Errors are printed and
	 * swallowed: a missing layout changes nothing, while a missing image leaves the background and
	 * state changed but not the icon.
	 */
	public class ToggleFeedback {
		public int myState = 0;
		public RelativeLayout myLayout;
		public ImageView myImage;
		public TextView myText;
		public int myOnIcon;
		public int myOffIcon;
		public int myIcon;

		public ToggleFeedback(RelativeLayout layout, ImageView img, int iconResourceId) {
			this.myLayout = layout;
			this.myImage = img;
			this.myIcon = iconResourceId;
		}

		/**
		 * This constructor takes the off icon before the on icon, while the one below takes the on
		 * icon first.
		 */
		public ToggleFeedback(RelativeLayout layout, ImageView img, int offIconResourceId, int onIconResourceId) {
			this.myImage = img;
			this.myLayout = layout;
			this.myOnIcon = onIconResourceId;
			this.myOffIcon = offIconResourceId;
		}

		public ToggleFeedback(ImageView img, TextView textID, int onIconResourceId, int offIconResourceId) {
			this.myImage = img;
			this.myText = textID;
			this.myOnIcon = onIconResourceId;
			this.myOffIcon = offIconResourceId;
		}

		public void Off() {
			try {
				myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_circle));
				myState = 0;
				myImage.setImageResource(myOffIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void On() {
			try {
				myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle));
				// In this app type only the background changes when turned on, and the icon stays
				// as it was.
				if (!FpopApp.appType.isMyType()) {
					myImage.setImageResource(myOnIcon);
				}
				myState = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getMyState() {
			return myState;
		}
	}

}
