/*
 * Activates a value-added service after the user confirms a purchase. invoke shows the title and
 * price for confirmation, and OK calls InvokeProtocol. InvokeProtocol stores the SKU and access
 * token in the Data JSON and gives the Data to the SubscribeVas command under
 * SUBSCRIBED_VAS_PARAMS. It then enrolls a status callback, shows an indeterminate, non-cancelable
 * progress dialog through the shared handler, and starts the command. FINISHED replaces the
 * progress with a success dialog whose OK hides the purchase button and runs the caller's
 * Runnable; FAILED or ERROR only closes the progress.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Command.SubscribeVas;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.R;

/**
 * This class combines all parts necessary for VAS by callback alert-dialog protocol
 * and accepts dynamic parameters.
 */
public class StandardServiceActivationProtocol {

    private Data data;
    /**
     * Identifies the service; written under the SKUs key.
     */
    private String sku;
    private String access_token;
    private final String title;
    private AndroidBindHelper myBinder;
    private ProgressDialogHandler myProgressDialogHandler;
    private Context myContext;
    private String myTitle;
    private String myPrice;
    private AlertDialog myPurchaseDialog;
    /**
     * Receives the constructor's purchase_btn argument and is hidden after the user acknowledges
     * success.
     */
    private final Button activate_btn;

    public StandardServiceActivationProtocol(Data data,
                                             ProgressDialogHandler progressDialogHandler,
                                             Context context,
                                             AndroidBindHelper androidBindHelper,
                                             String sku,
                                             String access_token,
                                             String title,
                                             String price,
                                             Button purchase_btn
    ) {
        this.data = data;
        this.sku = sku;
        this.access_token = access_token;
        this.title = title;
        this.activate_btn = purchase_btn;
        this.myProgressDialogHandler = progressDialogHandler;
        this.myContext = context;
        this.myBinder = androidBindHelper;
        this.myPrice = price;

    }
    private void InvokeProtocol(final Runnable successful) {


        try {
            // Both values are written into the Data before it is passed to the command as input.
            data.getJson().put("SKUs", sku);
            data.getJson().put("ACCESS_TOKENs", access_token);
            SubscribeVas command = myBinder.accessCommand(SubscribeVas.class);
            command.genOrStoreInput("SUBSCRIBED_VAS_PARAMS", data);
            // The callback is enrolled before userInvoke, so status changes from this run reach
            // it.
            command.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus prevStatus, ProcedureStatus newStatus, CentralizedCommand command) {

                    // Only FINISHED, FAILED and ERROR are acted on; other statuses keep the
                    // progress dialog visible.
                    if (newStatus == ProcedureStatus.FINISHED) {
                        myProgressDialogHandler.dismiss();
                        // plan_add_successful is used as a format string with the title as its
                        // single argument.
                        String onSuccessfulMessage = String.format(ResourcesUtils.access
                                (myContext).getString(R.string.plan_add_successful), title);

                        new AlertDialog.Builder(myContext).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activate_btn.setVisibility(View.GONE);
                                        // The caller's Runnable runs only on this OK press, after
                                        // the button is gone.
                                        successful.run();
                                    }
                                })
                                .setTitle(R.string.purchase_confirmation)
                                .setMessage(
                                        onSuccessfulMessage
                                )
                                .create()
                                .show();
                    }
                    if (newStatus == ProcedureStatus.FAILED || newStatus == ProcedureStatus.ERROR) {
                        // Failure closes the progress with the boolean dismiss overload and shows
                        // nothing else here.
                        myProgressDialogHandler.dismiss(true);
                    }
                }
            });

            ProgressDialog progressDialog = new ProgressDialog(myContext);
            progressDialog.setIndeterminate(true);
            // Indeterminate and non-cancelable, so it stays up until a status callback dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.adding_service);
            progressDialog.setMessage(ResourcesUtils.access(myContext).getString(R.string.subscribing) + "\n" + title);
            myProgressDialogHandler.setProgressDialog(progressDialog);
            myProgressDialogHandler.setCancel(null);
            // The progress is shown before userInvoke, so it is already up when the command
            // starts.
            myProgressDialogHandler.show();
            command.userInvoke();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }


    public void invoke(final Runnable successful) {
        // Clears any progress dialog the shared handler still holds before the confirmation
        // appears.
        myProgressDialogHandler.dismiss();
        // Create a new AlertDialog:
        ResourcesUtils message = ResourcesUtils.access(myContext);
        // The message formats confirm_purchase_message with title then price. Back, outside tap
        // and Cancel only dismiss, and only OK reaches InvokeProtocol.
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
                        InvokeProtocol(successful);

                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myPurchaseDialog.dismiss();
                    }
                }).show(); // create and show
    }
}
