package com.lanrevan.data;

public class BaseOrder {
    public String desc;

    /** A price written with a prefix, such as TRF5000; 0 when what follows is not a number. */
    public static int getSafePrice(String prefix, String value) {
        try {
            return Integer.parseInt(value.startsWith(prefix) ? value.substring(prefix.length()) : value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
