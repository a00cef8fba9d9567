/*
 * Counts outstanding tasks under synchronized methods, with -1 meaning idle. Starting tasks from
 * idle runs the open runnable. The finish that brings the count to zero resets it to -1 and runs
 * the close runnable.
 */
package com.telvelix.phone.apilib.utilites;

public class ProcessCounter {

    // <editor-fold desc="PROPERTIES">
    public int myProgressFinishTrigger = -1;
    public Runnable myOpenRunnable;
    public Runnable myCloseRunnable;

    public Runnable getCloseRunnable() {
        return myCloseRunnable;

    }

    public void setCloseRunnable(Runnable closeRunnable) {
        this.myCloseRunnable = closeRunnable;
    }

    public Runnable getOpenRunnable() {
        return myOpenRunnable;
    }

    public void setOpenRunnable(Runnable openRunnable) {
        this.myOpenRunnable = openRunnable;
    }
    // </editor-fold>
    public synchronized int NumberOfProcesses() {
        return myProgressFinishTrigger;
    }


    public synchronized boolean hasOpenProcesses() {
        return myProgressFinishTrigger > -1;
    }

    public synchronized void ProcessStarted(int count_of_processes) {
        //-1 means no processes are open, so a new round starts
        if (myProgressFinishTrigger == -1) {
            doOpenRunnable();
            myProgressFinishTrigger = 0;
        }

        // Example: from idle, ProcessStarted(2) runs the open runnable and sets 2; two
        // ProcessFinished() calls give 1, then 0, which closes.
        myProgressFinishTrigger += count_of_processes;
    }


    public synchronized void ProcessFinished() {
        if (hasOpenProcesses())
            myProgressFinishTrigger--;
        // finishedOpenProcesses() also resets 0 to -1, and it returns true when already idle, so
        // an extra finish runs the close runnable again.
        if (finishedOpenProcesses())
            doCloseRunnable();
    }

    /**
     * Called while ProcessStarted holds the lock, so the runnable runs inside it.
     */
    public void doOpenRunnable() {
        if (myOpenRunnable != null)
            myOpenRunnable.run();
    }

    public void doCloseRunnable() {
        if (myCloseRunnable != null)
            myCloseRunnable.run();
    }

    public synchronized boolean finishedOpenProcesses() {
        if (hasOpenProcesses()) {
            if (myProgressFinishTrigger == 0) {
                myProgressFinishTrigger = -1;
                return true;
            } else
                return false;
        } else {
            return true;
        }
    }
}
