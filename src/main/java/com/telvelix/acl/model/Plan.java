/*
 * Abstract base for the plans an account can hold, storing SKU, name, description, price and
 * remaining balance; Jackson picks the concrete subclass when reading JSON.
 */
package com.telvelix.acl.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.math.BigDecimal;

/**
 * The JSON property "type" must hold DATA_PLAN or VOICE_PLAN, which selects DataPlan or VoicePlan.
 */
@JsonSubTypes({
		@JsonSubTypes.Type(name = "DATA_PLAN", value = DataPlan.class),
		@JsonSubTypes.Type(name = "VOICE_PLAN", value = VoicePlan.class),})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class Plan {
	private String sku;
	private String name;
	private String description;
	private BigDecimal price;
	private RemainingBalance balance;

	public String getSku() {
		return sku;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public RemainingBalance getBalance() {
		return balance;
	}

	public abstract PlanType getType();

	// Constants spelled like the JSON subtype names above.
	public enum PlanType {
		DATA_PLAN, VOICE_PLAN
	}
}
