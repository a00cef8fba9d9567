/*
 * Lets the user pick a phone number from a list the server returns, then passes it to
 * OrderPhoneNumberCompleteActivity. For US users the area-code entry appears first: the fetch
 * button is enabled only at exactly three characters, and the input is checked to be digits only.
 * The "do not care" layout asks for confirmation and then fetches with a null area code. Other
 * countries fetch at once with a null area code. Each fetched number becomes a radio button, and
 * ordering requires a checked one.
 */
package com.telvelix.phone.ui.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.requests.GetPhoneNumbersRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneNumberSelectionActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher {

    public LinearLayout selectAreaCodeLayout;
    public LinearLayout selectNumberLayout;

    public EditText areaCodeEditText;
    public Button getNumbersButton;

    public RadioGroup numbersRadioGroup;
    public Button orderNumberButton;

    public ProgressDialog progressDialog;

    /**
     * Static count of numbers asked for in every fetch, shared by all instances.
     */
    public static int numToFetch = 5;

    /**
     * Set to true on the area-code path and false on the "do not care" path.
     */
    public boolean isAreaCodeSelected = false;
    /**
     * Holds the checked button's displayed text, which may be formatted.
     */
    public String selectedNumber = "";

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen; it only shows a dialog that the
        // user must acknowledge.
        MyUtils.showNonCancellableOKDialog(this, getResources().getString(R.string.process_not_complete_dialog_title), getResources().getString(R.string.back_button_not_allowed));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.get_numbers_button) {

            // Only the digits check runs here; the three-character rule is enforced by the
            // button's enabled state.
            if (isDataValid()) {
                isAreaCodeSelected = true;
                getPhoneNumbers(areaCodeEditText.getText().toString());
            }
        } else if (view.getId() == R.id.doNotCare_layout) {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.login_areacode_confirmation);

            dialog.setTitle(R.string.select_random_area_code_question);

            Button confirmButton = (Button) dialog.findViewById(R.id.lac_button2);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isAreaCodeSelected = false;

                    // A null area code asks the server for numbers without an area-code filter.
                    getPhoneNumbers(null);

                }
            });

            Button cancelButton = (Button) dialog.findViewById(R.id.lac_button1);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else if (view.getId() == R.id.order_number_btn) {
            // RadioGroup returns -1 when no button is checked.
            int checkedId = numbersRadioGroup.getCheckedRadioButtonId();
            if(checkedId == -1) {
                Toast.makeText(this, getString(R.string.please_select_a_number), Toast.LENGTH_SHORT).show();
            } else {
                // The radio buttons are added without ids, so the group gives each one a generated
                // id. That id is what getCheckedRadioButtonId returns and what findViewById looks
                // up here.
                selectedNumber = ((RadioButton)findViewById(checkedId)).getText().toString();

                Intent completedIntent = new Intent(PhoneNumberSelectionActivity.this, OrderPhoneNumberCompleteActivity.class);
                // The number is passed without formatting; the next screen reformats it for
                // display and sends it to the order request.
                completedIntent.putExtra("phoneNumber", PhoneNumberFormatter.removeAllFormatting(selectedNumber));
                startActivity(completedIntent);
                // finish removes this screen, so the flow cannot come back to the selection list.
                finish();
            }
        }
    }

    /**
     * Checks every character against the range '0' to '9', without stopping early. For example,
     * "212" gives true, "21a" gives false, and an empty string gives true.
     */
    private boolean containsOnlyNumbers(String text) {
        boolean res = true;
        for(int i = 0; i < text.length(); i++)
            if(text.charAt(i) < '0' || text.charAt(i) > '9')
                res = false;
        return res;
    }

    private boolean isDataValid(){
        boolean result = true;
        // The earlier error is cleared first, so it stays on the field only if this check fails
        // again.
        areaCodeEditText.setError(null);
        if(!containsOnlyNumbers(areaCodeEditText.getText().toString())) {
            result = false;
            areaCodeEditText.setError(getResources().getString(R.string.invalid_area_code));
        }
        return result;
    }

    /**
     * Only an exact length counts: "212" enables the button, while "21" and "2125" disable it.
     */
    private void enableIfAreaCodeLengthIsThree() {
        String areaCode = areaCodeEditText.getText().toString();
        if(areaCode.length() != 3) {
            getNumbersButton.setEnabled(false);
        } else {
            getNumbersButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_select_number);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        progressDialog = new ProgressDialog(this);

        selectAreaCodeLayout = (LinearLayout) findViewById(R.id.area_code_select_layout);
        selectNumberLayout = (LinearLayout) findViewById(R.id.select_number_layout);

        getNumbersButton = (Button)findViewById(R.id.get_numbers_button);
        getNumbersButton.setOnClickListener(this);
        // Starts disabled because the area-code field starts empty.
        getNumbersButton.setEnabled(false);

        areaCodeEditText = (EditText) findViewById(R.id.areaCode);
        areaCodeEditText.addTextChangedListener(this);

        LinearLayout doNotCareButton = (LinearLayout)findViewById(R.id.doNotCare_layout);
        doNotCareButton.setOnClickListener(this);

        numbersRadioGroup = (RadioGroup)findViewById(R.id.phone_number_radio_group);

        orderNumberButton = (Button)findViewById(R.id.order_number_btn);
        orderNumberButton.setOnClickListener(this);

        // Only US users see the area-code step; for every other country the list is requested at
        // once.
        if(CallsUtils.getCountry() == Country.US) {
            selectAreaCodeLayout.setVisibility(View.VISIBLE);
            selectNumberLayout.setVisibility(View.GONE);
        } else {
            selectAreaCodeLayout.setVisibility(View.GONE);
            selectNumberLayout.setVisibility(View.VISIBLE);
            getPhoneNumbers(null);
        }
    }

    private void getPhoneNumbers(final String areaCode) {
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        TelveLix telveLix = TelveLixApiService.instance.getService();
        // The request object holds the count and area code, which are read back through its
        // getters to build the call.
        GetPhoneNumbersRequest request = new GetPhoneNumbersRequest(numToFetch,areaCode);
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(PhoneNumberSelectionActivity.this);

        Call<List<String>> call = telveLix.getPhoneNumbers(request.getNumToFetch(), request.getArea_code(), storage.getAccessToken());

        call.enqueue(new BaseRequestListener<List<String>>(this) {
            @Override
            public void onTelveLixException(Call<List<String>> call, Response<List<String>> response) {
                Context appContext = FpopApp.getAppContext();
                Intent caller = new Intent(PhoneNumberSelectionActivity.this, DataCounter.class);
                String jobTag = "PhoneNumberSelectionActivity_GetPhoneNumbersRequest_failure";
                DataCounter.enqueueWork(appContext, caller, jobTag);
                final TelveLixException error = ErrorUtils.parseError(response);

                Log.i("-- getError=" + error.getMessage());
                Log.i("-- getLocalizedMessage=" + error.getLocalizedMessage());
                Log.i("-- getMessage=" + error.getMessage());
                Log.i("-- getDescription=" + error.getDescription());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only the NOT_AVAILABLE message with this exact description text gets the
                // area-code dialog. Every other error shows the server's message and description.
                if (error.getMessage().equals("NOT_AVAILABLE") && error.getDescription().contains("There are no phone numbers available at the requested area code")) {
                    MyUtils.showOKDialog(PhoneNumberSelectionActivity.this, getString(R.string.area_code_unavailable),
                            String.format(getString(R.string.no_numbers_available_for_areacode), areaCode));
                } else {

                    MyUtils.showOKDialog(PhoneNumberSelectionActivity.this, error.getMessage(), error.getDescription());
                }
            }

            @Override
            public void onSuccess(Call<List<String>> call, Response<List<String>> response) {

                Context appContext = FpopApp.getAppContext();
                Intent caller = new Intent(PhoneNumberSelectionActivity.this, DataCounter.class);
                String jobTag = "PhoneNumberSelectionActivity_GetPhoneNumbersRequest_success";
                DataCounter.enqueueWork(appContext, caller, jobTag);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An empty list shows the no-numbers dialog instead of repeating the request.
                if(response.body().isEmpty()) {
                    MyUtils.showOKDialog(PhoneNumberSelectionActivity.this, getString(R.string.area_code_unavailable),
                            String.format(getString(R.string.no_numbers_available_for_areacode), areaCode));
                } else {

                    // Switches from the area-code step to the list, which matters on the US path.
                    selectAreaCodeLayout.setVisibility(View.GONE);
                    selectNumberLayout.setVisibility(View.VISIBLE);

                    // Each button first gets the raw number, so it has a label even if formatting
                    // throws. It then tries formatting with the CallsUtils country, then with the
                    // device locale's country. If both fail, it keeps the raw text.
                    for(int i = 0; i < response.body().size(); i++) {
                        RadioButton btn = new RadioButton(PhoneNumberSelectionActivity.this);
                        String formattedPhoneNumber = response.body().get(i);
                        btn.setText(formattedPhoneNumber);
                        try{
                            formattedPhoneNumber = PhoneNumberFormatter.formatForUI(response.body().get(i), CallsUtils.getCountry());
                            btn.setText(formattedPhoneNumber);
                        }catch(Exception e){
                            e.printStackTrace();
                            try{
                                //Try to use the locale country
                                formattedPhoneNumber = PhoneNumberFormatter.formatForUI(response.body().get(i), Country.getCountryFromEnumName(PhoneNumberSelectionActivity.this.getResources().getConfiguration().locale.getCountry()));
                                btn.setText(formattedPhoneNumber);
                            }catch(Exception ecatch){
                                e.printStackTrace();
                                btn.setText(response.body().get(i));
                            }
                        }
                        // Buttons are appended to the group and nothing here clears it, so a later
                        // successful fetch adds to the buttons already shown.
                        numbersRadioGroup.addView(btn);
                    }
                }
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the fetch button follows the current length as the user types or
        // deletes.
        enableIfAreaCodeLengthIsThree();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
