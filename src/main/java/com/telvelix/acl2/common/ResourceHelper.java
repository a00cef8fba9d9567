/*
 * Maps each Period to its localized display text: the enum overload picks a string resource id per
 * constant and reads it from the context's resources, and the String overload first parses the
 * name into a Period.
 */
package com.telvelix.acl2.common;

import android.content.Context;

import com.telvelix.acl2.R;
import com.telvelix.acl2.model.Period;

public class ResourceHelper {
    public static String getHumanText(Context context, Period period) {
        // A constant with no case leaves r at 0, which getString cannot resolve and rejects with
        // Resources.NotFoundException; a null period throws NullPointerException at the switch.
        int r = 0;
        switch (period) {
            case NONE:
                r = R.string.period_none;
                break;
            case MONTHLY:
                r = R.string.period_monthly;
                break;
            case QUARTERLY:
                r = R.string.period_quarterly;
                break;
            case SEMI_ANNUAL:
                r = R.string.period_semi_annual;
                break;
            case ANNUAL:
                r = R.string.period_annual;
                break;
            case BIENNIAL:
                r = R.string.period_biennial;
                break;
            case FREE_TRIAL:
                r = R.string.period_free_trial;
                break;
        }
        return context.getResources().getString(r);
    }

    /**
     * valueOf needs the exact constant name, so "MONTHLY" works while "monthly" throws
     * IllegalArgumentException.
     */
    public static String getHumanText(Context context, String period) throws IllegalArgumentException {
        return getHumanText(context, Period.valueOf(period));
    }
}
