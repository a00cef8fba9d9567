/*
 * Headless fragment that reacts to "ACCOUNT_INFO" updates. Each change recomputes a
 * child-protection flag from the account's entitlements and the "VPN_STATEie" exchanger, and sets
 * the app-wide default currency from the account's country. onCreateView gathers the resource
 * helper and exchange center and then enrolls the callback; onDestroyView dismisses it.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Required;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.acl.model.Entitlement;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

import org.json.JSONException;

public class HandleMiscHeadlessFragment extends Fragment
{
    private DataExchangeCenter myAccess;
    private DataExchangerCallback myAccountInfoCallback;
    /**
     * True only when the entitlements include CHILD_SERVICES and, if a valid "VPN_STATEie"
     * exchanger exists, its value also equals 2.
     */
    private boolean myHasChildProtection;
    private ResourcesUtils myResourceUtils = null;

    private void enrollCallbacks()
    {
        myAccountInfoCallback = myAccess.getOrCreate("ACCOUNT_INFO")
                .enrollIfNotFound(myAccountInfoCallback,new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified k)
            {
                 handleAccountInfo(   k.getNew()   );
            }
        });
    }

    /**
     * All steps share one try, so a JSONException skips everything after it. For example, a failed
     * getInt on the VPN value leaves the flag true from the entitlement check and the default
     * currency unchanged.
     */
    private void handleAccountInfo(Data data)
    {
        try
        {
            myHasChildProtection = data.getTypedArray(String.class, "ENTITLEMENTS").contains(Entitlement.CHILD_SERVICES.name());
            if (myHasChildProtection)
            {
                DataExchanger vpnAccess = myAccess.getOrCreate("VPN_STATEie");
                // An invalid VPN exchanger leaves the flag as the entitlement check set it. With
                // CHILD_SERVICES present and a valid VPN value of 1, the flag ends false.
                if (vpnAccess.isValid())
                    myHasChildProtection = vpnAccess.get().getJson().getInt("VPN_STATEie") == 2;
            }

            String counrty = data.getJson().getString("M_COUNTRY");
            HumanReadableUtil.setDefaultCurrencyCode(myResourceUtils.getCurrencyCode(counrty));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before enrollCallbacks because handleAccountInfo uses it to look up the currency
        // code.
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
