/*
 * Runs a two-step purchase of an add-on. A confirmation dialog shows the title and price, and its
 * OK button writes the SKU and access token into the shared Data, stores that Data as the input of
 * a SubscribeVas command from the binder, shows a non-cancelable progress dialog through the
 * handler and starts the command. A status listener, registered before the start, handles FINISHED
 * by dismissing the progress and showing a success dialog; that dialog's OK hides the activate
 * button and runs the caller's Runnable. FAILED or ERROR only call dismiss(true). invoke is the
 * entry point, and InvokeProtocol is reached only from the confirmation's OK button.
 */
package com.telvelix.phone.apilib.utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.telvelix.phone.R;
import com.telvelix.phone.apilib.command.SubscribeVas;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.des.Data;

public class StandardBundleSwitchProtocol {

	public Context myContext;
	public ProgressDialogHandler myProgressDialogHandler;
	public Data data;
	public String sku;
	public String access_token;
	public String myTitle;
	public final String title;
	public final Button activate_btn;
	public String myPrice;
	public AndroidBindHelper  myBinder;
	public AlertDialog myPurchaseDialog;

	public StandardBundleSwitchProtocol(Data data, ProgressDialogHandler handler, Context context	, AndroidBindHelper binder
			, String sku, String access_token
			,  String title, String myPrice,final Button activate_btn){
		this.data = data;
		this.sku = sku;
		this.access_token = access_token;
		this.title = title;
		this.activate_btn = activate_btn;
		this.myProgressDialogHandler = handler;
		this.myContext = context;
		this.myBinder = binder;
		this.myPrice = myPrice;
	}


	private void InvokeProtocol(final Runnable successful) {
		try {
			// Both values go into the JSON of the Data object passed to the constructor, under the
			// keys SKUs and ACCESS_TOKENs, so the command input carries them.
			data.getJson().put("SKUs", sku);
			data.getJson().put("ACCESS_TOKENs", access_token);
			final BaseCentralizedCommand cmd = myBinder
					.accessCommand(SubscribeVas.class);
			cmd.genOrStoreInput("SUBSCRIBED_VAS_PARAMS", data);
			// The listener is registered before userInvoke below, so every status change of this
			// run reaches it.
			cmd.enrollNotices(new SimpleCommandCallbacks() {

				@Override
				public void onStatusChanged(ProcedureStatus oldStatus,
						final ProcedureStatus newStatus,
						CentralizedCommand changedCommand) {
					if (newStatus == ProcedureStatus.FINISHED) {
						myProgressDialogHandler.dismiss();
                        String success = String.format(ResourcesUtils.access(myContext).getString(R.string.plan_add_successful), title);
						new AlertDialog.Builder(myContext)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											    // The button is hidden only after the user
											    // acknowledges success. On FAILED or ERROR it stays
											    // visible and successful never runs.
											    activate_btn.setVisibility(View.GONE);
												successful.run();
											}
										}).setTitle(R.string.purchase_confirmation)
								.setMessage(success).create()
								.show();

					}

					if (newStatus == ProcedureStatus.FAILED
							|| newStatus == ProcedureStatus.ERROR) {
						myProgressDialogHandler.dismiss(true);
					}
				}
			});
			ProgressDialog addVasProgress = new ProgressDialog(myContext);
			addVasProgress.setIndeterminate(true);
			addVasProgress.setCancelable(false);
			addVasProgress.setTitle(R.string.adding_service);
			addVasProgress.setMessage(ResourcesUtils.access(myContext)
					.getString(R.string.subscribing) + "\n" + title);
			myProgressDialogHandler.setProgressDialog(addVasProgress);
			myProgressDialogHandler.setCancel(null);
			myProgressDialogHandler.show();
			cmd.userInvoke();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public	void invoke(final Runnable successful) {
		// Any progress dialog the handler still holds is dismissed before the confirmation is
		// shown.
		myProgressDialogHandler.dismiss();
		final ResourcesUtils rsU = ResourcesUtils.access(myContext);

		// The field is set from show(), which returns before any button can be pressed, so the
		// listeners below can refer to it.
		myPurchaseDialog= new AlertDialog.Builder(myContext)
				.setTitle(R.string.confirm_purchase)
				.setMessage(
						rsU.getString(R.string.confirm_purchase_message, title,
								myPrice))
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						myPurchaseDialog.dismiss();
					}
				})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							InvokeProtocol(successful);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								myPurchaseDialog.dismiss();
							}
						})
				.show();
	}



}
