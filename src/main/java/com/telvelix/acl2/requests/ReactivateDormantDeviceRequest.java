/*
 * Authorized request that asks the service to reactivate a dormant device. It carries no data, so
 * loadData forwards only the auth token and expects an AccountDeviceActivationResponse.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.AccountDeviceActivationResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class ReactivateDormantDeviceRequest extends AuthorizedRequest<AccountDeviceActivationResponse> {

    public ReactivateDormantDeviceRequest() {
        super(AccountDeviceActivationResponse.class);
    }

    @Override
    public Call<AccountDeviceActivationResponse> loadData(String authToken) {
        return getService().reactivateDormantDevice(authToken);
    }
}
