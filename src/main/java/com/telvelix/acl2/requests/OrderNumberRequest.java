/*
 * Orders a phone number through an authorized call, either in a given area code or anywhere. The
 * area code is kept as a String, with the sentinel ANY_AREA_CODE standing for no preference. That
 * string is what equals, hashCode, toString and loadData all use.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import retrofit2.Call;

public class OrderNumberRequest extends AuthorizedRequest<Phone> {

    public static final String ANY_AREA_CODE = "NA";

    public final String areaCode;

    public OrderNumberRequest() {
        super(Phone.class);
        this.areaCode = ANY_AREA_CODE;
    }

    /**
     * A numeric area code becomes its decimal string, so 212 becomes "212"; null is rejected.
     */
    public OrderNumberRequest(Integer areaCode) {
        super(Phone.class);
        Preconditions.checkNotNull(areaCode, "Area code can't be null");
        this.areaCode = String.valueOf(areaCode);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || OrderNumberRequest.class != object.getClass()) {
            return false;
        }
        OrderNumberRequest that = (OrderNumberRequest) object;
        return Objects.equal(this.areaCode, that.areaCode);
    }

    /**
     * Parses the stored string back to an Integer, or returns null when the sentinel is stored.
     */
    public Integer getAreaCode() {
        return hasAreaCode() ? Integer.valueOf(areaCode) : null;
    }

    public boolean hasAreaCode() {
        // Called on areaCode, which no constructor leaves null.
        return !areaCode.equals(ANY_AREA_CODE);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(areaCode);
    }

    @Override
    public Call<Phone> loadData(String sessionToken) {
        return getService().orderNumber(sessionToken, areaCode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("areaCode", areaCode)
                .toString();
    }

}
