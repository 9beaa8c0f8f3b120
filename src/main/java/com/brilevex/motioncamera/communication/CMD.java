/*
 * Holds the constants the app uses to talk to the camera: where to reach it, reply and status
 * strings, the tracking frame size, numeric command IDs and work-state codes. The int and literal
 * String constants are compile-time constants and are copied into callers when they compile, so
 * changing one needs callers rebuilt. CMDIP and CMDURL are not such constants; they are computed
 * once when the class loads.
 */
package com.brilevex.motioncamera.communication;

public class CMD {
    /**
     * The camera's address: the system property "camera.ip" where a run sets it (runs and tests
     * point it at this machine), else the camera's own 192.168.0.1.
     */
    public static final String CMDIP=System.getProperty("camera.ip", "192.168.0.1");
    /**
     * CMDPORT is not part of CMDURL, so file URLs go to HTTP's default port. Code that needs 8088
     * must add it itself.
     */
    public static final int CMDPORT=8088;
    /**
     * CMDURL is built from this prefix at class load.
     */
    public static final String CMDHead="http://";
    /**
     * Prefix of the camera's file URLs, "http://" + CMDIP + "/".
     */
    public static final String CMDURL=CMDHead + CMDIP + "/";
    /**
     * A fixed lowercase text; any matching against it, and its case handling, is left to callers.
     */
    public static final String WifiContainVmate="vmate";
    /**
     * Status values are Strings "0" and "1", so compare them with equals(), not ==.
     */
    public static final String stopStatus="0";
    public static final String startStatus="1";
    /**
     * Has the same text as stopStatus, so a "0" means success only where a reply result is being
     * read.
     */
    public static final String returnSucceedStatus="0";
    /**
     * A String "-100", not an int, so compare it as text.
     */
    public static final String EMPTY_CONTENT = "-100";
    /**
     * TrackingWidth and TrackingHeight form one size, 426 by 240, and belong together.
     */
    public static final int TrackingWidth=426;
    public static final int TrackingHeight=240;

    /**
     * The high byte of each command ID groups them: 0x01 SD card and files, 0x02 device, Wi-Fi and
     * upgrade, 0x03 gimbal and tracking, 0x04 camera exposure and focus, 0x05 preview, 0x06 video,
     * 0x07 photo. 0x006f sits alone in the 0x00 group.
     */
    public static final int SP_PUSH_TRACK_INFO = 0x006f;   //推送实时获取图像跟踪信息

    public static final int SP_PUSH_SD_HINT_ID = 0x0107;	//推送SD卡状态改变

    public static final int SP_PUSH_PREIVEW_ALLOW = 0x0508;	//允许/禁止推流预览
    public static final int SP_PUSH_WIFI_STATUS = 0x0211; //wifi 状态

    /**
     * In the video group, each set ID is even and its get ID is one higher: 0x0600/0x0601
     * resolution, 0x0602/0x0603 frame rate, 0x0604/0x0605 encoding, 0x0606/0x0607 mute,
     * 0x0608/0x0609 volume.
     */
    public static final int SP_SET_VIDEO_RESOLUTION = 0x0600;  //视频分辨率索引
    public static final int SP_SET_VIDEO_FRAME_RATE = 0x0602;  //视频帧率

    public static final int SP_SET_VENC_FORMAT = 0x0604;       //视频编码格式
    public static final int SP_SET_AUDIO_STATUS = 0x0606;      //视频录制静音标志

    public static final int SP_SET_AUDIO_VOLUME = 0x0608;      //视频录制音量

    /**
     * The lapse IDs run 0x060A static, 0x060B dynamic, 0x060C tracking, 0x060D tracking preview.
     * Their declaration order differs, and only the numeric values matter.
     */
    public static final int SP_SET_STATIC_LAPSE_ATTR = 0x060A; //设置静态延时摄影属性

    public static final int SP_SET_TRACK_LAPSE_ATTR = 0x060C;   //设置跟踪延时摄影属性
    public static final int SP_SET_TRACK_LAPSE_PREVIEW = 0x060D;   //跟踪延时摄影预览
    public static final int SP_SET_SLOW_ATTR = 0x060E;         //设置慢动作属性

    public static final int SP_SET_VIDEO_RECORD_STATUS = 0x060F; //设置视频录像状态

    public static final int SP_PUSH_REC_EXEC_REMAIN_TIME = 0x0611; //推送录像剩余时间

    public static final int SP_SET_DYNAMIC_LAPSE_ATTR = 0x060B;       //动态延时摄影参数

    /**
     * Java reads a 0X prefix the same as 0x, so 0X040D equals 0x040D and 0X030a equals 0x030A.
     */
    public static final int SP_PUSH_FOCUS_RESULT = 0X040D;     // 推送对焦结果

    public static final int SP_PUSH_TRACK_BOX = 0X030C;         //推送跟踪目标框

    public static final int SP_SET_TRACK_BOX = 0X030B;         //设置跟踪目标框

    /**
     * Here the get ID 0x0309 is one below the set ID 0x030A, unlike the video pairs.
     */
    public static final int SP_SET_TRACK_LAPSE_POINT = 0X030a;         //保存图像延时摄影关键点

    public static final int SP_GET_TRACK_LAPSE_POINT = 0X0309;         //获取图像延时摄影多关键点

    public static final int SP_SET_GIMBAL_CAL = 0x0308;                //设置云台校准
    public static final int SP_GET_BATTERY_STATUS = 0x0201;         //获取电池状态
    public static final int SP_GET_GIMBAL_ATTR = 0x0300;         //获取云台参数
    public static final int SP_SET_GIMBAL_FOLLOW_MOD = 0x0301;   //设置跟随模式
    public static final int SP_SET_GIMBAL_ROCKER = 0x0304;       //开启/关闭摇杆
    public static final int SP_SET_GIMBAL_REVERSAL = 0x0305;     //云台翻转
    public static final int SP_SET_GIMBAL_POS_RESET = 0x0306;    //云台位置复位
    /**
     * 0x030d follows the tracking-box push 0x030C within the gimbal group.
     */
    public static final int SP_SET_TRACK_STATE = 0x030d;       //设置跟踪启动和停止

    /**
     * Camera set IDs step by two from 0x0400: ISO 0x0400, white balance 0x0402, EV 0x0404, shutter
     * 0x0406, shoot mode 0x0408. Get attributes 0x040A, focus 0x040B and the focus push 0x040D
     * come after.
     */
    public static final int SP_SET_FOCUS = 0x040B;    //设置对焦/手动对焦
    public static final int SP_SET_ISO = 0x0400;       //ISO

    public static final int SP_PUSH_PHOTO_FILE_REMAIN_CNT = 0x070E;         //推送连拍剩余张数

    public static final int SP_SET_EV = 0x0404;       //EV

    public static final int SP_SET_SHUTTER  = 0x0406;       // 设置快门

    public static final int SP_SET_WB  = 0x0402;       // 设置白平衡

    public static final int SP_GET_CAMERA_ATTR  = 0x040A;       //获取相机参数
    public static final int SP_SET_SHOOTMODE  = 0x0408;       //设置拍摄模式

    public static final int SP_GET_VIDEO_RESOLUTION  = 0x0601;       //获取视频分辨率索引
    public static final int SP_GET_VIDEO_FRAME_RATE  = 0x0603;       //获取视频帧率
    public static final int SP_GET_VENC_FORMAT  = 0x0605;       //获取视频编码格式
    public static final int SP_GET_AUDIO_STATUS  = 0x0607;       //获取静音标志
    public static final int SP_GET_AUDIO_VOLUME  = 0x0609;       //获取视频录制音量

    /**
     * Photo pairs use even set and odd get IDs: 0x0700/0x0701 format, 0x0702/0x0703 scale,
     * 0x0704/0x0705 delay. The delay set is declared after its get.
     */
    public static final int SP_SET_PHOTO_FORMAT  = 0x0700;       //设置拍照格式
    public static final int SP_SET_PHOTO_SCALE  = 0x0702;       //设置拍照比例
    public static final int SP_GET_PHOTO_FORMAT  = 0x0701;       //获取拍照格式
    public static final int SP_GET_PHOTO_DELAY_TIME  = 0x0705;       //获取拍照延时时间
    public static final int SP_GET_PHOTO_SCALE  = 0x0703;       //获取拍照比例
    public static final int SP_SET_PHOTO_DELAY_TIME = 0x0704; //设置拍照延时时间

    public static final int SP_PUSH_PHOTO_COUNTDOWN = 0x0706; //拍照倒计时

    public static final int SP_SET_PANO_ATTR = 0x0707; //设置全景拍摄参数

    public static final int SP_PUSH_PANO_NUM = 0x0708;  //全景张数
    public static final int SP_SET_MULTI_FOCUS_ATTR = 0x0709;   //设置多张对焦参数
    public static final int SP_SET_LIGHT_STREAKS_ATTR = 0x070a;   //设置光绘参数
    public static final int SP_SET_NIGHT_SHOT_ATTR = 0x070b;   //设置夜景参数
    /**
     * Start/stop 0x070c, get attributes 0x070d and the remaining-count push 0x070E close the photo
     * group.
     */
    public static final int SP_SET_PHOTO_RECORD_STATUS = 0x070c;         //设置拍照(启动/停止)

    public static final int SP_GET_PHOTO_ATTR = 0x070d;          //获取拍照相关参数

    public static final int SP_SD_FORMAT = 0x0101;				//SD卡格式化
    public static final int SP_SD_ADD_FILE = 0x0102;			//添加文件

    public static final int SP_SD_DEL_FILE = 0x0103;			    //删除文件
    public static final int SP_SD_DEL_ALL_FILE = 0x0104;			//删除所有文件
    public static final int SP_GET_SD_STATUS_INFO = 0x0105;      //获取SD卡信息
    public static final int SP_GET_FILE_COUNT = 0x0108;         //获取文件个数

    public static final int SP_GET_FILE_LIST = 0x0109;         //获取文件列表

    public static final int SP_GET_FILE_INFO = 0x010a;         //获取文件描述信息

    public static final int SP_GET_DEVICE_VERSION = 0x0202;      //获取设备版本信息
    public static final int SP_GET_SYSTEM_TIME = 0x0203;      //获取系统时间
    public static final int SP_SET_SYSTEM_TIME = 0x0204;      //设置系统时间

    /**
     * The get-key ID 0x0206 is one below connect 0x0207. Upgrade start 0x0208 and its push 0x0209
     * follow, and 0x020F checks the server.
     */
    public static final int SP_WIFI_CONNECT = 0x0207;  		 //连接WIFI
    public static final int SP_GET_WIFI_CONNECT_KEY = 0x0206;  		 //获取连接WIFI key
    public static final int SP_PUSH_UPGRADE_STATUS = 0x0209;  		 //推送升级事件
    public static final int SP_SET_UPGRADE_START = 0x0208;  		 //开始升级


    public static final int SP_LOAD_UPGRADE_FW_STATE = 0x020F;  		 //查询服务器是否有升级包


    /**
     * The work states are distinct ints 0, 2, 3 and 4, not a contiguous range, so compare them by
     * value rather than indexing or iterating by them.
     */
    public static final int VideoRecoding =0;
    public static final int PictureRecoding =3;
    public static final int VideoInit=2;
    public static final int PictureInit =4;

    public static final String ADD_POINT = "add_point";
}
