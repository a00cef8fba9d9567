/*
 * Shared plan fields for balance, description, name, price, billing period and sku. Jackson
 * chooses the concrete subclass from the JSON type property, so DATA_PLAN becomes DataPlan and
 * VOICE_PLAN becomes VoicePlan.
 */
package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.math.BigDecimal;

/**
 * Base Model class representing an FPOP plan.  Extended by {@link DataPlan} and {@link VoicePlan}
 * implementations.
 *
 */
@JsonSubTypes({
        // DataPlan.getType returns DATA_PLAN, matching its name here; Jackson rejects a type value
        // that has no entry in this list.
        @JsonSubTypes.Type(value = com.telvelix.acl2.model.DataPlan.class, name = "DATA_PLAN"),
        @JsonSubTypes.Type(value = com.telvelix.acl2.model.VoicePlan.class, name = "VOICE_PLAN")})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
public abstract class Plan {

    public enum PlanType {
        DATA_PLAN, VOICE_PLAN
    }

    public RemainingBalance balance;
    public String description;
    public String name;
    // BigDecimal keeps decimal prices exact, with none of the rounding error of double.
    public BigDecimal price;
    public Period period;
    public String sku;

    /**
     * @return Plan type
     */
    public abstract PlanType getType();

    public RemainingBalance getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Period getPeriod() {
        return period;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }
}
