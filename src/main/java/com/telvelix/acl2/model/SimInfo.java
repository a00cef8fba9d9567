/*
 * Lists the networks a SIM works on, plus an optional fpop flag. Each supports method is a
 * contains test against that list for one Network constant.
 */
package com.telvelix.acl2.model;

import com.google.common.collect.Lists;

import java.util.List;

public class SimInfo {
	/**
	 * Starts as an empty mutable list, so every supports check returns false instead of throwing.
	 * Passing null to setNetworks makes them throw NullPointerException.
	 */
	public List<Network> networks = Lists.newArrayList();
	public Boolean fpop;

	public List<Network> getNetworks() {
		return networks;
	}

	/**
	 * Boxed Boolean that stays null until set, so unboxing the result in a condition can throw.
	 */
	public Boolean isFpop() {
		return fpop;
	}

	public void setFpop(Boolean fpop) {
		this.fpop = fpop;
	}

	public void setNetworks(List<Network> networks) {
		this.networks = networks;
	}

	public boolean supportsFogg() {
		return networks.contains(Network.FOGG);
	}

	public boolean supportsSprint() {
		return networks.contains(Network.SPRINT);
	}

	public boolean supportsXmobility() {
		return networks.contains(Network.XMOBILITY);
	}

	public boolean supportsZoom() {
		return networks.contains(Network.ZOOM);
	}

	public boolean supportsZoomVoice() {
		return networks.contains(Network.ZOOM_VOICE);
	}

}
