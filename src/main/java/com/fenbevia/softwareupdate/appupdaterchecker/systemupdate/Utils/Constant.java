/*
 * Shared constants: the three notification channel ids that App registers, a request code, and
 * intent extra keys. It also holds one mutable static int that starts at 0.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

public class Constant {

    public static String CHANNEL_ID = "1312";
    public static String CHANNEL2_ID = "1122";
    public static String CHANNEL3_ID = "3121";

    public static  int adloded = 0;


    public static final int REQUEST_CODE_PREPARE_VPN = 123;
    public static String KEY_INTENT_FROM_NOTIFICATION = "KEY_INTENT_FROM_NOTIFICATION";

    public static String KEY_INTENT_EXTRA_COMMAND_BLOCK_SERVICE = "KEY_INTENT_EXTRA_COMMAND_BLOCK_SERVICE";


}
