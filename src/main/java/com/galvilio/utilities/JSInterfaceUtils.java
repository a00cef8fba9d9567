/*
 * Turns lists of timestamped values into JSON strings for a browser: each entry becomes its value
 * rounded to three significant figures plus its age in milliseconds. Each list is locked while it
 * is read, so other code that locks the same list cannot change it during formatting.
 */
package com.galvilio.utilities;

import java.util.List;

/**
 * Class with helper functions for formatting data for
 * communication to a browser
 */
public class JSInterfaceUtils
{

    /**
     * pos counts back from the end of the list, so 0 is the last element; an out-of-range pos
     * yields zeros instead of throwing.
     */
    public static String formatDataJSON(int pos, List<ValueTimePair> values)
    {
        synchronized(values)
        {
            if(pos < 0 || pos >= values.size())
                return "{\"value\": 0, \"time\": 0}";
            else
                return formatDataJSON(values.get(values.size()-1-pos));
        }
    }

    public static String formatDataJSON(ValueTimePair value)
    {
        long time = System.currentTimeMillis() - value.getTimestamp();
        double val = roundToSignificantFigures(value.getValue().floatValue(), 3);
        return "{\"value\": "+val+", \"time\": "+time+"}";
    }

    public static String formatHistoryJSON(List<ValueTimePair> values)
    {
        synchronized(values)
        {
            StringBuilder sb = new StringBuilder("{\"history\": [");
            for(int i = 0; i<values.size(); i++)
            {
                if(i > 0)
                    sb.append(",");
                // Entry i is counted from the end, so the array runs newest first.
                sb.append(formatDataJSON(i, values));
            }
            sb.append("]}");
            return sb.toString();
        }
    }

    public static String formatMostRecent(List<ValueTimePair> pairs)
    {
        return formatDataJSON(0, pairs);
    }

    public static String formatHistory(List<ValueTimePair> pairs)
    {
        return formatHistoryJSON(pairs);
    }

    private static double roundToSignificantFigures(double num, int n)
    {
        if(num == 0)
            return 0;

        // For 1234.5, log10 is about 3.09 and rounds up to 4, so power is -1; 123.45 rounds to
        // 123, giving 1230.
        double d = Math.ceil(Math.log10(num < 0 ? -num : num));
        int power = n - (int) d;

        double magnitude = Math.pow(10, power);
        long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }
}
