/*
 * Maps byte ids to user-facing texts and formats them with MessageFormat, so {0} is replaced by
 * the first argument. An unknown id gives an empty string, never null.
 */
package com.lanrevan.data;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The short texts shown to the user, by id; {0} takes the first argument.
 */
public class Messages {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Byte, String> TEXTS = new HashMap<Byte, String>();

    static {
        TEXTS.put((byte) 1, "Sending the payment SMS...");
        TEXTS.put((byte) 3, "Please enter your phone number");
        TEXTS.put((byte) 10, "Checking the payment ({0})...");
        TEXTS.put((byte) 14, "Payment failed, please try again later");
        TEXTS.put((byte) 17, "The verification code has been sent");
        TEXTS.put((byte) 19, "The page could not be loaded, please try again");
        TEXTS.put((byte) 29, "Encoding error: {0}");
        TEXTS.put((byte) 44, "The order could not be queried");
        TEXTS.put((byte) 56, "The phone number can not be empty");
        TEXTS.put((byte) 57, "Please enter a {0} number");
        TEXTS.put((byte) 58, "Please enter the verification code");
        TEXTS.put((byte) 59, "The verification code is wrong");
        TEXTS.put((byte) 60, "Your phone number has been verified");
    }

    public static String get(byte id, Object... args) {
        String text = TEXTS.get(id);
        if (text == null) {
            return "";
        }
        // For example, get((byte) 10, 3) gives "Checking the payment (3)...". MessageFormat treats
        // a single quote as an escape and groups digits by locale, so 1000 may show as 1,000.
        return MessageFormat.format(text, args);
    }
}
