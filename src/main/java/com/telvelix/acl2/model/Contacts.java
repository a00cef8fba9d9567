package com.telvelix.acl2.model;

import com.google.common.base.Objects;

import java.util.List;

/**
 * Phone numbers of the friends a viral invite goes to.
 */
public class Contacts {

    public List<String> phoneNumbers;

    public Contacts() {
    }

    public Contacts(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contacts)) return false;
        // Objects.equal treats two null lists as equal. List equality is order-sensitive, so the
        // same numbers in another order are not equal.
        return Objects.equal(phoneNumbers, ((Contacts) o).phoneNumbers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phoneNumbers);
    }
}
