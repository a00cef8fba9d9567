/*
 * Holds a plan for display in the phone app, built from a server-side Plan by fromAclPlan. Common
 * fields are copied for every plan. The switch on the plan type then fills either the data fields
 * or the voice fields and leaves the other group null. The plan type and voice plan type are set
 * from enum names through the WithString setters, which map empty or "null" text to a default.
 * Most setters return this for chaining, and toString dumps every field for logging.
 */
package com.telvelix.phone.setup.database;

import android.text.TextUtils;

import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.DataPlan;
import com.telvelix.acl2.model.Plan;
import com.telvelix.acl2.model.VoicePlan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PhonePlan
{
	//Type as in the data or voice plan.
	public enum PlanType {DATA_PLAN, VOICE_PLAN};
	/**
	 * COUNTRY_SPECIFIC also serves as the default when no voice plan type is supplied.
	 */
	public enum VoicePlanType {MAIN, GLOBAL, COUNTRY_SPECIFIC};
	
	public PlanType planType;
	public VoicePlanType voicePlanType;
	public String name;
	public String sku;
	public String description;
	public BigDecimal price;
	/**
	 * Base amounts come from the plan definition, plus earned bonuses for data; remaining amounts
	 * come from the plan's balance.
	 */
	public Long baseSMS, baseSeconds, basePremiumSeconds, baseData;
	public Long remainingSMS, remainingMinutes, remainingPremiumMinutes, remainingData;
	public Boolean unlimitedVoice, unlimitedSMS, unlimitedData;
	/**
	 * Starts empty so toString can loop over it for data plans, which never set countries.
	 */
	public List<String> countries = new ArrayList<String>();
	
	
	/*
	 * Logic to convert an acl plan to a phone plan lives here.
	 */
	public static PhonePlan fromAclPlan(Plan aclPlan)
	{
		PhonePlan planToReturn = new PhonePlan();
		
		// The ACL type's enum name must match a PlanType constant, or valueOf throws
		// IllegalArgumentException.
		planToReturn.setPlanTypeWithString(aclPlan.getType().name());
		planToReturn.setDescription(aclPlan.getDescription());
		planToReturn.setName(aclPlan.getName());
		planToReturn.setPrice(aclPlan.getPrice());
		planToReturn.setSku(aclPlan.getSku());
		
		Boolean unlimitedData = aclPlan.getBalance().isUnlimitedData();
		Long remainingData = aclPlan.getBalance().getRemainingData();
		Long remainingMinutes = aclPlan.getBalance().getRemainingMinutes();
		Long remainingSMS = aclPlan.getBalance().getRemainingSMS();
		
		// A type matching neither case returns a plan with only the common fields set.
		switch(aclPlan.getType()) 
		{
			case DATA_PLAN:
				// The cast requires a DATA_PLAN plan to be a DataPlan instance; otherwise it
				// throws ClassCastException.
				DataPlan dataPlan = (DataPlan) aclPlan;
				
				Long baseData = null, baseAmount = null, friendBonus = null, offerBonus = null;
				baseAmount = dataPlan.getBaseData();
				friendBonus = dataPlan.getBalance().getDataFriendBonusEarned();
				offerBonus = dataPlan.getBalance().getDataOfferBonusEarned();
				// The total data allowance is the base amount plus the friend, offer and rollover
				// bonuses, e.g. 1000 + 200 + 100 + 50 = 1350. All four values are unboxed, so none
				// may be null.
				baseData = baseAmount + friendBonus + offerBonus + dataPlan.getBalance().getDataRollOverEarned();
				planToReturn.setRemainingData(dataPlan.getBalance().getRemainingData());
				planToReturn.setBaseData(baseData);
				planToReturn.setUnlimitedData(dataPlan.getBalance().isUnlimitedData());
				break;
			case VOICE_PLAN:
				VoicePlan voicePlan = (VoicePlan) aclPlan;
				
				planToReturn.setBaseSeconds(voicePlan.getBaseSeconds());
				planToReturn.setBasePremiumSeconds(voicePlan.getBasePremiumSeconds());
				planToReturn.setBaseSMS(voicePlan.getBaseSMS());
				
				ArrayList<String> countries = new ArrayList<String>();
				// Stores each Country's enum name, which getCountryCodes later returns as the list
				// of codes.
				for(Country country: voicePlan.getCountries())
				{
					countries.add(country.name());
				}
				
				planToReturn.setCountries(countries);
				planToReturn.setUnlimitedSMS(voicePlan.isUnlimitedText());
				planToReturn.setUnlimitedVoice(voicePlan.isUnlimitedVoice());
				planToReturn.setRemainingMinutes(voicePlan.getBalance().getRemainingMinutes());
				planToReturn.setRemainingPremiumMinutes(voicePlan.getBalance().getRemainingPremiumMinutes());
				planToReturn.setRemainingSMS(voicePlan.getBalance().getRemainingSMS());
				// A missing voice plan type is passed on as null, which setVoicePlanTypeWithString
				// turns into COUNTRY_SPECIFIC.
				planToReturn.setVoicePlanTypeWithString(voicePlan.getVoicePlanType() != null ? voicePlan.getVoicePlanType().name() : null);
				break;
		}
		return planToReturn;
	}
	
	public Long getBaseData()
	{
		return baseData;
	}
	
	public Long getBasePremiumSeconds()
	{
		return basePremiumSeconds;
	}
	
	public Long getBaseSMS()
	{
		return baseSMS;
	}
	
	public Long getBaseSeconds()
	{
		return baseSeconds;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this plan.
	 */
	public List<String> getCountryCodes()
	{
		return countries;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getName()
	{
		return name;
	}
	
	public PlanType getPlanType()
	{
		return planType;
	}
	
	public BigDecimal getPrice()
	{
		return price;
	}
	
	public Long getRemainingData()
	{
		return remainingData;
	}
	
	public Long getRemainingMinutes()
	{
		return remainingMinutes;
	}
	
	public Long getRemainingPremiumMinutes()
	{
		return remainingPremiumMinutes;
	}
	
	public Long getRemainingSMS()
	{
		return remainingSMS;
	}
	
	public String getSku()
	{
		return sku;
	}
	
	public VoicePlanType getVoicePlanType()
	{
		return voicePlanType;
	}
	
	public Boolean isUnlimitedData()
	{
		return unlimitedData;
	}
	
	public Boolean isUnlimitedSMS()
	{
		return unlimitedSMS;
	}
	
	public Boolean isUnlimitedVoice()
	{
		return unlimitedVoice;
	}
	
	public PhonePlan setBaseData(Long baseData)
	{
		this.baseData = baseData;
		return this;
	}
	
	/**
	 * Returns void, unlike most setters here, so it cannot be chained.
	 */
	public void setBasePremiumSeconds(
			Long basePremiumSeconds)
	{
		this.basePremiumSeconds = basePremiumSeconds;
	}
	
	public PhonePlan setBaseSMS(Long baseSMS)
	{
		this.baseSMS = baseSMS;
		return this;
	}

	public PhonePlan setBaseSeconds(Long baseSeconds)
	{
		this.baseSeconds = baseSeconds;
		return this;
	}

	public PhonePlan setCountries(List<String> countries)
	{
		this.countries = countries;
		return this;
	}

	public PhonePlan setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PhonePlan setName(String name)
	{
		this.name = name;
		return this;
	}
	
	public PhonePlan setPlanTypeWithString(String planType)
	{
		// Both an empty value and the literal text "null" clear the plan type; any other text must
		// be an exact constant name.
		if (TextUtils.isEmpty(planType) || planType.equals("null"))
			this.planType = null;
		else
			this.planType = PlanType.valueOf(planType);
		return this;
	}
	
	public PhonePlan setPrice(BigDecimal price)
	{
		this.price = price;
		return this;
	}

	public PhonePlan setRemainingData(Long remainingData)
	{
		this.remainingData = remainingData;
		return this;
	}

	public PhonePlan setRemainingMinutes(Long remainingMinutes)
	{
		this.remainingMinutes = remainingMinutes;
		return this;
	}
	
	/**
	 * Also returns void, so it ends any setter chain.
	 */
	public void setRemainingPremiumMinutes(
			Long remainingPremiumMinutes)
	{
		this.remainingPremiumMinutes = remainingPremiumMinutes;
	}
	
	public PhonePlan setRemainingSMS(Long remainingSMS)
	{
		this.remainingSMS = remainingSMS;
		return this;
	}
	
	public PhonePlan setSku(String sku)
	{
		this.sku = sku;
		return this;
	}

	public PhonePlan setUnlimitedData(Boolean unlimitedData)
	{
		this.unlimitedData = unlimitedData;
		return this;
	}

	public PhonePlan setUnlimitedSMS(Boolean unlimitedSMS)
	{
		this.unlimitedSMS = unlimitedSMS;
		return this;
	}
	
	public PhonePlan setUnlimitedVoice(Boolean unlimitedVoice)
	{
		this.unlimitedVoice = unlimitedVoice;
		return this;
	}
	
	public PhonePlan setVoicePlanTypeWithString(String voicePlanType)
	{
		// Unlike setPlanTypeWithString, empty or "null" input falls back to COUNTRY_SPECIFIC
		// instead of null.
		if (TextUtils.isEmpty(voicePlanType) || voicePlanType.equals("null"))
			this.voicePlanType = VoicePlanType.COUNTRY_SPECIFIC;
		else
			this.voicePlanType = VoicePlanType.valueOf(voicePlanType);
		return this;
	}
	
	@Override
	public String toString()
	{
		String priceOut = null;
		// Formats with grouping and two decimals, e.g. 1234.5 gives "1,234.50" in an English
		// locale. When price is null, priceOut stays null and append writes the text "null" with
		// no line break.
		if(price != null) priceOut = String.format("price => %1$,.2f\n", price);
		
		StringBuilder sbOut = new StringBuilder(String.format("\nname => %s\n", name));
		sbOut.append(String.format("Plan Type => %s\n", this.planType != null ? this.planType.name() : "null"));
		sbOut.append(String.format("voicePlanType => %s\n", this.voicePlanType != null ? this.voicePlanType.name() : "null"));
		sbOut.append(String.format("sku => %s\n", sku));
		sbOut.append(String.format("description => %s\n", description));
		sbOut.append(priceOut); 
		sbOut.append(String.format("baseSMS => %s\n", baseSMS));
		sbOut.append(String.format("baseSeconds => %s\n", baseSeconds));
		sbOut.append(String.format("basePremiumSeconds => %s\n", basePremiumSeconds));
		sbOut.append(String.format("baseData => %s\n", baseData));
		sbOut.append(String.format("remainingSMS=> %s\n", remainingSMS));
		sbOut.append(String.format("remainingMinutes => %s\n", remainingMinutes));
		sbOut.append(String.format("remainingPremiumMinutes => %s\n", remainingPremiumMinutes));
		sbOut.append(String.format("remainingData => %s\n", remainingData));
		sbOut.append(String.format("unlimitedVoice => %b\n", unlimitedVoice));
		sbOut.append(String.format("unlimitedSMS => %b\n", unlimitedSMS));
		sbOut.append(String.format("unlimitedData => %b\n", unlimitedData));
		
		sbOut.append("Countries:\n");
		// Throws NullPointerException if setCountries was given null.
		for(String country: countries)
			sbOut.append(String.format("\tcountry => %s\n", country));
		
		return sbOut.toString();
	}
}
