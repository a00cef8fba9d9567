/*
 * Builds an authorized request that uploads a custom voicemail greeting string and expects no
 * response body, hence Void. The text is checked at construction and then wrapped as a
 * multipart/form-data body each time loadData runs.
 */
package com.telvelix.acl2.requests;

import android.text.TextUtils;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class StoreCustomVoiceMailGreeting extends AuthorizedRequest<Void> {

    public final String vmgreeting;

    public StoreCustomVoiceMailGreeting(String vmGreeting) {
        super(Void.class);
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one throws
        // IllegalArgumentException and no instance ever holds an empty greeting.
        Preconditions.checkArgument(!TextUtils.isEmpty(vmGreeting), "vmgreeting cannot be empty");
        this.vmgreeting = vmGreeting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StoreCustomVoiceMailGreeting.class != o.getClass()) return false;
        final StoreCustomVoiceMailGreeting that = (StoreCustomVoiceMailGreeting) o;
        return Objects.equal(this.vmgreeting, that.vmgreeting);
    }

    /**
     * Creates a new RequestBody on every call instead of keeping one, so each loadData call gets
     * its own body.
     */
    public RequestBody getVmgreeting() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), vmgreeting);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(vmgreeting);
    }

    @Override
    public Call<Void> loadData(String idToken) {
        return getService().storeCustomVmGreeting(idToken, getVmgreeting());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("vmgreeting", vmgreeting).toString();
    }
}
