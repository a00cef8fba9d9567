/*
 * Sends a LocationDto to the service in an authorized request. The DTO reference is stored as
 * given and compared and hashed through its own equals and hashCode. loadData passes it along with
 * the token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.LocationDto;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class SetLocationDtoRequest extends AuthorizedRequest<Void> {

    /**
     * Not final, so reassigning the field after the request is in a hash-based collection changes
     * its equality and hash code.
     */
    public LocationDto locationDto;

    public SetLocationDtoRequest(LocationDto locationDto) {
        super(Void.class);
        this.locationDto = locationDto;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SetLocationDtoRequest.class != obj.getClass()) {
            return false;
        }

        SetLocationDtoRequest other = (SetLocationDtoRequest) obj;
        return Objects.equal(locationDto, other.locationDto);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(locationDto);
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The service call is returned so the caller can execute it.
        return getService().locationDto(authToken, locationDto);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("locationDto", locationDto)
                .toString();
    }
}
