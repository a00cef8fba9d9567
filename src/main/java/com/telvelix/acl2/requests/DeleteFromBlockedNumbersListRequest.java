/*
 * Authorized request that removes numbers from the call-blocked list and returns a
 * BlockedNumberResponse. The numbers travel as one string that is passed unchanged to the service
 * after the auth header. Equality, hashing and toString use only that string.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class DeleteFromBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {

  public final String phoneNumbersToRemove;

  public DeleteFromBlockedNumbersListRequest(Context context, String phoneNumbersToRemove) {
    super(BlockedNumberResponse.class);
    this.phoneNumbersToRemove = phoneNumbersToRemove;
  }

  public String getPhoneNumbersToRemove() {
    return phoneNumbersToRemove;
  }

  @Override
  public Call<BlockedNumberResponse> loadData(String authHeader) {
    // The auth header comes first in this call, unlike the plan and voicemail requests, which pass
    // it last.
    return getService().deleteFromCallBlockedList(authHeader, phoneNumbersToRemove);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeleteFromBlockedNumbersListRequest request = (DeleteFromBlockedNumbersListRequest) o;
    // Equality is exact string equality, so the same numbers in a different order or with
    // different spacing make different requests.
    return Objects.equal(phoneNumbersToRemove, request.phoneNumbersToRemove);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(phoneNumbersToRemove);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("phoneNumbersToRemove", phoneNumbersToRemove)
            .toString();
  }

}
