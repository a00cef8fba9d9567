/*
 * Switches the user's plan after a confirmation dialog, using the SwitchPlan command from the
 * binder. invoke asks the user to confirm the title and price, and OK runs invokeProtocol.
 * invokeProtocol writes the plan id and access token into the Data JSON, passes the Data as
 * SWITCH_PLAN input, enrolls a status callback, starts the command, and then shows a
 * non-cancelable progress dialog through the shared handler. On FINISHED the progress closes and a
 * success dialog appears, whose OK hides the activate button and runs the caller's Runnable. On
 * FAILED or ERROR the progress closes with no dialog from this class.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Command.SwitchPlan;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.R;

/**
 * This class combines all parts necessary for plan switch by callback alert-dialog protocol
 * and accepts dynamic parameters.
 */
public class StandardPlanSwitchProtocol {

    private Data data;
    /**
     * Plan id, sent under the M_EXTERNAL_IDs key.
     */
    private String id;
    private String access_token;
    private final String title;
    private AndroidBindHelper myBinder;
    private ProgressDialogHandler myProgressDialogHandler;
    private Context myContext;
    private String myPrice;
    private AlertDialog myPurchaseDialog;
    /**
     * Hidden once the user acknowledges a successful switch.
     */
    private final Button activate_btn;

    public StandardPlanSwitchProtocol(Data data,
                                      ProgressDialogHandler progressDialogHandler,
                                      Context context,
                                      AndroidBindHelper androidBindHelper,
                                      String id,
                                      String access_token,
                                      String title,
                                      String price,
                                      Button activate_btn
    ) {
        this.data = data;
        this.id = id;
        this.access_token = access_token;
        this.title = title;
        this.activate_btn = activate_btn;
        this.myProgressDialogHandler = progressDialogHandler;
        this.myContext = context;
        this.myBinder = androidBindHelper;
        this.myPrice = price;
    }

    private void invokeProtocol(final Runnable successful) {
        try {
            data.getJson().put("M_EXTERNAL_IDs", id);
            data.getJson().put("ACCESS_TOKENs", access_token);

            myProgressDialogHandler.setCancel(null);


            SwitchPlan command = myBinder.accessCommand(SwitchPlan.class);
            command.genOrStoreInput("SWITCH_PLAN", data);
            // Enrolled before userInvoke so that status changes from this run reach the callback.
            command.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus prevStatus, ProcedureStatus newStatus, CentralizedCommand command) {
                    // Statuses other than FINISHED, FAILED and ERROR are ignored, leaving the
                    // progress dialog up.
                    if (newStatus == ProcedureStatus.FINISHED) {
                        myProgressDialogHandler.dismiss();
                        String onSuccessFullMessage = String.format(ResourcesUtils.access(myContext).getString(R.string.plan_add_successful), title);
                        new AlertDialog.Builder(myContext).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activate_btn.setVisibility(View.GONE);
                                        // Runs after the button is hidden, and only when the user
                                        // presses OK on the success dialog.
                                        successful.run();
                                    }
                                })
                                .setTitle(R.string.purchase_confirmation)
                                .setMessage(
                                        onSuccessFullMessage
                                )
                                .create()
                                .show();
                    }
                    if (newStatus == ProcedureStatus.FAILED || newStatus == ProcedureStatus.ERROR) {
                        // The boolean dismiss overload is used only on failure; no failure dialog
                        // is built in this class.
                        myProgressDialogHandler.dismiss(true);
                    }

                }
            });




            ProgressDialog progressDialog = new ProgressDialog(myContext);
            progressDialog.setTitle(R.string.switching_plan_for_prompt);
            // Made non-cancelable, so the back key cannot close it while the switch runs.
            progressDialog.setCancelable(false);
            myProgressDialogHandler.setCancel(null);
            progressDialog.setMessage(ResourcesUtils.access(myContext).getString(R.string.switching_plan) + "\n" + title);
            myProgressDialogHandler.setProgressDialog(progressDialog);
            // The command is started before the handler shows the progress dialog.
            command.userInvoke();
            myProgressDialogHandler.show();
        } catch (Exception E) {
            // Exceptions from building or starting the command are printed and not rethrown, so
            // invoke's caller sees nothing but the log.
            E.printStackTrace();
        }

    }


    public void invoke(final Runnable successful) {
        // Dismisses whatever progress dialog the shared handler still holds before the
        // confirmation appears.
        myProgressDialogHandler.dismiss();
        // Create a new AlertDialog:
        ResourcesUtils message = ResourcesUtils.access(myContext);
        // The message is confirm_purchase_message formatted with title then price. Cancelling by
        // back, outside tap or the Cancel button just dismisses, and only OK reaches
        // invokeProtocol.
        myPurchaseDialog = new AlertDialog.Builder(myContext).setTitle(R.string.confirm_purchase)
                .setMessage(message.getString(R.string.confirm_purchase_message, title, myPrice)).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        myPurchaseDialog.dismiss();
                    }
                })
                        // add default buttons:
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invokeProtocol(successful);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myPurchaseDialog.dismiss();
                    }
                }).show(); // create and show
    }
}
