package com.lanrevan.data;

public class Config {
    /** How the SIM was found by UiUtils.getImsi; 5 is the plain single-SIM TelephonyManager. */
    public static int MOBILE_PHONE_TYPE = 5;
    public static final String TELCO_NAME_SMARTFREN = "smartfren";
}
