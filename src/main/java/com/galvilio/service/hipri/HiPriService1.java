package com.galvilio.service.hipri;

/**
 * One of the two HiPri keeping services HiPriMaintainer binds (below Android 5.0); once started it
 * renews the mobile HiPri request until it is unbound.
 */
public class HiPriService1 extends HiPriServiceBase {
    @Override
    protected void onServiceStart() {
        // Removing any pending run first means a repeated start leaves only one queued.
        handler.removeCallbacks(hiPriRunnable);
        handler.post(hiPriRunnable);
    }
}
