/*
 * Fetches AccountInfo through an authorized call keyed by a GUID string instead of device details.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class PhoneAccountInfoRequestV2 extends AuthorizedRequest<AccountInfo> {

    /**
     * Not final: the no-argument constructor leaves it null, and loadData sends whatever value it
     * holds at call time.
     */
    public String GUID;

    public PhoneAccountInfoRequestV2() {
        super(AccountInfo.class);
    }

    public PhoneAccountInfoRequestV2(Context context, String guid) {
        super(AccountInfo.class);
        GUID = guid;
    }

    public String getGUID() {
        return GUID;
    }

    @Override
    public Call<AccountInfo> loadData(String sessionToken) {
        return getService().getPhoneAccountInfoV2(false, 0, sessionToken, GUID);
    }

}
