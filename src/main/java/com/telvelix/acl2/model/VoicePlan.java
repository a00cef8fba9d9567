/*
 * Voice plan on top of Plan. It adds base allowances of seconds, SMS and premium seconds,
 * unlimited voice and text flags, the countries covered, and whether the plan is MAIN or GLOBAL.
 * The unlimited flags are stored apart from the base counts. A plan can carry both without either
 * overriding the other here.
 */
package com.telvelix.acl2.model;

import java.util.Collection;

public class VoicePlan extends Plan {

	/**
	 * Allowance is kept in seconds, while RemainingBalance reports minutes. Comparing the two
	 * needs a conversion, for example 3600 seconds to 60 minutes.
	 */
	public long baseSeconds;
	public long baseSMS;
	public long basePremiumSeconds;
	public boolean unlimitedVoice;
	public boolean unlimitedText;
	/**
	 * Null until setCountries is called; the getter returns this same collection, not a copy.
	 */
	public Collection<Country> countries;
	public VoicePlanType voicePlanType;

	public long getBaseSeconds() {
		return baseSeconds;
	}

	public long getBaseSMS() {
		return baseSMS;
	}

	public long getBasePremiumSeconds() {
		return basePremiumSeconds;
	}

	public Collection<Country> getCountries() {
		return countries;
	}

	/**
	 * Fixed to VOICE_PLAN whatever the fields hold, so code that sorts plans by type never sees
	 * this class as anything else.
	 */
	@Override
	public PlanType getType() {
		return PlanType.VOICE_PLAN;
	}

	public VoicePlanType getVoicePlanType() {
		return voicePlanType;
	}

	public boolean isUnlimitedText() {
		return unlimitedText;
	}

	public boolean isUnlimitedVoice() {
		return unlimitedVoice;
	}

	public void setBaseSeconds(long baseSeconds) {
		this.baseSeconds = baseSeconds;
	}

	public void setBaseSMS(long baseSMS) {
		this.baseSMS = baseSMS;
	}

	public void setBasePremiumSeconds(long basePremiumSeconds) {
		this.basePremiumSeconds = basePremiumSeconds;
	}

	public void setCountries(Collection<Country> countries) {
		this.countries = countries;
	}

	public void setUnlimitedText(boolean unlimitedText) {
		this.unlimitedText = unlimitedText;
	}

	public void setUnlimitedVoice(boolean unlimitedVoice) {
		this.unlimitedVoice = unlimitedVoice;
	}

	public void setVoicePlanType(VoicePlanType voicePlanType) {
		this.voicePlanType = voicePlanType;
	}

	@Override
	public String toString() {
		// Takes sku from the Plan getter. Unset countries or voicePlanType print as "null" rather
		// than throwing.
		return "VoicePlan{" +
		       "sku=" + getSku() +
		       ", baseSeconds=" + baseSeconds +
		       ", baseSMS=" + baseSMS +
		       ", basePremiumSeconds=" + basePremiumSeconds +
		       ", unlimitedVoice=" + unlimitedVoice +
		       ", unlimitedText=" + unlimitedText +
		       ", countries=" + countries +
		       ", voicePlanType=" + voicePlanType +
		       '}';
	}

}
