/*
 * Gathers string action identifiers as public constants, so code that sends an action and code
 * that receives it can share one value instead of repeating a literal. Each value is its
 * constant's name in lower case, and no two values are equal. Keep new entries distinct, because
 * two constants with the same text could not be told apart by comparing strings. The class has no
 * state and no methods.
 */
package com.brilevex.common.utils;

public class Constant {
    public final static String ACTION_SHOW_AUTHENTICATIONACTIVITY = "action_show_authenticationactivity";

    public final static String ACTION_WIFI_DISSCONNECT = "action_wifi_dissconnect";

    public final static String ACTION_WIFI_CLOSE = "action_wifi_close";

    public final static String ACTION_CONTINUE_AUTHENTICATIONWIFI = "action_continue_authenticationwifi";

    public final static String ACTION_CLICK_ENTEN_DEVICE = "action_click_enten_device";

    public final static String ACTION_USER_REQUEST_CLOSE_WIFI = "action_user_request_close_wifi";

    public final static String ACTION_START_CONNECT_WIFI = "action_start_connect_wifi";

    public final static String ACTION_WIFI_SCANRESULT = "action_wifi_scanresult";

    public final static String ACTION_BACK_HOME_PAGE = "action_back_home_page";

    public final static String ACTION_START_AUTO_CONNETCT_WIFI = "action_start_auto_connetct_wifi";

    public final static String ACTION_APPLICATION_IS_ONFORGROUND = "action_application_is_onforground";

    public final static String ACTION_WIFI_CAN_OPEN_PREVEW = "action_wifi_can_open_prevew";

    public final static String ACTION_NETWORK_ONLOST="action_network_onlost";

    public final static String ACTION_EXIST_APP ="action_exist_app";
    public final static String ACTION_USER_CLOSE_VMATE = "action_user_close_vmate";

    public final static String ACTION_BROADCAST_WIFI_CONNECT = "action_broadcast_wifi_connect";

    public final static String ACTION_REQUS_GPS = "action_requs_gps";

    public final static String ACTION_HOME_PAGE_SELECT_POSITION = "action_home_page_select_position";



    /**
     * 固件下载相关广播
     */
    public final static String ACTION_FIRMWARE_DOWNLOAD_PROGRESS = "action_firmware_download_progress";

    /**
     * The three firmware entries form a group: one for progress during a download, one for the end
     * of the download and one for the end of the firmware check.
     */
    public final static String ACTION_FIRMWARE_DOWNLOAD_COMPLETE = "action_firmware_download_complete";

    public final static String ACTION_FIRMWARE_CHECK_COMPLETE = "action_firmware_check_complete";

}
