/*
 * Counts outstanding work units and runs an open runnable when counting starts from idle, and a
 * close runnable when the count drains back to zero. A count of -1 marks idle. Every method that
 * reads or changes the count is synchronized, so the runnables run on the calling thread while the
 * lock is held.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

public class ProcessCounter {
    private Runnable myCloseRunnable;
    private Runnable myOpenRunnable;
    private int myProgressFinishTrigger = -1;

    public synchronized int NumberOfProcesses() {
        // The count starts idle at -1, so the first batch calls the open runnable.
        return myProgressFinishTrigger;
    }

    /**
     * ProcessStarted(2) followed by two ProcessFinished calls moves the count 2, 1, 0; at 0 it
     * resets to -1 and the close runnable runs. A call while idle leaves the count at -1 and still
     * runs the close runnable.
     */
    public synchronized void ProcessFinished() {

        if (hasOpenProcesses()) {
            myProgressFinishTrigger--;
        }

        if (finishedOpenProcesses()) {
            doCloseRunnable();
        }
    }

    public synchronized void ProcessStarted(int processSpread) {
        if (myProgressFinishTrigger == -1) {
            doOpenRunnable();
            myProgressFinishTrigger = 0;

        }
        // processSpread adds that many units at once. Starting from idle with 0 gives a count of
        // 0, so the next ProcessFinished closes.
        myProgressFinishTrigger += processSpread;

    }

    public void doCloseRunnable(){
        if (myCloseRunnable != null)
            myCloseRunnable.run();
    }

    public void doOpenRunnable(){
        if (myOpenRunnable != null)
            myOpenRunnable.run();
    }

    /**
     * Besides answering, this resets a count of 0 to idle, so calling it changes state.
     */
    public synchronized boolean finishedOpenProcesses() {
        if (!hasOpenProcesses())
            return true;

        if (myProgressFinishTrigger == 0) {
            myProgressFinishTrigger = -1;
            return true;
        }

        return false;
    }

    public Runnable getCloseRunnable() {
        return myCloseRunnable;
    }

    public Runnable getOpenRunnable() {
        return myOpenRunnable;
    }

    public synchronized boolean hasOpenProcesses() {
        return myProgressFinishTrigger > -1;
    }

    public void setCloseRunnable(Runnable myCloseRunnable) {
        this.myCloseRunnable = myCloseRunnable;
    }

    public void setOpenRunnable(Runnable myOpenRunnable) {
        this.myOpenRunnable = myOpenRunnable;
    }
}
