/*
 * Headless fragment that reacts to "ACCOUNT_INFO" updates by deciding whether child protection is
 * in effect and by setting the app-wide default currency from the account country. onCreateView
 * returns no view; it gets the ResourcesUtils and DataExchangeCenter handles and then enrolls the
 * callback. onDestroyView unenrolls it. handleAccountInfo uses both handles, so updates are
 * handled only between those two calls.
 */
package com.telvelix.phone.apilib.ui.fragments.required;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvelix.acl2.model.Entitlement;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;

import java.util.List;

import org.json.JSONException;

public class HandleMiscHeadlessFragment extends Fragment
{
    public DataExchangeCenter myAccess;
    public ResourcesUtils myResourceUtils = null;
    public DataExchangerCallback myAccountInfoCallback;
    public boolean myHasChildProtection;

    private void enrollCallbacks()
    {
        DataExchanger dataExchanger = myAccess.getOrCreate("ACCOUNT_INFO");
        // Passing the current field lets enrollIfNotFound skip a second registration when a
        // callback is already enrolled, and the result is kept for onDestroyView.
        myAccountInfoCallback = dataExchanger.enrollIfNotFound(myAccountInfoCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified update) {
                handleAccountInfo(update.getNew());
            }
        });
    }

    private void handleAccountInfo(Data data)
    {
        try
        {
            List<String> entitlements = data.getTypedArray(String.class, "ENTITLEMENTS");
            // The list holds strings, so the entitlement is matched by its enum name.
            myHasChildProtection = entitlements.contains(Entitlement.CHILD_SERVICES.name());

            // With the entitlement, the "VPN_STATEie" exchanger can still turn the flag off: if it
            // holds valid data, the flag stays true only when that state is 2, and for example 1
            // gives false. If it is not valid, the entitlement alone decides.
            if(myHasChildProtection)
            {
                DataExchanger vpnState = myAccess.getOrCreate("VPN_STATEie");

                if(vpnState.isValid()) {
                    myHasChildProtection = (vpnState.get().getJson().getInt("VPN_STATEie") == 2);
                }
            }

            // A JSONException here, or in the VPN read above, skips the remaining steps, so a
            // missing "M_COUNTRY" leaves the default currency code unchanged.
            String country = data.getJson().getString("M_COUNTRY");
            String currencyCode = myResourceUtils.getCurrencyCode(country);
            HumanReadableUtil.setDefaultCurrencyCode(currencyCode);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myResourceUtils = ResourcesUtils.access(getContext());
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
        enrollCallbacks();
        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unenrolls the callback so later account updates no longer reach this fragment; the field
        // is cleared so the next onCreateView enrolls anew.
        myAccess.getOrCreate("ACCOUNT_INFO").dismissOnChange(myAccountInfoCallback);
        myAccountInfoCallback = null;
    }
}
