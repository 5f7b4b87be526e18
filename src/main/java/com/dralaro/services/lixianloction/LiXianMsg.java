/*
 * Holds the intent action strings that start and stop MyLoctionService's location checks.
 */
package com.dralaro.services.lixianloction;

public class LiXianMsg {

    public static final String ACTION_START = "com.dralaro.action.lixain_start";
    public static final String ACTION_STOP = "com.dralaro.action.lixain_stop";
}
