package com.telvelix.vvm.fpvoicemailsystem;

/**
 * a trivial class to make life simpler. Use when things get complicated and annoying.
 * Mostly useful for inner classes.
 *
 * @param <_T_> the type that this generic class will be holding.
 */
public class Redirect<_T_> {
    /**
     * the value that this generic will hold.
     */
    public _T_ myVal;

    /**
     * return the value that this generic contains
     *
     * @return the value of this object
     */
    public _T_ getVal() {
        return this.myVal;
    } // end function

    /**
     * set the value of this generic value
     *
     * @param newval the value to set the generic to
     * @return the value that was assigned to the actual value
     */
    public _T_ setVal(_T_ newval) {
        this.myVal = newval;
        return this.myVal;
    } // end function

    /**
     * construct a new generic value
     *
     * @param o initially assign myVal to be
     */
    public Redirect(_T_ o) {
        // Holds a mutable value so that anonymous inner classes, which can only capture
        // effectively final locals, can still assign a result through a final reference.
        this.myVal = o;
    } // end function

    /**
     * myVal stays null until setVal is called.
     */
    public Redirect() {
    } // end function
} // end class
