package com.telvelix.acl.requests;

import com.telvelix.acl.model.Phone;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Request for a phone number to be provisioned for an account.
 */
public class OrderNumberRequest extends AuthorizedRequest<Phone> {

    /**
     * Sentinel string meaning no area-code preference. Real area codes are stored as their decimal
     * text, so they never equal it.
     */
    private static final String ANY_AREA_CODE = "NA";
    private final String areaCode;

    /**
     * Without an area code, the sentinel is what gets sent to the service.
     */
    public OrderNumberRequest() {
        super(Phone.class);
        this.areaCode = ANY_AREA_CODE;
    }

    /**
     * @param areaCode desired area code for the phone number to get assigned to
     */
    public OrderNumberRequest(Integer areaCode) {
        super(Phone.class);
        // A null code is rejected here. A null would otherwise become the string "null" through
        // String.valueOf.
        Preconditions.checkNotNull(areaCode, "Area code can't be null");
        // Stored as text, for example 415 becomes "415", so that it shares a field with the
        // sentinel.
        this.areaCode = String.valueOf(areaCode);
    }

    @Override
    public Phone loadData(String token) {
        return getService().orderNumber(token, areaCode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("areaCode", areaCode)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderNumberRequest that = (OrderNumberRequest) o;
        return Objects.equal(this.areaCode, that.areaCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(areaCode);
    }

    /**
     * @return the area code filter for the phone number to be provisioned; null if not filtered
     */
    public Integer getAreaCode() {
        // Parses the stored text back, for example "415" becomes 415. It returns null for the
        // sentinel, which would not parse.
        return !hasAreaCode() ? null : Integer.valueOf(areaCode);
    }

    /**
     * @return whether or not the order number request was initialized with a specific area code
     */
    public boolean hasAreaCode() {
        return !areaCode.equals(ANY_AREA_CODE);
    }
}
