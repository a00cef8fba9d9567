package com.galvilio.utilities;

/**
 * Represents an enumeration value that is backed by some
 * integer value.
 */
public class EnumIntValue implements Comparable
{
    /** The integer backing the enumeration */
    protected final int valueInt;

    /**
     * Instantiates a new enum value backed by the specified integer
     * @param valueInt the value to back this enum
     */
    public EnumIntValue(int valueInt)
    {
        this.valueInt = valueInt;
    }

    /**
     * @return the integer value of the Enum
     */
    public int value()
    {
        return this.valueInt;
    }

    @Override
    public int compareTo(Object object)
    {
        EnumIntValue other = (EnumIntValue)object;

        // Returns 1 when greater, 0 when equal and -1 when less. It throws ClassCastException for
        // any non-EnumIntValue argument.
        return valueInt >= other.valueInt ? valueInt <= other.valueInt ? 0 : 1 : -1;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime*result + valueInt;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so subclasses with equal values are not equal. compareTo still
        // orders them as equal, so the two are inconsistent.
        if (getClass() != obj.getClass())
            return false;
        EnumIntValue other = (EnumIntValue)obj;
        if (valueInt != other.valueInt)
            return false;
        return true;
    }
}
