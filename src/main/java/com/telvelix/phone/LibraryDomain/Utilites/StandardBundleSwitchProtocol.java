/*
 * Runs a paid bundle subscription through two dialogs and a progress indicator. invoke shows a
 * confirmation with the title and price, and only its OK button calls InvokeProtocol.
 * InvokeProtocol puts the SKU and access token into the Data JSON, hands that Data to the
 * SubscribeVas command from the binder, and starts it behind a non-cancelable progress dialog. A
 * status callback then closes the progress and shows a success dialog, whose OK hides the activate
 * button and runs the caller's Runnable, or just closes it on FAILED or ERROR. The shared
 * ProgressDialogHandler is dismissed at the start of invoke and reused for each run.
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

public class StandardBundleSwitchProtocol {

    /**
     * Request payload; InvokeProtocol adds the SKU and token to its JSON before passing it to the
     * command.
     */
    private Data data;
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
     * Hidden only when the user acknowledges the success dialog.
     */
    private final Button activate_btn;

    public StandardBundleSwitchProtocol(Data data,
                                      ProgressDialogHandler progressDialogHandler,
                                      Context context,
                                      AndroidBindHelper androidBindHelper,
                                      String sku,
                                      String access_token,
                                      String title,
                                      String price,
                                      Button activate_btn
    ) {
        this.data = data;
        this.sku = sku;
        this.access_token = access_token;
        this.title = title;
        this.activate_btn = activate_btn;
        this.myProgressDialogHandler = progressDialogHandler;
        this.myContext = context;
        this.myBinder = androidBindHelper;
        this.myPrice = price;

    }
    private void InvokeProtocol(final Runnable successful) {


        try {
            data.getJson().put("SKUs", sku);
            data.getJson().put("ACCESS_TOKENs", access_token);
            SubscribeVas command = myBinder.accessCommand(SubscribeVas.class);
            command.genOrStoreInput("SUBSCRIBED_VAS_PARAMS", data);

            // Callbacks are enrolled here, before userInvoke at the end of the block, so status
            // changes from this run reach them.
            command.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus prevStatus, ProcedureStatus newStatus, CentralizedCommand command) {

                    // Only FINISHED, FAILED and ERROR are handled; any other status leaves the
                    // progress dialog showing.
                    if (newStatus == ProcedureStatus.FINISHED) {

                        myProgressDialogHandler.dismiss();
                        String onSuccessfulMessage = String.format(ResourcesUtils.access
                                (myContext).getString(R.string.plan_add_successful), title);

                        new AlertDialog.Builder(myContext).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activate_btn.setVisibility(View.GONE);
                                        // The caller's Runnable runs only after this OK press, not
                                        // at FINISHED itself, and only after the button is hidden.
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
                        // The failure path uses the boolean dismiss overload and builds no dialog
                        // of its own here.
                        myProgressDialogHandler.dismiss(true);
                    }

                }
            });

            ProgressDialog progressDialog = new ProgressDialog(myContext);
            progressDialog.setIndeterminate(true);
            // Not cancelable, and the handler's cancel action is set to null, so the user cannot
            // close the wait while the command runs.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.adding_service);
            progressDialog.setMessage(ResourcesUtils.access(myContext).getString(R.string.subscribing) + "\n" + title);
            myProgressDialogHandler.setProgressDialog(progressDialog);
            myProgressDialogHandler.setCancel(null);
            myProgressDialogHandler.show();
            command.userInvoke();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }


    public void invoke(final Runnable successful) {
        // Clears any progress dialog left in the shared handler before asking for confirmation.
        myProgressDialogHandler.dismiss();
        // Create a new AlertDialog:
        ResourcesUtils message = ResourcesUtils.access(myContext);
        // confirm_purchase_message is formatted with the title and price, in that order. Back,
        // outside tap and Cancel only dismiss, and only OK starts InvokeProtocol.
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
