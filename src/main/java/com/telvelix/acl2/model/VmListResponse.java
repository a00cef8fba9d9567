package com.telvelix.acl2.model;

import java.util.List;

/**
 * Answer of /phone/vm/summary, JSON {"vmList":[{"vm":{...}}]}.
 */
public class VmListResponse {

    /**
     * Each entry wraps one voicemail under the "vm" key; null when the key is absent.
     */
    public List<Vm> vmList;

    public List<Vm> getVmList() {
        return vmList;
    }
}
