/*
 * Holds the string keys that name events across the app, grouped by the section comments into
 * gimbal, EventBus, panorama, album, firmware upgrade, file count and iot callback keys. Each
 * value is its constant's name in lower case, and all values are distinct, so a receiver that
 * compares action text can tell every key apart. The class has only static constants and no
 * behaviour.
 */
package com.brilevex.motioncamera.utils;

/**
 * The firmware check and download events posted by MotionCameraUpdateUtils use literal strings
 * that are not defined among these keys.
 */
public class MyMessage {

    //-------------------------------------------------云台相关
    public static final String ACTION_CHOSE_MIC_FROM = "action_chose_mic_from";//选择语音是手机的还是遥控器的

    /**
     * Shares its stem with ACTION_START_REQUEST_YUNTAI_VERSION below, but has a different value,
     * so the two never match each other.
     */
    public static final String ACTION_YUNTAI_VERSION_RETURN = "action_yuntai_version_return";//获取云台版本号回调
    public static final String ACTION_SET_FOLLOWINGMODEL_RETURN = "action_set_followingmodel_return";//设置跟随模式
    public static final String ACTION_SET_GIMBAL_CALIBRATION_RETURN = "action_set_gimbal_calibration_return";//校准翻转
    //-------------------------------EventBus--------------------------------------
    public static final String ACTION_SOCKET_CONNECT = "action_socket_connect";//EventBus消息通知连接Socket
    public static final String ACTION_RECODER_HINT_COMPLETE = "action_recoder_hint_complete";//录音提示音播放完成
    public static final String ACTION_CLICK_START_LIVE_STREAM = "action_click_start_live_stream";//点击了开始直播的按钮
    /**
     * Values keep their spellings, such as "faile" and "dissconnect"; a listener matching on text
     * needs the identical spelling, so changing only one side stops delivery.
     */
    public static final String ACTION_LIVE_STREAM_CONNECT_FAILE = "action_live_stream_connect_faile";//直播通知手机，链接到推流地址失败
    public static final String ACTION_LIVE_STREAM_CONNECT = "action_live_stream_connect";
    public static final String ACTION_LIVE_STREAM_DISSCONNECT = "action_live_stream_dissconnect";

    //------------------全景-----------------------
    public static final String ACTION_PANO_REMAINING_PHOTO_NUMBER = "action_pano_remaining_photo_number";//全景瑞出现需要拍摄的照片数量
    /**
     * The value repeats the constant name exactly, so renaming one without the other breaks the
     * lower-case naming rule the rest of the class follows.
     */
    public static final String ACTION_PANO_PATH_RETURN = "action_pano_path_return";//返回照片路径给缩影图

    //------------------延属-----------------------
    public static final String ACTION_SEND_TRACK_DELAY_PREVIEW_RETURN = "action_send_track_delay_preview_return";
    /**
     * SP-prefixed constants keep the "sp" part in their values too.
     */
    public static final String ACTION_SP_PUSH_SD_HINT_ID = "action_sp_push_sd_hint_id";//SD卡提示ID
    public static final String ACTION_SP_WIFI_CONNECT_TIMEOUT = "action_sp_wifi_connect_timeout";//连接WIFI失败

    //-------------------------相册---------------------------------
    public static final String ACTION_DELETE_SINGLE_YUNTAI_FILE_COMPLETE = "action_delete_single_yuntai_file_complete";//删除单个文件完成
    public static final String ACTION_CANCLE_SYNCRONIZ = "action_cancle_syncroniz";//手动取消同步
    public static final String ACTION_OPEN_ALBUM_ACTIVITY = "action_open_album_activity";//打开相册
    /**
     * The gimbal-side and local load-complete keys differ only in the YUNTAI and LOACAL parts, and
     * both are needed to tell the two sources apart.
     */
    public static final String ACTION_YUNTAI_FILE_LOAD_COMPLETE = "action_yuntai_file_load_complete";
    public static final String ACTION_LOACAL_FILE_LOAD_COMPLETE = "action_loacal_file_load_complete";
    public static final String ACTION_PUSH_PHOTO_FILE_REMAIN_CNT = "action_push_photo_file_remain_cnt";
    public static final String ACTION_YUNTAI_DOWNLOAD_UI_CHANGE = "action_yuntai_download_ui_change";
    public static final String ACTION_YUNTAI_VERSION_LOCAL_NEED_UPDATE_CLICK = "action_yuntai_version_local_need_update_click";//有新云台固件，点击升级界面按钮
    public static final String ACTION_YUNTAI_VERSION_LOCAL_NEED_UPDATE = "action_yuntai_version_local_need_update";// 有新云台固件
    public static final String ACTION_START_REQUEST_YUNTAI_VERSION = "action_start_request_yuntai_version";// 开始请求云台版本号
    //-------------------------------iotCamera 固件升级-------
    public static final String ACTION_SP_LOAD_UPGRADE_FW_STATE = "action_sp_load_upgrade_fw_state";
    public static final String ACTION_SP_PUSH_UPGRADE_STATUS = "action_sp_push_upgrade_status";
    public static final String ACTION_SP_SET_UPGRADE_START = "action_sp_set_upgrade_start";

    //-------------------------------文件数量------------------------
    public static final String ACTION_START_GET_FILE_COUNT = "action_start_get_file_count";//获取文件数量
    /**
     * A _RETURN key pairs by stem with the start key above it; the two must keep different values
     * or a reply would match the request.
     */
    public static final String ACTION_START_GET_FILE_COUNT_RETURN = "action_start_get_file_count_return";//获取文件数量回调
    //-----------------------------iot回调-------------------------------
    public static final String ACTION_SP_WIFI_CONNECT = "action_sp_wifi_connect";//WIFI连接状态
    /**
     * This key lacks the ACTION_ prefix, like GET_CAMERA_ATTR_RETURN below, yet its value still
     * follows the lower-case name rule.
     */
    public static final String GET_VIDEO_OR_PICTURE_PARAMETER_RETURN = "get_video_or_picture_parameter_return";//获取所有相片和视频的参数
    public static final String ACTION_BATTERY_CHANGED = "action_battery_changed";//电量变化
    public static final String GET_CAMERA_ATTR_RETURN = "get_camera_attr_return";//获取照相相关参数回调
    public static final String ACTION_SP_GET_WIFI_CONNECT_KEY = "action_sp_get_wifi_connect_key";
    public static final String ACTION_SP_PUSH_PREIVEW_ALLOW = "action_sp_push_preivew_allow";
    public static final String ACTION_FOUCUS_RESULT_RETURN = "action_foucus_result_return";//手动对焦的返回信息
    public static final String ACTION_SP_GET_SYSTEM_TIME = "action_sp_get_system_time";
    public static final String ACTION_SP_SD_FORMAT_RETURN = "action_sp_sd_format_return";
    public static final String ACTION_VIDEO_RECODE_TIME = "action_video_recode_time";//视频录制时间
    public static final String ACTION_VIDEO_RECODE_RETURN = "action_video_recode_return";
    public static final String ACTION_PICTURE_RECODE_RETURN = "action_picture_recode_return";
    public static final String ACTION_SET_WORKMODE_RETURN = "action_set_workmode_return";
    public static final String ACTION_SHOW_YELLOW_HINT = "action_show_yellow_hint";//显示文字提示
    public static final String ACTION_SEND_GET_KEY_SUCCEED = "action_send_get_key_succeed";//连接WIFI成功之后，告诉界面
    public static final String ACTION_SET_LEFT_BURVIEWGONE = "action_set_left_burviewgone";
    public static final String ACTION_PARSESP_SET_TRACK_LAPSE_POINT = "action_parsesp_set_track_lapse_point";
    /**
     * The Bluetooth keys come as on and off or succeed and failure pairs, each with its own value.
     */
    public static final String ACTION_ACL_CONNECTED = "action_acl_connected";//蓝牙连接成功
    public static final String ACTION_BLUETOOTH_OPEN_SCO_SUCCEED = "action_bluetooth_open_sco_succeed";//蓝牙传输数据通道打开
    public static final String ACTION_BLUETOOTH_OPEN_SCO_FAILURE = "action_bluetooth_open_sco_failure";//蓝牙传输数据通道打开失败
    public static final String ACTION_BLUETOOTH_SCO_OFF = "action_bluetooth_sco_off";//蓝牙无法传输数据
    public static final String ACTION_BLUETOOTH_SCO_ON = "action_bluetooth_sco_on";//正常传输数据
    public static final String ACTION_GET_GIMBAL_ATTR_RETURN = "action_get_gimbal_attr_return";//获取云台属性
    public static final String ACTION_TRACK_RETURN_TOUCH = "action_track_return_touch";
    public static final String ACTION_TRACK_RETURN_INFO = "action_track_return_info";
    public static final String ACTION_TRACK_RETURN_INIT = "action_track_return_init";
    public static final String ACTION_TRACK_RETURN_CLOSE = "action_track_return_close";
    public static final String ACTION_SET_FOUCS_RETURN = "action_set_foucs_return";

    /**
     * These two keys differ only in FIRST and SECOND, and their values differ the same way.
     */
    public static final String ACTION_SET_RIGHT_FIRST_PAGE_PARAMETER_CHANGE = "action_set_right_first_page_parameter_change";
    public static final String ACTION_SET_RIGHT_SECOND_PAGE_PARAMETER_CHANGE = "action_set_right_second_page_parameter_change";
    public static final String ACTION_RIGHT_DIALOG_SHOW = "action_right_dialog_show";
    public static final String ACTION_START_GET_VIDEO_ARR = "action_start_get_video_arr";//获取视频集合
    /**
     * This key and the one above differ only in PICTURE and VIDEO, so a receiver matching text can
     * tell which collection is meant.
     */
    public static final String ACTION_START_GET_PICTURE_ARR = "action_start_get_picture_arr";//获取照片集合
}
