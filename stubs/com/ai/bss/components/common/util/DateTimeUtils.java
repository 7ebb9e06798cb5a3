package com.ai.bss.components.common.util;

import java.util.Date;

/**
 * Stand-in for the maker's framework date helper (not to be had).
 */
public class DateTimeUtils {

    /** Seconds from one date to the other. */
    public static Long getTimeDiff(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 1000;
    }
}
