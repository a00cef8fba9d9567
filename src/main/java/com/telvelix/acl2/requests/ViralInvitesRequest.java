/*
 * Builds an authorized request that sends a Contacts object to sendViralInvites and expects a
 * PlainJsonStatus reply. The Contacts reference is the only state and decides equals, hashCode and
 * toString.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Contacts;
import com.telvelix.acl2.model.PlainJsonStatus;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class ViralInvitesRequest extends AuthorizedRequest<PlainJsonStatus> {

    public final Contacts contacts;

    /**
     * Contacts is stored as given, with no null check; equality and hashing then depend on
     * Contacts' own equals and hashCode.
     */
    public ViralInvitesRequest(Contacts contacts) {
        super(PlainJsonStatus.class);
        this.contacts = contacts;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ViralInvitesRequest.class != o.getClass()) return false;
        final ViralInvitesRequest that = (ViralInvitesRequest) o;
        return Objects.equal(this.contacts, that.contacts);
    }

    public Contacts getContacts() {
        return contacts;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contacts);
    }

    /**
     * The Contacts object goes to the service unchanged, together with the token.
     */
    @Override
    public Call<PlainJsonStatus> loadData(String idToken) {
        return getService().sendViralInvites(idToken, contacts);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("contacts", contacts).toString();
    }
}
