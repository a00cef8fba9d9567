/*
 * Full account profile that adds personal details, billing, status, plan, brand, network and
 * entitlement data to the basic account fields, plus the list of linked accounts. Most getters
 * return fields as stored. getAccountsByUseType filters the linked accounts, getEntitlements
 * strips nulls from the stored collection in place, and getPurchaseOption substitutes a default
 * for a missing value. toString builds a multi-line text dump of the profile.
 */
package com.telvelix.acl2.model;

import android.text.TextUtils;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AccountInfo extends BasicAccountInfo {
    public boolean adsEnabled;

    public List<BasicAccountInfo> accounts;

    public Collection<Entitlement> entitlements;
    public String email;
    public String firstName;
    public String lastName;
    public boolean dormant;
    public Integer daysUntilBillingDate;
    public AccountStatusAndMessage accountStatusAndMessage;
    public PurchaseOption purchaseOption;
    public boolean isCurrentPlanBundle;
    public Brand brand;
    public Network network;

    public Country country;

    public Plan voiceplan;
    public String vpnEmail;

    public AccountStatusAndMessage getAccountStatusAndMessage() {
        return accountStatusAndMessage;
    }

    public List<BasicAccountInfo> getAccounts() {
        return accounts;
    }

    /**
     * Requires accounts to be set. Duplicate use types collapse in the set, and no arguments yield
     * an empty list. For example, with linked accounts of use types X, Y, X, a call with X returns
     * the first and third accounts in their original order.
     */
    public List<BasicAccountInfo> getAccountsByUseType(UseType... useTypes) {
        Set<UseType> useTypeSet = Sets.newHashSet(useTypes);

        List<BasicAccountInfo> infos = Lists.newArrayList();
        for (BasicAccountInfo accountInfo : accounts) {
            if (useTypeSet.contains(accountInfo.getUseType()))
                infos.add(accountInfo);
        }

        return infos;
    }

    public boolean getAdsEnabled() {
        return adsEnabled;
    }

    public Brand getBrand() {
        return brand;
    }

    public Country getCountry() {
        return country;
    }

    public Integer getDaysUntilBillingDate() {
        return daysUntilBillingDate;
    }

    public String getEmail() {
        return email;
    }

    public Collection<Entitlement> getEntitlements() {
        // Mutates the stored collection by removing every null entry, then hands back that same
        // collection rather than a copy. Requires entitlements to be non-null and modifiable.
        entitlements.removeAll(Collections.singleton(null));
        return entitlements;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean getIsCurrentPlanBundle() {
        return isCurrentPlanBundle;
    }

    public String getLastName() {
        return lastName;
    }

    public Network getNetwork() {
        return network;
    }

    public PurchaseOption getPurchaseOption() {
        // Reports CANNOT_PURCHASE when no option was set; the field itself stays null.
        return MoreObjects.firstNonNull(this.purchaseOption, PurchaseOption.CANNOT_PURCHASE);
    }

    public Plan getVoiceplan() {
        return voiceplan;
    }

    public String getVpnEmail() {
        return vpnEmail;
    }

    public boolean isDormant() {
        return dormant;
    }

    @Override
    public String toString() {
        // Calls name() directly on purchaseOption, brand and network, so each of them must be
        // non-null here.
        StringBuilder sb = new StringBuilder("AccountData:\n");
        sb.append(String.format("firstName => %s\n", this.firstName));
        sb.append(String.format("lastName => %s\n", this.lastName));
        sb.append(String.format("email => %s\n", this.email));
        sb.append(String.format("isDormant => %s\n", this.dormant));
        // Phone number comes from the inherited BasicAccountInfo getter.
        sb.append(String.format("phoneNumber => %s\n", getPhoneNumber()));
        sb.append(String.format("daysUntilBillingDate => %s\n", this.daysUntilBillingDate));
        sb.append(String.format("purchaseOption => %s\n", this.purchaseOption.name()));
        sb.append(String.format("isCurrentPlanBundle => %s", this.isCurrentPlanBundle));
        sb.append(String.format("AccountStatusAndMessage => %s", this.accountStatusAndMessage));
        sb.append(String.format("adsEnabled => %s", this.adsEnabled));
        sb.append("entitlements => [\n");
        sb.append(String.format("brand => %s\n", TextUtils.isEmpty(this.brand.name()) ? "Unknown" : this.brand.name()));
        sb.append(String.format("network => %s\n", this.network.name()));

        if (this.entitlements != null) {
            for (Entitlement entitlement : this.entitlements) {
                // A null entry is printed as the text null instead of throwing.
                sb.append(String.format("%s\n", entitlement == null ? null : entitlement.name()));
            }
        }

        sb.append("]");

        return sb.toString();
    }
}
