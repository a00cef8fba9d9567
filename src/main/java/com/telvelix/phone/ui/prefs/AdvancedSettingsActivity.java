/*
 * Builds the advanced settings screen from the advanced_prefs XML resource, then fills it from the
 * running core and from the LinphonePreferences singleton. onCreate must first load the XML and
 * assign mPrefs, because every init method looks preferences up by key and reads mPrefs. It then
 * lists audio codecs, loads the network values, and only after that attaches the change listeners
 * that write user edits back through mPrefs. A "send data usage" entry opens a confirm dialog and
 * then an email chooser with device details and an attached log file.
 */
package com.telvelix.phone.ui.prefs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.PayloadType;

public class AdvancedSettingsActivity extends PreferenceActivity {
	/**
	 * Assigned in onCreate before any init or listener method runs, so it is null until then;
	 * every settings read and write on this screen goes through it.
	 */
	public LinphonePreferences mPrefs;

	/**
	 * Rebuilds the codec category from scratch, with one checkbox per audio payload type of the
	 * core. If the core is unavailable, the category is left empty.
	 */
	private void initAudioSettings() {
		PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_codecs_key));
		// Clearing first means a repeated call does not add duplicate checkboxes.
		category.removeAll();
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

		if (lc == null) return;

		for (final PayloadType pt : lc.getAudioPayloadTypes()) {
			CheckBoxPreference codecPref = new CheckBoxPreference(this);
			codecPref.setTitle(pt.getMimeType());
			codecPref.setSummary(pt.getClockRate() + " Hz");
			codecPref.setChecked(pt.enabled());
			// Toggling a checkbox enables or disables the payload type directly on the core. An
			// exception from enable is printed, and the change is still accepted, so the checkbox
			// shows the new state.
			codecPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean enable = (Boolean) newValue;
					try {
						pt.enable(enable);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					return true;
				}
			});

			category.addPreference(codecPref);
		}
	}

	/**
	 * Builds two parallel lists: keys are the labels shown to the user and values are the keys
	 * that get stored, matched by index. "None" is always entry 0.
	 */
	private void initMediaEncryptionPreference(ListPreference list) {
		ArrayList<CharSequence> keys = new ArrayList<CharSequence>();
		ArrayList<CharSequence> values = new ArrayList<CharSequence>();

		keys.add(getString(R.string.media_encryption_none));
		values.add(getString(R.string.pref_media_encryption_key_none));

		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		boolean zrtpSupported = false;
		boolean srtpSupported = false;

		// With no core, or with the market flag set, the list offers only "None", and the method
		// returns before the summary and default are set.
		if (lc == null || getResources().getBoolean(R.bool.disable_all_security_features_for_markets)) {
			setListPreferenceValues(list, keys, values);
			return;
		}

		zrtpSupported = lc.mediaEncryptionSupported(MediaEncryption.ZRTP);
		srtpSupported = lc.mediaEncryptionSupported(MediaEncryption.SRTP);

		// When neither SRTP nor ZRTP is supported, the list is disabled and its entries are not
		// replaced, so they stay as the XML resource defines them.
		if (!srtpSupported && !zrtpSupported) {
			list.setEnabled(false);
		} else {
			if (srtpSupported) {
				keys.add(getString(R.string.media_encryption_srtp));
				values.add(getString(R.string.pref_media_encryption_key_srtp));
			}

			if (zrtpSupported) {
				keys.add(getString(R.string.media_encryption_zrtp));
				values.add(getString(R.string.pref_media_encryption_key_zrtp));
			}

			setListPreferenceValues(list, keys, values);
		}

		MediaEncryption menc = mPrefs.getMediaEncryption();
		list.setSummary(menc.toString());

		// Maps the current enum back to a stored key by comparing its text with the display
		// labels. For example, if toString equals the SRTP label, the default becomes the SRTP
		// key; anything unmatched falls back to the "None" key.
		String default_value = getString(R.string.pref_media_encryption_key_none);
		if (menc.toString().equals(getString(R.string.media_encryption_srtp))) {
			default_value = getString(R.string.pref_media_encryption_key_srtp);
		} else if (menc.toString().equals(getString(R.string.media_encryption_zrtp))) {
			default_value = getString(R.string.pref_media_encryption_key_zrtp);

		}
		list.setDefaultValue(default_value);
	}

	/**
	 * Loads every network preference from mPrefs and DataStore. Any exception, such as a missing
	 * key or a null DataStore entry, is printed and stops the remaining steps. That leaves later
	 * preferences in their XML state, and the report entry gets no click listener because
	 * initSendDataUsage runs last.
	 */
	private void initNetworkSettings() {
		try {
			ListPreference encryption = (ListPreference) findPreference(getString(R.string.pref_media_encryption_key));
			initMediaEncryptionPreference(encryption);

			CheckBoxPreference wifi_only = (CheckBoxPreference) findPreference(getString(R.string.pref_wifi_only_key));
			wifi_only.setChecked(mPrefs.isWifiOnlyEnabled());

			CheckBoxPreference enable_ice = (CheckBoxPreference) findPreference(getString(R.string.pref_ice_enable_key));
			final CheckBoxPreference enable_upnp = (CheckBoxPreference) findPreference(getString(R.string.pref_upnp_enable_key));
			enable_ice.setChecked(mPrefs.isIceEnabled());
			// Keeps ICE and UPnP mutually exclusive. If ICE is on, UPnP is greyed out and its
			// saved state is not loaded; otherwise UPnP is loaded and, if it is on, ICE is greyed
			// out.
			if (mPrefs.isIceEnabled()) {
				enable_upnp.setEnabled(false);
			}else {
				enable_upnp.setChecked(mPrefs.isUpnpEnabled());
				if (mPrefs.isUpnpEnabled()) {
					enable_ice.setEnabled(false);
				}
			}

			CheckBoxPreference use_random_port = (CheckBoxPreference) findPreference(getString(R.string.pref_transport_use_random_ports_key));
			use_random_port.setChecked(mPrefs.isUsingRandomPort());

			final Preference sip_port = findPreference(getString(R.string.pref_sip_port_key));
			// A fixed SIP port can be edited only while random ports are off.
			sip_port.setEnabled(!use_random_port.isChecked());
			sip_port.setSummary(mPrefs.getSipPort());
			sip_port.setDefaultValue(mPrefs.getSipPort());

			Log.i("-- Dealing with a mobile connection");
			// A null SIP_CONFIG entry causes a NullPointerException here, which the outer catch
			// handles.
			SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);

			Object value = sipConfig.getSetting(SipConfig.APP_SETTING.PREMIUM_VOICE_UPSELL_THRESHOLD);
			// A missing setting and a stored 0 are treated alike. For example, if the setting is
			// absent, the value becomes 0 and the resource integer is used instead.
			int threshold = (value != null ? (Integer) value : 0);
			if (threshold == 0) {
				// fall back to the default from resources
				threshold = getResources().getInteger(R.integer.weak_signal_threashold_upsell);
			}

			final Preference sip_threshold = findPreference(getString(R.string.pref_sip_port_threshold_key));
			// The threshold and the current signal strength are display-only: they are disabled
			// and show their value as the summary.
			sip_threshold.setEnabled(false);
			sip_threshold.setSummary(threshold + "");

			String signalStrength = (String) DataStore.get(DataStore.Key.LAST_KNOWN_SIGNAL_STRENGTH);
			if (signalStrength == null) {
				signalStrength = "UNKNOWN";
			}

			final Preference sip_strength = findPreference(getString(R.string.pref_sip_current_strength_key));
			sip_strength.setEnabled(false);
			sip_strength.setSummary(signalStrength);

			Preference stun_server = findPreference(getString(R.string.pref_stun_server_key));
			stun_server.setSummary(mPrefs.getStunServer());
			stun_server.setDefaultValue(mPrefs.getStunServer());

			CheckBoxPreference push_notification = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_key));
			push_notification.setChecked(mPrefs.isPushNotificationEnabled());

			CheckBoxPreference enable_ipv6 = (CheckBoxPreference) findPreference(getString(R.string.pref_ipv6_key));
			enable_ipv6.setChecked(mPrefs.isUsingIpv6());

			initSendDataUsage();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attaches a click handler to the report entry. Cancel only closes the dialog. Ok builds a
	 * plain-text body, attaches Debug/DataUsageLog.txt from the app files directory through a
	 * FileProvider URI, and opens an email chooser.
	 */
	private void initSendDataUsage() {
		Preference sendReport = findPreference(getString(R.string.pref_send_data_usage_key));
		sendReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedSettingsActivity.this)
						.setTitle("Data Usage Report")
						.setMessage("Would you like to send a data usage report to our developers?")
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A null ACCOUNT_INFO entry would make the phone number lookup
								// below throw.
								AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
								String body = "";
								// The body starts from an empty string, so it opens with two blank
								// lines, followed by one "label: value" line each for phone
								// number, OS release, app version and device name.
								body = new StringBuilder().append(body)
										.append("\n\n")
										.append(getString(R.string.phone_number))
										.append(": ")
										.append(accountInfo.getPhoneNumber())
										.append("\n")
										.append(getString(R.string.os_version))
										.append(": ")
										.append(Build.VERSION.RELEASE)
										.append("\n")
										.append(getString(R.string.app_version))
										.append(": ")
										.append(DeviceIdUtil.getAppVersionName(getApplicationContext()))
										.append("\n")
										.append(getString(R.string.device_name))
										.append(": ")
										.append(DeviceIdUtil.getDeviceName()).toString();

								File dir = new File(FpopApp.getAppContext().getFilesDir() + "/Debug");
								File dataLog = new File(dir.getAbsolutePath(), "DataUsageLog.txt");
								String authority;
								// The authority prefix must match the provider declared for each
								// app flavour, with "fileprovider" appended directly. For example,
								// OTT gives "com.telvelix.ottfileprovider". An unlisted type
								// throws.
								switch (FpopApp.appType) {
									case MESSAGING:
										authority = "com.telvelix.phone";
										break;
									case OTT:
										authority = "com.telvelix.ott";
										break;
									case UNREAL:
										authority = "com.unrealmobile.unreal";
										break;
									case VTELL:
										authority = "com.glotell.vtell";
										break;
									case FONUS:
										authority = "me.fonus";
										break;
									case UNIT_TEST:
										authority = "org.robolectric.default";
										break;
									default:
										throw new RuntimeException("Package name not specified for " + FpopApp.appType);
								}

								Uri contentUri = FileProvider.getUriForFile(AdvancedSettingsActivity.this, authority + "fileprovider", dataLog);
								Intent emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.setType("message/rfc822");

								// MESSAGING and OTT builds send to the second address; every other
								// app type uses the first.
								String email = "feedback@app-one.example";
								if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ||
										FpopApp.appType.equals(FpopApp.AppType.OTT)) {
									email = "feedback@app-two.example";
								}
								emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

								emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comments_suggestions));
								emailIntent.putExtra(Intent.EXTRA_TEXT, body);
								emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
								// The grant flags let the chosen mail app open the attached
								// content URI, which it could not otherwise access.
								emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								try {
									startActivity(Intent.createChooser(emailIntent,
											getString(R.string.send_comments)));
								} catch (ActivityNotFoundException ex) {
									// If no activity can handle the chooser, a short toast is
									// shown instead.
									Toast.makeText(getApplicationContext(),
											getString(R.string.no_email_clients),
											Toast.LENGTH_SHORT).show();
								}

								dialog.dismiss();
							}
						});
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Keys become the shown entries and values the stored entry values. ListPreference pairs them
	 * by index, so both lists must have the same length and order. For example, ["None","SRTP"]
	 * with [noneKey, srtpKey] stores srtpKey when "SRTP" is picked.
	 */
	public static void setListPreferenceValues(
			ListPreference listpreference, List<CharSequence> keys,
			List<CharSequence> values) {
		CharSequence[] entries = new CharSequence[keys.size()];
		keys.toArray(entries);
		listpreference.setEntries(entries);

		CharSequence[] entryValues = new CharSequence[values.size()];
		values.toArray(entryValues);
		listpreference.setEntryValues(entryValues);
	}

	/**
	 * Attaches change listeners after the initial values are loaded. Each listener writes the new
	 * value through mPrefs and returns true, so the framework also accepts and persists the
	 * change.
	 */
	private void setNetworkPreferencesListener() {
		findPreference(getString(R.string.pref_wifi_only_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean wifiOnly = (Boolean) newValue;
						mPrefs.setWifiOnlyEnabled(wifiOnly);
						return true;
					}
				});

		findPreference(getString(R.string.pref_stun_server_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						mPrefs.setStunServer(newValue.toString());
						preference.setSummary(newValue.toString());
						return true;
					}
				});

		// Any ICE change unchecks UPnP, and UPnP is enabled again only when ICE goes off. For
		// example, turning ICE on leaves UPnP unchecked and greyed out. This listener writes only
		// the ICE flag to mPrefs.
		findPreference(getString(R.string.pref_ice_enable_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						CheckBoxPreference enable_upnp = (CheckBoxPreference) findPreference(getString(R.string.pref_upnp_enable_key));
						enable_upnp.setChecked(false);

						boolean enabled = (Boolean) newValue;
						enable_upnp.setEnabled(!enabled);
						mPrefs.setIceEnabled(enabled);
						return true;
					}
				});

		// Mirror of the ICE listener: any UPnP change unchecks ICE and greys it out while UPnP is
		// on.
		findPreference(getString(R.string.pref_upnp_enable_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						CheckBoxPreference enable_ice = (CheckBoxPreference) findPreference(getString(R.string.pref_ice_enable_key));
						enable_ice.setChecked(false);

						boolean enabled = (Boolean) newValue;
						enable_ice.setEnabled(!enabled);
						mPrefs.setUpnpEnabled(enabled);
						return true;
					}
				});

		findPreference(getString(R.string.pref_transport_use_random_ports_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean set_disabled = (Boolean) newValue;
						mPrefs.useRandomPort(set_disabled);
						Preference sip_port = findPreference(getString(R.string.pref_sip_port_key));
						sip_port.setEnabled(!set_disabled);
						return true;
					}
				});

		// Text that does not parse is stored as port -1, while the summary still shows the raw
		// text; for example, "abc" saves -1 and displays "abc".
		findPreference(getString(R.string.pref_sip_port_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						int port = -1;
						try {
							port = Integer.parseInt(newValue.toString());
						}
						catch (NumberFormatException ignored) {}
						mPrefs.setSipPort(port);
						preference.setSummary(newValue.toString());
						return true;
					}
				});

		findPreference(getString(R.string.pref_media_encryption_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Any stored key other than the SRTP or ZRTP key maps to None. The summary
						// is read back from mPrefs, so it shows the value that was actually saved.
						String newEncValue = newValue.toString();
						MediaEncryption menc = MediaEncryption.None;
						if (newEncValue.equals(getString(R.string.pref_media_encryption_key_srtp))) {
							menc = MediaEncryption.SRTP;
						} else if (newEncValue.equals(getString(R.string.pref_media_encryption_key_zrtp))) {
							menc = MediaEncryption.ZRTP;
						}
						mPrefs.setMediaEncryption(menc);
						preference.setSummary(mPrefs.getMediaEncryption().toString());
						return true;
					}
				});

		findPreference(getString(R.string.pref_ipv6_key))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean enabled = (Boolean) newValue;
						mPrefs.useIpv6(enabled);
						return true;
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.advanced_prefs);
		mPrefs = LinphonePreferences.instance();

		// Walks three parents up from the list view to reach the enclosing LinearLayout. This
		// relies on how deeply PreferenceActivity nests its list; a different nesting makes the
		// cast or a getParent call fail.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
		// Index 0 places the toolbar above the preference list; its navigation button closes the
		// activity.
		root.addView(bar, 0);

		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The order matters: values are loaded before the listeners are attached, and all three
		// steps need mPrefs and the XML loaded above.
		initAudioSettings();
		initNetworkSettings();
		setNetworkPreferencesListener();
	}

	/**
	 * Uses a TelveLix folder on external storage unless the storage state is exactly
	 * MEDIA_REMOVED, so other states such as unmounted still choose external. Otherwise it uses
	 * the app files directory. The path is returned whether or not mkdirs succeeds.
	 */
	public static String getAppDirPath(Context c) {
		File path;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "TelveLix");
		} else {
			path = new File(c.getFilesDir(), "TelveLix");
		}

		path.mkdirs();

		return path.getAbsolutePath();
	}
}
