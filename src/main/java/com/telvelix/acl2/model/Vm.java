/*
 * Wrapper holding a single VmData, null until setVm or direct assignment fills it.
 */
package com.telvelix.acl2.model;

public class Vm {

	public VmData vm;

	public Vm() {
	}

	public VmData getVm() {
		return vm;
	}

	public void setVm(VmData vm) {
		this.vm = vm;
	}

}
