/*
 * Time spans in milliseconds; a month counts as 28 days and a year as 365.
 */
package com.dalverix.sap.shared.util;

public class DateTimeUtilities {
    public static final int ONESECOND = 1000;
    public static final int ONEMINUTE = 60 * ONESECOND;
    public static final int ONEHOUR   = 60 * ONEMINUTE;
    public static final int ONEWEEK   = 7 * 24 * 60 * ONEMINUTE;
    public static final int ONEDAY    = 24 * 60 * ONEMINUTE;
    /**
     * The L suffix makes the product long, since 28 days, 2,419,200,000 ms, exceeds the int
     * maximum.
     */
    public static final long ONEMONTH = 28L * 24 * 60 * ONEMINUTE;
    public static final long ONEYEAR  = 365L * 24 * 60 * ONEMINUTE;
}
