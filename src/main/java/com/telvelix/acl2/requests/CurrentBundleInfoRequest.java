/*
 * Authorized request for the account's current bundle plan as a single BundlePlanInfo; it needs no
 * input beyond the auth header given to loadData.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class CurrentBundleInfoRequest extends AuthorizedRequest<BundlePlanInfo> {

  public CurrentBundleInfoRequest() {
    super(BundlePlanInfo.class);
  }


  @Override
  public Call<BundlePlanInfo> loadData(String authHeader) {
    return getService().getCurrentBundlePlan(authHeader);
  }
}
