/*
 * Snapshot of an account's remaining allowance. It holds counters for data, minutes and SMS, the
 * bonus and rollover amounts, and three unlimited flags. Every field is public and every getter
 * returns its field unchanged. Nothing here checks units or ranges, and nothing ties a counter to
 * its unlimited flag.
 */
package com.telvelix.acl2.model;

public class RemainingBalance {

	public long bonusMinutes;
	public long bonusSMS;
	public long dataFriendBonusEarned;
	public long dataOfferBonusEarned;
	public long dataPhoneCallCreditApplied;
	public long dataRollOverEarned;
	public long dataUsed;
	public long remainingData;
	/**
	 * Stored as an int, unlike the long counters beside it, and nothing keeps it within 0 to 100.
	 */
	public int remainingDataPercent;
	public long remainingMinutes;
	public long remainingPremiumMinutes;
	public long remainingSMS;
	public boolean unlimitedData;
	public boolean unlimitedText;
	public boolean unlimitedVoice;

	public long getBonusMinutes() {
		return bonusMinutes;
	}

	public long getBonusSMS() {
		return bonusSMS;
	}

	public long getDataFriendBonusEarned() {
		return dataFriendBonusEarned;
	}

	public long getDataOfferBonusEarned() {
		return dataOfferBonusEarned;
	}

	public long getDataPhoneCallCreditApplied() {
		return dataPhoneCallCreditApplied;
	}

	public long getDataRollOverEarned() { return dataRollOverEarned; }

	public long getDataUsed() {
		return dataUsed;
	}

	public long getRemainingData() {
		return remainingData;
	}

	public int getRemainingDataPercent() { return remainingDataPercent; }

	public long getRemainingMinutes() {
		return remainingMinutes;
	}

	public long getRemainingPremiumMinutes() { return remainingPremiumMinutes; }

	public long getRemainingSMS() {
		return remainingSMS;
	}

	public boolean isUnlimitedData() {
		return unlimitedData;
	}

	/**
	 * Reports unlimitedText under an SMS name. There is no isUnlimitedText, so callers asking
	 * about text must use this getter.
	 */
	public boolean isUnlimitedSMS() { return unlimitedText; }

	public boolean isUnlimitedVoice() { return unlimitedVoice; }

}
