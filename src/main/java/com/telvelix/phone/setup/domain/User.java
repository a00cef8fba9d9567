/*
 * Holds a user's login state: ids, access and refresh tokens, token lifetime, creation and update
 * timestamps kept as strings, and two setup flags. Setters return the same instance so updates can
 * be chained. hasExpiringAccessToken combines token, timeUpdated and expiresIn to decide whether
 * the token needs renewing.
 */
package com.telvelix.phone.setup.domain;

import android.annotation.TargetApi;

import com.telvelix.phone.utils.DateUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class User {
    public Long id = 0L;
    public String token;
    public String refreshToken;
    public String externalId;
    public Long expiresIn;
    public boolean isViralDone = false;
    public boolean isSipRegistered = false;
    /**
     * Both timestamps default to Date.toString() at construction; if DateUtil.parseDate cannot
     * read timeUpdated, the token is treated as expiring.
     */
    public String timeCreated = new Date().toString();
    public String timeUpdated = new Date().toString();

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getExternalId() {
		return externalId;
	}

	public Long getId() {
		return id;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public String getTimeUpdated() {
		return timeUpdated;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Checks only that a token is present, so a "STALE" token still counts.
	 */
	public boolean hasAccessToken() {
		return token != null;
	}

    /**
     * Check if the acccess token lasts for another 48 hours from now.
     *
     * @return true if token expires / is expired else false
     */
    @TargetApi(9)
    public boolean hasExpiringAccessToken() {
        if(token == null) {
            return false;
        }

        // A token equal to "STALE" is reported as expiring without looking at any timestamps.
        if("STALE".equals(token)) {
            return true;
        }

        // A parse failure is swallowed and leaves updated null, which the next check treats as
        // expiring.
        Date updated = null;
        try {
            updated = DateUtil.parseDate(getTimeUpdated());
        } catch (Exception e) { }

        if(updated == null) {
            return true;
        }

        // Expiry is timeUpdated plus expiresIn, as DateUtil.addTime applies it. The whole hours
        // from now to that point decide the result: 30 gives true and 72 gives false.
        Date expiresAt = DateUtil.addTime(updated, getExpiresIn());
        Date now = new Date(System.currentTimeMillis());

        Long hoursToExpiration = DateUtil.getDateDiff(now, expiresAt, TimeUnit.HOURS);
        return hoursToExpiration <= 48;
    }

    public boolean isSipRegistered() {
        return isSipRegistered;
    }

    public boolean isViralDone() {
        return isViralDone;
    }

    /**
     * Returns this so calls can chain, e.g. new User().setToken(t).setExpiresIn(e).
     */
    public User setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
        return this;
	}

	public User setExternalId(String externalId) {
		this.externalId = externalId;
        return this;
	}

	public User setId(Long id) {
		this.id = id;
        return this;
	}

	public User setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
        return this;
	}

    public User setSipRegistered(boolean isSipRegistered) {
        this.isSipRegistered = isSipRegistered;
        return this;
    }

    public User setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
        return this;
	}

	public User setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
        return this;
	}

	public User setToken(String token) {
		this.token = token;
        return this;
	}

	public User setViralDone(boolean isViralDone) {
		this.isViralDone = isViralDone;
        return this;
	}

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nid => ")
			.append(id)
			.append("\nexternalId => ")
			.append(externalId)
			.append("\ntoken => ")
			.append(token)
			.append("\nexpiresIn => ")
			.append(expiresIn)
			.append("\nrefreshToken => ")
			.append(refreshToken)
			.append("\ntimeCreated => ")
			.append(timeCreated)
			.append("\ntimeUpdated => ")
			.append(timeUpdated)
			.append("\nisViralDone => ")
			.append(isViralDone)
			.append("\nisSipRegistered => ")
            .append(isSipRegistered)
			.append("\n");
		return sb.toString();
	}
}
