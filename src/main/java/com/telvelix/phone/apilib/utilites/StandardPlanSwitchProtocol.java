/*
 * Switches the subscriber's plan after a confirmation dialog that shows the title and price. On
 * OK, the plan id and access token are written into the shared Data, which becomes the SWITCH_PLAN
 * input of a SwitchPlan command obtained from the binder. A status listener is registered, the
 * command is started, and only then is the non-cancelable progress dialog shown through the
 * handler. FINISHED dismisses the progress and shows a success dialog whose OK hides the activate
 * button and runs the caller's Runnable; FAILED or ERROR call dismiss(true).
 */
package com.telvelix.phone.apilib.utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.telvelix.phone.R;
import com.telvelix.phone.apilib.command.SwitchPlan;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.des.Data;

public class StandardPlanSwitchProtocol {

	public Context myContext;
	public ProgressDialogHandler myProgressDialogHandler;
	public Data data;
	public String id;
	public String access_token;
	public final String title;
	public final Button activate_btn;
	public String myPrice;
	public AndroidBindHelper  myBinder;
	public AlertDialog myPurchaseDialog;

	public StandardPlanSwitchProtocol(Data data, ProgressDialogHandler handler,Context context
			, AndroidBindHelper binder, String id, String access_token
			,  String title,  String myPrice,final Button activate_btn)
	{
		this.data = data;
		this.id = id;
		this.access_token = access_token;
		this.title= title;
		this.activate_btn = activate_btn;
		this.myProgressDialogHandler = handler;
		this.myContext = context;
		this.myBinder = binder;
		this.myPrice = myPrice;
	}


	private void invokeProtocol(final Runnable successful) {
		try {


			// id is stored under M_EXTERNAL_IDs, next to the token under ACCESS_TOKENs, in the
			// Data that becomes the command input.
			data.getJson().put("M_EXTERNAL_IDs", id);
			data.getJson().put("ACCESS_TOKENs", access_token);
			myProgressDialogHandler.setCancel(null);
			final BaseCentralizedCommand cmd = myBinder
					.accessCommand(SwitchPlan.class);
			cmd.genOrStoreInput("SWITCH_PLAN", data);
			cmd.enrollNotices(new SimpleCommandCallbacks() {

				@Override
				public void onStatusChanged(ProcedureStatus oldStatus,
						final ProcedureStatus newStatus,
						CentralizedCommand changedCommand) {
					// Success reuses the plan_add_successful text, formatted with title as its
					// only argument.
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
											    activate_btn.setVisibility(View.GONE);
												// successful runs on the success dialog's OK press,
												// after the activate button has been hidden.
												successful.run();
											}
										}).setTitle(R.string.purchase_confirmation)
								.setMessage(success).create()
								.show();

					}

					if (newStatus == ProcedureStatus.FAILED
							|| newStatus == ProcedureStatus.ERROR) {
						// No dialog from this class reports the failure; the handler is only told
						// through dismiss(true).
						myProgressDialogHandler.dismiss(true);
					}
				}
			});
			ProgressDialog switchingPlanProgress = new ProgressDialog(myContext);
			switchingPlanProgress.setTitle(R.string.switching_plan_for_prompt);
			switchingPlanProgress.setCancelable(false);
			myProgressDialogHandler.setCancel(null);
			switchingPlanProgress.setMessage(ResourcesUtils.access(myContext)
					.getString(R.string.switching_plan) + "\n" + title);
			myProgressDialogHandler.setProgressDialog(switchingPlanProgress);
			// The command starts before show() is called on the handler.
			cmd.userInvoke();
			myProgressDialogHandler.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void invoke(final Runnable successful){
		// Dismisses any progress still held by the handler, then asks the user to confirm. Only
		// the OK button leads to invokeProtocol; Cancel, Back or a tap outside just close the
		// dialog.
		myProgressDialogHandler.dismiss();
		final ResourcesUtils rsU = ResourcesUtils.access(myContext);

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
								invokeProtocol(successful);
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
