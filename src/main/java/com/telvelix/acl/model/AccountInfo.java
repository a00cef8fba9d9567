/*
 * Extends BasicAccountInfo with an account's profile, plan, billing and advertising details and a
 * list of linked BasicAccountInfo entries; the phone number and use type it reads come from that
 * base class. The class offers getters only. Three getters do more than return a field: one
 * filters the linked accounts by use type, one removes null entries from the entitlement
 * collection in place, and one replaces a missing purchase option with a default. toString builds
 * a multi-line log dump that goes through the defaulting getter.
 */
package com.telvelix.acl.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AccountInfo extends BasicAccountInfo {
	private String firstName;
	private String lastName;
	private String email;
	private Country country;
	private boolean dormant;
	private Plan voiceplan;
	private boolean isCurrentPlanBundle;
	private AccountStatusAndMessage accountStatusAndMessage;
	private boolean adsEnabled;
	private Integer daysUntilBillingDate;
	private List<BasicAccountInfo> accounts;
	private Collection<Entitlement> entitlements;
	private PurchaseOption purchaseOption;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public Country getCountry() {
		return country;
	}

	public boolean isDormant() {
		return dormant;
	}

	public Plan getVoiceplan() {
		return voiceplan;
	}

	public boolean getIsCurrentPlanBundle() {
		return isCurrentPlanBundle;
	}

	public AccountStatusAndMessage getAccountStatusAndMessage() {
		return accountStatusAndMessage;
	}

	public boolean getAdsEnabled() {
		return adsEnabled;
	}

	public Integer getDaysUntilBillingDate() {
		return daysUntilBillingDate;
	}

	public List<BasicAccountInfo> getAccounts() {
		return accounts;
	}

    /**
     * Copies the accepted types into a set for constant-time lookup, then keeps matching accounts
     * in list order; for example, passing two types returns every account whose use type is either
     * one, and passing no types returns an empty list. The result is a new list, but its elements
     * are the same account objects.
     */
    public List<BasicAccountInfo> getAccountsByUseType(UseType... acceptedUseTypes) {
        Set<UseType> useTypes = Sets.newHashSet(acceptedUseTypes);
        List<BasicAccountInfo> matchingAccounts = Lists.newArrayList();
        for (BasicAccountInfo account : accounts) {
            if (useTypes.contains(account.getUseType())) {
                matchingAccounts.add(account);
            }
        }

        return matchingAccounts;
    }

	public Collection<Entitlement> getEntitlements() {
		// Strips every null element from the stored collection itself, so the field changes on
		// each call. The caller gets that same collection, not a copy, so changes made through it
		// reach this object.
		entitlements.removeAll( Collections.singleton( null ) );
		return entitlements;
	}

	public PurchaseOption getPurchaseOption() {
		// Never returns null: an unset option reads as CANNOT_PURCHASE.
		return MoreObjects.firstNonNull( purchaseOption, PurchaseOption.CANNOT_PURCHASE );
	}

	@Override
	public String toString() {
		StringBuilder logMessage = new StringBuilder( "AccountData:\n" );
		logMessage.append( String.format( "firstName => %s\n", firstName ) );
		logMessage.append( String.format( "lastName => %s\n", lastName ) );
		logMessage.append( String.format( "email => %s\n", email ) );
		logMessage.append( String.format( "isDormant => %s\n", dormant ) );
		logMessage.append( String.format( "phoneNumber => %s\n", getPhoneNumber() ) );
		logMessage.append( String.format( "daysUntilBillingDate => %s\n", daysUntilBillingDate ) );
		// Goes through the getter, so an unset option is logged as CANNOT_PURCHASE rather than
		// failing on name().
		logMessage.append( String.format( "purchaseOption => %s\n", getPurchaseOption().name() ) );
		logMessage.append( String.format( "isCurrentPlanBundle => %s", isCurrentPlanBundle ) );
		logMessage.append( String.format( "AccountStatusAndMessage => %s", accountStatusAndMessage ) );
		logMessage.append( String.format( "adsEnabled => %s", adsEnabled ) );
		logMessage.append( "entitlements => [\n" );
		// Iterates the raw field, so a null entry is logged as null; nulls are removed only through
		// getEntitlements.
		if (entitlements != null) {
			for (Entitlement e : entitlements) {
				logMessage.append( String.format( "%s\n", e == null ? null : e.name() ) );
			}
		}
		logMessage.append( "]" );

		return logMessage.toString();
	}
}
