/*
 * Serves as the base Retrofit callback that routes every reply by status code. A 2xx goes to the
 * subclass's onSuccess. A 401 goes to the auth-failure handler, another 4xx to
 * onTelveLixException, and anything else to onOtherErrors. Transport failures are routed by their
 * wrapped cause. Each handler ends in one of two ways. It may reset auth state by evicting the
 * cache, blanking tokens, clearing data and setting the configuration status to WAITING. Or it may
 * start DialogActivity with a type string, usually through popOopsDialog. popOopsDialog prefers a
 * no-connection dialog whenever the network check fails.
 */
package com.telvelix.phone.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.TaskStackBuilder;

import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.exceptions.InvalidGrantException;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.auth.AuthorizationRequiredException;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRequestListener<RESULT> implements Callback<RESULT> {

	/**
	 * Static and reassigned by every constructor, so it always holds the manager built for the
	 * most recently created listener.
	 */
	public static StatusBarNotificationManager mStatusBarNotificationManager;
	/**
	 * Resolved once, when the class loads, from the application context. FpopApp's context must
	 * therefore exist before this class is first used.
	 */
	public static String OOPS_MESSAGE = FpopApp.getAppContext() .getString(R.string.oops_message);
	public final Context mContext;

	public abstract void onSuccess(Call<RESULT> request, Response<RESULT> result);

	/**
	 * Non-Activity contexts are replaced by the application context. Activities started from
	 * mContext therefore carry FLAG_ACTIVITY_NEW_TASK.
	 */
	public BaseRequestListener(Context context) {
		if (!(context instanceof Activity)) {
			context = FpopApp.getAppContext();
		}
		mContext = context;
		mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType,context);
	}

	/**
	 * Any throwable other than a TelveLixException, such as an AuthorizationRequiredException, has
	 * no description and so takes the welcome-screen or error-dialog path.
	 */
	public void onAuthorizationRequestFailure(Throwable throwable) {
		// For "my type" apps, a token message triggers the reset and anything else opens the
		// brand's welcome screen. Other apps, except OTT, reset on a token message or else show
		// the AUTH oops dialog.
		if (FpopApp.appType.isMyType()) {
			TelveLixException exception = throwable instanceof TelveLixException ? (TelveLixException) throwable : new TelveLixException(throwable, 0, "", "");
			// The match is a substring test on the server description; any one of the three token
			// messages triggers the reset.
			if (exception.getDescription().contains("Expired accessToken") ||
					exception.getDescription().contains("Invalid accessToken") ||
					exception.getDescription().contains("You must supply an accessToken parameter")) {
				try {
					// The reset runs in a fixed order. It evicts the HTTP cache (a failure is only
					// printed), blanks the stored tokens and clears app data. Then it sets WAITING
					// on the V2 configuration service for API 29 and above, or on the older
					// service below that.
					TelveLixApiService.instance.getCache().evictAll();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
				authStorage.updateTokens(new TokenInfo(null, null, 0, null));
				PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), false, true);
				if (Build.VERSION.SDK_INT >= 29) {
					ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
				} else{
					ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
				}
			} else {
				Intent welcomeActivityIntent;
				switch (FpopApp.appType) {
					case UNREAL:
						welcomeActivityIntent = new Intent("com.unrealmobile.unreal.ui.action.WELCOME_UNREAL");
						break;
					case VTELL:
						welcomeActivityIntent = new Intent("com.glotell.vtell.ui.action.WELCOME_VTELL");
						break;
					case FONUS:
						welcomeActivityIntent = new Intent("me.fonus.ui.action.WELCOME_FONUS");
						break;
					default:
						// A "my type" app other than these three throws here, since no welcome
						// action exists for it.
						throw new RuntimeException("Cannot generate Intent for " + FpopApp.appType);
				}

				welcomeActivityIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(welcomeActivityIntent);
			}
		} else {
			// OTT apps take no action at all on an authorization failure.
			if (!FpopApp.appType.equals(FpopApp.AppType.OTT)) {
				TelveLixException exception = throwable instanceof TelveLixException ? (TelveLixException) throwable : new TelveLixException(throwable, 0, "", "");
				if (exception.getDescription().contains("Expired accessToken") ||
						exception.getDescription().contains("Invalid accessToken") ||
						exception.getDescription().contains("You must supply an accessToken parameter")) {
					try {
						TelveLixApiService.instance.getCache().evictAll();
					} catch (IOException e) {
						e.printStackTrace();
					}
					SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
					authStorage.updateTokens(new TokenInfo(null, null, 0, null));
					PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), false, true);
					if (Build.VERSION.SDK_INT >= 29) {
						ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
					} else{
						ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
					}
				} else {
					// This path is reached by a non-token description or by any
					// non-TelveLixException throwable.
					Log.e("---> onAuthorizationRequestFailure <---\n"
							+ "---> spiceException: " + throwable.getMessage());
					throwable.printStackTrace();
					popOopsDialog("AUTH");
				}
			}
		}

	}

	/**
	 * Called from onFailure when the wrapped cause is a TelveLixException. It only logs and shows
	 * the FP oops dialog.
	 */
	public void onTelveLixException(TelveLixException exception) {
		Log.e("---> onTelveLixException <---\n---> telvelixException: " + exception.getMessage());
		exception.printStackTrace();
		popOopsDialog("FP");
	}

	private void onOtherErrors(Response<RESULT> response) {
		// Parses the error body of a 5xx response into a throwable and passes it to the public
		// overload.
		Throwable error = ErrorUtils.parseError(response);
		onOtherErrors(error);
	}

	public void onOtherErrors(Throwable throwable) {
		Log.e("---> onOtherErrors <---");
		Log.d("---> Message: " + throwable.getMessage());
		Log.d("---> cause: " + throwable.getCause());
		Log.d("---> hashCode: " + throwable.hashCode());
		throwable.printStackTrace();

		try {
			// The checks run in order: an SSL handshake failure two cause levels down, then an
			// InvalidGrantException one level down, then an SSLPeerUnverifiedException two levels
			// down. For example, a throwable with no cause fails the first two tests and throws a
			// NullPointerException at the third. The catch below then shows the OE dialog.
			if (throwable.getCause() != null && throwable.getCause().getCause() != null
					&& throwable.getCause().getCause() instanceof SSLHandshakeException) {
				popOopsDialog("SSLHandshakeException");
			} else if (throwable.getCause() instanceof InvalidGrantException) {
				// The grant error's text picks the path. A grant error matching neither message
				// below produces no dialog.
				String errorMessage = throwable.getCause().toString();
				if (errorMessage.contains("Unauthorized use type for client.")) {
					String urlOTT = "https://play.google.com/store/apps/details?id=com.telvelix.ott&hl=en";

					// Posts a notification whose tap opens the Play Store link, then also shows a
					// dialog carrying the same link.
					mStatusBarNotificationManager.showNotificationForConfigWithLink(mContext.getString(R.string.incorrect_app)
							, mContext.getString(R.string.click_for_ott), R.drawable.config_error, getResultPendingIntent(urlOTT, mContext));


					// The %s in the formatted MESSAGE is replaced by urlOTT, giving the dialog a
					// clickable link to the OTT app.
					Intent startDialogActivity = new Intent(mContext, DialogActivity.class)
							.putExtra(DialogActivity.DialogType.class.getName(),
									"INCORRECT_APP_TYPE")
							.putExtra("TITLE", mContext.getString(R.string.incorrect_app))
							.putExtra("MESSAGE",
									String.format(mContext.getString(R.string.wrong_account_type_for_app) + " <br><a href='%s' >" +
													mContext.getString(R.string.get_ott_app_here) + "<a><br>",
											urlOTT))
							.putExtra("BUTTON", mContext.getString(R.string.ok))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(startDialogActivity);
				} else if (errorMessage.contains("Invalid user credentials")) {
					try {
						// Any open progress dialog is closed before LOGIN_ERROR is shown; errors
						// while closing it are printed and ignored.
						if (MyUtils.isProgressBarShowing())
							MyUtils.closeProgressBarDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent dialogActivity = new Intent(mContext, DialogActivity.class);
					dialogActivity.putExtra(DialogActivity.DialogType.class.getName(),
							"LOGIN_ERROR").setFlags
							(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(dialogActivity);
				}
			} else if (throwable.getCause().getCause() != null
					&& throwable.getCause().getCause() instanceof SSLPeerUnverifiedException) {
				Intent dialogActivity = new Intent(mContext, DialogActivity.class);
				dialogActivity.putExtra(DialogActivity.DialogType.class.getName(),
						"CONNECTION_TERMINATED").setFlags
						(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(dialogActivity);
			} else {
				popOopsDialog("OE");
			}
		} catch (Exception ex) {
			Log.d("Handled NullPointerException in BaseRequestListener in OnOtherErrors");
			popOopsDialog("OE");
		}
	}

	/**
	 * Handles a 4xx other than 401. The body is parsed only so it can be printed, and the user
	 * sees the FP oops dialog.
	 */
	public void onTelveLixException(Call<RESULT> request, Response<RESULT> response) {
		Log.e("---> onTelveLixException <---\n---> telvelixException: ");
		Throwable error = ErrorUtils.parseError(response);
		error.printStackTrace();
		popOopsDialog("FP");
	}

	/**
	 * A null link opens the HOME_GLOBAL action; any other link opens an ACTION_VIEW of that URI.
	 */
	public static PendingIntent getResultPendingIntent(String link, Context context) {
		Log.i("-- processing getResultPendingIntent() --");
		Intent resultIntent;
		if(link != null)  {
			resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else {
			resultIntent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL");
		}

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// Create the PendingIntent with the back stack. When the user clicks the
		// notification, they can launch the application
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);


		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
		// updated in place rather than duplicated.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT );

		return resultPendingIntent;
	}

	/**
	 * No network overrides every error type. Otherwise SSLHandshakeException shows the
	 * UNSUPPORTED_ATTACHMENT_TYPE dialog, and other types get a general dialog titled, for
	 * example, "General Error (OE)". That general dialog appears only when OOPS_MESSAGE is
	 * non-empty and does not contain "play store"; otherwise nothing is shown.
	 */
	private  void popOopsDialog(String errorType) {
		Log.e(String.format("popOopsDialog, type => %s", errorType));
		if (!NetworkUtils.isNetworkAvailablePing()) {
			Log.i("--------- Network is NOT available  -----------");
			Intent startDialogActivity = new Intent(mContext, DialogActivity.class).
					putExtra(DialogActivity.DialogType.class.getName(), "NO_CONNECTION")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(startDialogActivity);
		} else if(errorType.equalsIgnoreCase("SSLHandshakeException")) {
			Intent startDialogActivity = new Intent(mContext, DialogActivity.class).
					putExtra(DialogActivity.DialogType.class.getName(), "UNSUPPORTED_ATTACHMENT_TYPE").
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(startDialogActivity);
		}else if (!StringUtils.isEmpty(OOPS_MESSAGE) && !OOPS_MESSAGE.contains("play store")) {
			Intent startDialogActivity = new Intent(mContext, DialogActivity.class)
					.putExtra(DialogActivity.DialogType.class.getName(), "")
					.putExtra("TITLE", String.format("General Error (%s)", errorType))
					.putExtra("MESSAGE", OOPS_MESSAGE)
					.putExtra("BUTTON", "OK")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(startDialogActivity);
		}
	}

	@Override
	public void onResponse(@NotNull Call<RESULT> call, Response<RESULT> response) {

		// Routing by code: 200–299 goes to onSuccess and 401 to the auth path. Any other 400–499,
		// such as 404, goes to onTelveLixException. 500–599 is parsed and sent to onOtherErrors.
		// Anything else, such as 302, is wrapped in a RuntimeException.
		int code = response.code();
		if (code >= 200 && code < 300) {
			onSuccess(call, response);
		} else if (code == 401) {
			// unauthorized
			Throwable error = ErrorUtils.parseError(response);
			// The parsed error's description decides inside onAuthorizationRequestFailure whether
			// to reset auth or show a screen.
			onAuthorizationRequestFailure(error);
		} else if (code >= 400 && code < 500) {
			onTelveLixException(call, response);
			// we have not an exciting api fault but a telvelix fault "you having done something stupid"
		} else if (code >= 500 && code < 600) {
			onOtherErrors(response);
			// we have a server error
		} else {
			onOtherErrors(
					new RuntimeException("Unexpected response " + response)
			);
		}

	}

	/**
	 * For InvalidGrantException the outer throwable is passed, so onOtherErrors finds the grant
	 * error one cause level down, where it looks for it.
	 */
	@Override
	public void onFailure(@NotNull Call<RESULT> call, Throwable throwable) {
		Log.e("---> onRequestFailure <---\n---> spiceException: " + throwable.getMessage());

		// The route is chosen by the wrapped cause, not by the throwable itself; an unwrapped
		// TelveLixException falls through to onOtherErrors.
		if (throwable.getCause() instanceof AuthorizationRequiredException)
			onAuthorizationRequestFailure(throwable.getCause());
		else if (throwable.getCause() instanceof InvalidGrantException)
			onOtherErrors(throwable);
		else if (throwable.getCause() instanceof TelveLixException)
			onTelveLixException((TelveLixException) throwable.getCause());
		else
			onOtherErrors(throwable);
	}

}
