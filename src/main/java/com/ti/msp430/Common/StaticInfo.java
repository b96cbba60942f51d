package com.ti.msp430.Common;

/**
 * Console messages shared by the whole program.
 */
public class StaticInfo {

    /**
     * Messages of a level above this one are not printed.
     */
    public static int debugLevel = 1;

    public static void debug(String message, int level) {
        // With debugLevel 1, levels 0 and 1 print and level 2 does not.
        if (level <= debugLevel) {
            System.out.println(message);
        }
    }

    public static void debug(String message) {
        // Level 0 prints unless debugLevel is negative.
        debug(message, 0);
    }

    public static void error(String message) {
        // Errors print whatever debugLevel is.
        System.err.println(message);
    }
}
