package com.telvelix.acl2.model;

/**
 * State of a service order placed with /service/add/{sku}.
 */
public class ServiceOrderStatus {

    /**
     * Filled from the answer of AddServiceRequestStatus; null until parsed.
     */
    public ServiceStatus status;

    public ServiceStatus getStatus() {
        return status;
    }
}
