/*
 * Builds a request that adds an international voice plan, named by its SKU, to the account and
 * yields a Purchase. The authorized base class hands loadData an auth header, which is sent after
 * the SKU to the service call. Equality, hashing and toString use only the SKU, so two requests
 * for the same SKU compare equal.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class AddInternationalPlanRequest extends AuthorizedRequest<Purchase> {

  public final String voicePlanSku;

  public AddInternationalPlanRequest(String voicePlanSku) {
    super(Purchase.class);
    this.voicePlanSku = voicePlanSku;
  }

  @Override
  public Call<Purchase> loadData(String authHeader) {
    return getService().addInternationalPlan(voicePlanSku, authHeader);
  }

  public String getSku() {
    return voicePlanSku;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AddInternationalPlanRequest request = (AddInternationalPlanRequest) o;
    return Objects.equal(voicePlanSku, request.voicePlanSku);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(voicePlanSku);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("voicePlanSku", voicePlanSku).toString();
  }

}
