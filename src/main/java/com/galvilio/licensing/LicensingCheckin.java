package com.galvilio.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Handles the checkin process. Checkin is scheduled after a start delay and then on a recurring basis.
 */
public class LicensingCheckin {
	private static final String TAG = LicensingCheckin.class.getName();

	private static final long CHECKIN_FAILURE_DELAY_MS = (5 * 60 * 1000);
	private static final int CHECKIN_FAILURE_DELAY_MINUTES = 5;
	private static final long CHECKIN_SUCCESS_DELAY_MS = (20 * 60 * 60 * 1000);
	private static final int CHECKIN_SUCCESS_DELAY_HOURS = 20;
	private static final long CHECKIN_START_DELAY_MS = (5 * 60 * 1000);
	private static final int CHECKIN_START_DELAY_MINUTES = 5;
	private static final String SUBSCRIBER_ID_SHARED_PREFS_KEY = "galvilioSubscriberID";

	private static final String UUID_SHARED_PREFS_KEY = "galvilioCheckinUUID";
	private static final String LICENSING_LIBRARY_VERSION = "android-1.1";
	private static final int JWS_ALGORITHM_MIN_KEY_LENGTH = 32;
	private static final JWSAlgorithm JWS_ALGORITHM = JWSAlgorithm.HS256;
	private static final String LICENSING_CLASS_NAME = "com.galvilio.licensing.CheckinParams";
	private static final String RESOURCE_VERIFICATION_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAv+6IKGubp1jd6PaHpveGMuih+z1NDhvsHgC6H+0XgbC8tP31lXkkipG4ANUI5Pjn+E05dYGhLzxZQ7h9ItWyCKQOyiB1CxjF0epI6nza8dYQbIM/xPTofUKu5VK+siTgi5nSeYFBuhbdQwFnoYUH1PmwqOO+SmWyU2ivQx5DQ5x+ZrnQezxyhjL+Qvobt19x6vtKnjdGMMDo2nrG5fPElQc5375+x/nEVMH3ejmp55JwBvpIoDS29m+UpkbckbLfyV2acgjeyUFvr43LXPC7Z2cGeL+1LRA1nXIOa1hx3IOGmqHAqwP/l4syOLSkMnOJmJ9MzWJcEt9KlsHuVLjWr4komZmgUT3UV45iV3nNpRnrhaf1qPvOlGVc0hKu47LbtBDLw+E3hiPIOkwnBEopbbZxS2XUunXvFplq1rdEBDvguhRyuxhU3h8cr3Kb3tG4sbYs150t/ab05VF/RFjSPBlBKxfx7ML0LYwUD0htXJ4fXoA8rEuuD3mYGZDeOGmDZBQrbtmJA8aREtYwvdEcpEIRIVaXJhfYkYO0sdQP8WITjf95zi5htaALOBb9RzZRVUj8UUbnldEtQtvnGzv9mZnGReu/b9QEWRAfPPWZ9mBhf+O/EKrI2qWKWcTgtYBRkq0lcahs3mWlitWvjtpA0PaGPNHIbxZAIIvKWED6ebsCAwEAAQ==";
	private static boolean hasSucceeded = false;

	private ServiceWorker serviceWorker;

	private CheckinRunnable checkinRunnable;

	private JWSVerifier resourceVerifier;

	/*
	 * Gets the checkin parameters from the class CheckinParams. If the params
	 * are absent, this method will throw an exception.
	 */
	public static String getCheckinParams(String checkinParamsName) {
		try {
			Class<?> license = Class.forName(LICENSING_CLASS_NAME);
			Field checkinParams = license.getField(checkinParamsName);
			// The field is static, so the receiver argument is ignored; any reflection failure, or
			// a non-String field, becomes one SecurityException.
			String checkinParamsString = (String) checkinParams.get(license);
			return checkinParamsString;
		} catch (ClassNotFoundException | NoSuchFieldException
				| ClassCastException | IllegalAccessException e) {
			throw new SecurityException("Unable to load checkin params");
		}
	}

	/*
	 * Initializes the checkin parameters, e.g. the value returned from
	 * getCheckinParams. Checkin parameters are stored in a signed JSON Web
	 * Token. The JSON payload only gets decoded after the token's signature
	 * has been verified.
	 * 
	 * Throws SecurityException if checkinParams fail to verify.
	 */
	public LicensingCheckin(String productName, String productVersion,
			String checkinParams, Context appContext,
			ServiceWorker appServiceWorker) {

		if (checkinParams == null || appContext == null
				|| appServiceWorker == null) {
			Logger.e(TAG, "Error constructing checkin; "
					+ "Arguments cannot be null");
			throw new NullPointerException();
		}

		// Verify
		Base64URL resourcePayload;
		try {
			// Extract the JWT header, payload and signature
			// (indexes: 0=header, 1=payload, 2=signature).
			String[] params = checkinParams.split("\\.");
			Base64URL resourceHeader = new Base64URL(params[0]);
			resourcePayload = new Base64URL(params[1]);
			Base64URL resourceSignature = new Base64URL(params[2]);

			// Construct a JWT object from the components
			JWSObject resourceJwsObject = new JWSObject(resourceHeader,
					resourcePayload, resourceSignature);

			// Get the RSA verification key
			byte[] decodedRSAString = Base64.decode(
					LicensingCheckin.RESOURCE_VERIFICATION_KEY.getBytes(),
					Base64.DEFAULT);

			KeyFactory RSAKeyFact = KeyFactory.getInstance("RSA");

			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
					decodedRSAString);
			RSAPublicKey resourceVerificationKey = (RSAPublicKey) RSAKeyFact
					.generatePublic(x509KeySpec);
			resourceVerifier = new RSASSAVerifier(resourceVerificationKey);

			// A bad signature throws here instead of returning, so the constructor never yields an
			// object built from unverified parameters.
			if (!resourceJwsObject.verify(resourceVerifier)) {
				Logger.e(TAG, "Resource verification failed");
				throw new SecurityException();
			}

			Logger.d(TAG, "Resource verification succeeded");
		} catch (ParseException | JOSEException | NoSuchAlgorithmException
				| InvalidKeySpecException | ArrayIndexOutOfBoundsException e) {
			Logger.e(TAG, e.toString());
			throw new SecurityException();
		}

		// Now its safe to decode the JSON payload
		String customerId;
		String keyId;
		String signingKey;
		String url;
		// A missing field only logs and returns; the object then has a null checkinRunnable, which
		// start() and stop() treat as not initialized.
		try {
			JSONObject resourceJson = new JSONObject(
					resourcePayload.decodeToString());

			customerId = resourceJson.getString("customerId");
			keyId = resourceJson.getString("keyId");
			signingKey = resourceJson.getString("key");
			url = resourceJson.getString("url");
		} catch (JSONException e) {
			Logger.e(TAG, "Error getting checkin parameters from resource "
					+ "payload; " + e.toString());
			return;
		}

		// RSA verification succeeded; set up the checkin
		JSONObject payload = new JSONObject();
		try {
			payload = payload.put("customerId", customerId);
			SharedPreferences installDataPreferences = appContext
					.getSharedPreferences("com.galvilio_installData",
							Context.MODE_PRIVATE);

			String uuid;
			// The install ID is generated once and persisted, so later checkins from the same
			// install reuse it. apply() writes asynchronously, but the in-memory value is visible
			// at once.
			if (!installDataPreferences.contains(UUID_SHARED_PREFS_KEY)) {
				uuid = UUID.randomUUID().toString();
				installDataPreferences.edit()
						.putString(UUID_SHARED_PREFS_KEY, uuid).apply();
			} else {
				uuid = installDataPreferences.getString(UUID_SHARED_PREFS_KEY,
						"");
			}

			payload = payload.put("installId", uuid);
			payload = payload.put("deviceModel", Build.MANUFACTURER + " "
					+ Build.MODEL);
			payload = payload.put("product", productName);
			payload = payload.put("productVersion", productVersion);
			payload = payload
					.put("licensingLibraryVersion", LICENSING_LIBRARY_VERSION);
			payload = payload.put("osFamily", "Android");
		} catch (JSONException e) {
			Logger.e(TAG, "Error initializing checkin; "
					+ "Error populating JSON object; " + e.toString());
			return;
		}

		// Set up the checkin payload signer & verifier
		JWSSigner payloadSigner;
		JWSVerifier payloadVerifier;
		try {
			byte[] paddedSigningKey;
			// If the signing key isn't long enough, pad it out with zeros
			if (signingKey.getBytes().length >= JWS_ALGORITHM_MIN_KEY_LENGTH) {
				paddedSigningKey = signingKey.getBytes();
			} else {
				paddedSigningKey = Arrays.copyOf(signingKey.getBytes(),
						JWS_ALGORITHM_MIN_KEY_LENGTH);
			}
			// Signer and verifier share the same padded bytes, so tokens signed here verify with
			// payloadVerifier.
			payloadSigner = new MACSigner(paddedSigningKey);
			payloadVerifier = new MACVerifier(paddedSigningKey);
		} catch (JOSEException e) {
			Logger.e(TAG, "Error initializing checkin; "
					+ "Failed to create MAC signer & verifier; "
					+ e.toString());
			return;
		}

		URL checkinUrl;
		try {
			checkinUrl = new URL(url);
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error initializing checkin; "
					+ "Licensing server URL malformed; " + e.toString());
			// Unlike the JSON and MAC failures, a malformed URL throws rather than leaving an
			// uninitialized object.
			throw new InvalidParameterException();
		}

		// The key ID is used as the JWS' Key ID header; the token is signed
		// symmetrically with HMAC
		JWSHeader jwsHeader = new JWSHeader.Builder(JWS_ALGORITHM)
				.keyID(keyId).build();

		// All initialized
		this.serviceWorker = appServiceWorker;
		this.checkinRunnable = new CheckinRunnable(this, payload, appContext,
				payloadSigner, payloadVerifier, jwsHeader, checkinUrl);
		Logger.d(TAG, "Checkin initialized successfully");
	}

	/**
	 * Schedules the first checkin after the start delay of 5 minutes; later runs are rescheduled
	 * through checkinSucceeded or checkinFailed.
	 */
	public void start() {
		// Only initiate the checkin if construction/initialization succeeded
		if (checkinRunnable != null) {
			serviceWorker.schedule(checkinRunnable, CHECKIN_START_DELAY_MS,
					false);
		} else {
			Logger.e(TAG, "Can't start checkin; Not successfully initialized");
		}
	}

	public void stop() {

		// Only cancel the checkin if construction/initialization succeeded
		if (checkinRunnable != null) {
			serviceWorker.cancel(checkinRunnable, false);
		}
	}

	// Gets/sets the subscriber ID in shared prefs
	public static void setSubscriberId(Context context, String subscriberId) {
		// A null ID is ignored, so an existing stored ID is kept rather than cleared.
		if (subscriberId != null) {
			SharedPreferences idPrefs = context.getSharedPreferences(
					"com.galvilio_subscriberID", Context.MODE_PRIVATE);
			// commit() writes the value synchronously
			idPrefs.edit()
					.putString(SUBSCRIBER_ID_SHARED_PREFS_KEY, subscriberId)
					.commit();
		}
	}

	/*
	 * If context is null, this method will throw a null pointer exception.
	 */
	public static String getSubscriberId(Context context) {
		// Multi-process mode is requested only on API 11 and later, where the constant exists, so
		// reads can see writes made by other processes.
		SharedPreferences idPrefs = context.getSharedPreferences(
				"com.galvilio_subscriberID",
				Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		return idPrefs.getString(SUBSCRIBER_ID_SHARED_PREFS_KEY, null);
	}

	/**
	 * Reads a static flag, so it reports success by any instance in this process, not only this
	 * one.
	 */
	public boolean hasCheckinSucceeded() {
		return LicensingCheckin.hasSucceeded;
	}

	/**
	 * The flag is never reset, so one success keeps hasCheckinSucceeded true even if later
	 * checkins fail. The next checkin is scheduled 20 hours later.
	 */
	protected void checkinSucceeded() {
		LicensingCheckin.hasSucceeded = true;
		serviceWorker.schedule(checkinRunnable, CHECKIN_SUCCESS_DELAY_MS, false);
	}

	protected void checkinFailed() {
		// Retries after 5 minutes, with no limit on the number of attempts.
		serviceWorker.schedule(checkinRunnable, CHECKIN_FAILURE_DELAY_MS, false);
	}
}
