/*
 * Authorized request that starts reactivation of a dormant device and returns an
 * AccountDeviceActivationResponse; only the token is sent, so every instance carries the same
 * data.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.AccountDeviceActivationResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

/**
 * Request to reactivate a dormant device.
 */
public class ReactivateDormantDeviceRequest extends AuthorizedRequest<AccountDeviceActivationResponse> {

    public ReactivateDormantDeviceRequest() {
        super(AccountDeviceActivationResponse.class);
    }

    @Override
    public AccountDeviceActivationResponse loadData(String tokenId) {
        return getService().reactivateDormantDevice(tokenId);
    }
}
