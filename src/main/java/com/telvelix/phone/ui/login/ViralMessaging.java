package com.telvelix.phone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

/**
 * "Share my number": opens the share sheet with a text that gives the account's phone number, then
 * closes. Started from the drawer and after a sign-up.
 */
public class ViralMessaging extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        String number = accountInfo != null ? accountInfo.getPhoneNumber() : null;
        if (TextUtils.isEmpty(number)) {
            Log.e("Share my number: no phone number on the account");
            finish();
            return;
        }
        startActivity(Intent.createChooser(buildShareIntent(PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry())),
                getString(R.string.share_my_number)));
        finish();
    }

    public Intent buildShareIntent(String number) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_my_number));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_my_number_text, number));
        return share;
    }
}
