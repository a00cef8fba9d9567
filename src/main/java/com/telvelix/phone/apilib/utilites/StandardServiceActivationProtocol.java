/*
 * Activates a paid service in two steps. A confirmation dialog shows the title and price, and its
 * OK button puts the SKU and access token into the shared Data, stores it as the SubscribeVas
 * command's input, shows a non-cancelable progress dialog through the handler and then starts the
 * command. A listener registered beforehand turns FINISHED into a success dialog whose OK hides
 * the activate button and runs the caller's Runnable, while FAILED or ERROR only call
 * dismiss(true) on the handler. Callers use invoke; InvokeProtocol is reached only from the
 * confirmation's OK button.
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

public class StandardServiceActivationProtocol {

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

    public StandardServiceActivationProtocol(Data data, ProgressDialogHandler handler,Context context
            , AndroidBindHelper binder
            , String sku, String access_token
            ,  String title,    String myPrice,final Button activate_btn)
    {
        // Only stores the arguments; nothing is sent until invoke is called and the user confirms.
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


            // The keys SKUs and ACCESS_TOKENs are written into the JSON of the Data passed to the
            // constructor, so repeated runs on one instance put the same values again.
            data.getJson().put("SKUs", sku);
            data.getJson().put("ACCESS_TOKENs", access_token);
            final BaseCentralizedCommand cmd = myBinder
                    .accessCommand(SubscribeVas.class);
            // The filled Data is registered under SUBSCRIBED_VAS_PARAMS, the input name this
            // SubscribeVas command is given here.
            cmd.genOrStoreInput("SUBSCRIBED_VAS_PARAMS", data);
            // The listener is registered before userInvoke at the end, so it sees each status
            // change of this run.
            cmd.enrollNotices(new SimpleCommandCallbacks() {

                @Override
                public void onStatusChanged(ProcedureStatus oldStatus,
                                            final ProcedureStatus newStatus,
                                            CentralizedCommand changedCommand) {
                    if (newStatus == ProcedureStatus.FINISHED) {
                        myProgressDialogHandler.dismiss();
                        // The success text is plan_add_successful, formatted with title as its
                        // only argument.
                        String success = String.format(ResourcesUtils.access(myContext).getString(R.string.plan_add_successful), title);
                        new AlertDialog.Builder(myContext)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The activate button is hidden, and the caller's
                                                // Runnable run, only when the user presses OK on the
                                                // success dialog.
                                                activate_btn.setVisibility(View.GONE);
                                                successful.run();
                                            }
                                        }).setTitle(R.string.purchase_confirmation)
                                .setMessage(success).create()
                                .show();

                    }

                    // Failure leaves the button visible, never runs successful, and only calls
                    // dismiss(true) on the handler.
                    if (newStatus == ProcedureStatus.FAILED
                            || newStatus == ProcedureStatus.ERROR) {
                        myProgressDialogHandler.dismiss(true);
                    }
                }
            });
            ProgressDialog addVasProgress = new ProgressDialog(myContext);
            addVasProgress.setIndeterminate(true);
            // The user cannot cancel the progress dialog, and the handler's cancel action is set
            // to null below.
            addVasProgress.setCancelable(false);
            addVasProgress.setTitle(R.string.adding_service);
            addVasProgress.setMessage(ResourcesUtils.access(myContext)
                    .getString(R.string.subscribing) + "\n" + title);
            myProgressDialogHandler.setProgressDialog(addVasProgress);
            myProgressDialogHandler.setCancel(null);
            myProgressDialogHandler.show();
            cmd.userInvoke();
        } catch (Exception e) {
            // Any exception above is only printed; successful does not run and no error is shown
            // to the user.
            e.printStackTrace();
        }

    }


    public	void invoke(final Runnable successful) {
        myProgressDialogHandler.dismiss();
        final ResourcesUtils rsU = ResourcesUtils.access(myContext);

        // The field is assigned from show(), which returns before any button press, so the
        // listeners below can use it.
        myPurchaseDialog= new AlertDialog.Builder(myContext)
                .setTitle(R.string.confirm_purchase)
                .setMessage(
                        rsU.getString(R.string.confirm_purchase_message, title,
                                myPrice))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // setCancelable(true) lets Back or a touch outside cancel the dialog,
                        // which lands here.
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
