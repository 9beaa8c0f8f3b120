/*
 * Static helpers for a camera app: storage queries and size strings, custom toasts, EXIF rotation,
 * clock and date text, the table of shooting modes and the settings rows each mode shows, screen
 * brightness, and reads and writes of settings held in MotioncameraAccount. A shooting model is
 * passed as a string code from "0" to "9". initShootingList assigns these codes to modes, and
 * initShootingModelRightParameterList and changeIsVideoValue branch on the same codes, so a new
 * mode needs a case in all three. queryWithStorageManager relies on getTotalSize and getUnit for
 * its totals and strings. Two pieces of static state are kept: the last plain toast, and a
 * per-thread cache of date formatters.
 */
package com.brilevex.motioncamera.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.parameter.LLParameter;
import com.brilevex.motioncamera.parameter.MemoryInfo;
import com.brilevex.motioncamera.parameter.ShootingModelItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class UtilFunction {
    /**
     * Last toast shown by showToast, kept so the next call can cancel it; showToastYellow never
     * touches it.
     */
    private static Toast toastStart = null;

    /**
     * 取sd卡剩余空间
     */
    public static long getSDAvailableSize() {
        // Returns the bytes this process can write on the primary external storage volume.
        // File.getUsableSpace gives 0 when the path does not name a partition, so an unavailable
        // volume reads as 0 rather than throwing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path == null) {
            return 0;
        } else {
            File file = new File(path);
            return file.getUsableSpace();
        }
    }

    /**
     * 取sd卡总容量
     */
    public static long getSDTotalSize() {
        // Same lookup as getSDAvailableSize, but returns the full capacity of the volume, free or
        // not.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path == null) {
            return 0;
        } else {
            File file = new File(path);
            return file.getTotalSpace();
        }
    }

    /**
     * Shows a short centered toast built from customtoastlayout; a null text or null context makes
     * it a no-op. Like any Toast, it must be created on a thread that has a Looper.
     */
    public static void showToast(String text, Context cx) {
        if (text == null) return;
        if (cx == null) return;
        // The application context is used for both inflation and the toast, so the static field
        // never holds on to an Activity.
        Context applicationContext = cx.getApplicationContext();
        View view = View.inflate(applicationContext, R.layout.customtoastlayout, null);
        TextView viewById = view.findViewById(R.id.mymessage);
        viewById.setText(text);
        viewById.setLetterSpacing(0.05f);
        // Cancelling the previous toast first means rapid calls replace the message on screen
        // instead of queueing one after another.
        if (toastStart != null) toastStart.cancel();
        toastStart = new Toast(applicationContext);
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     * Yellow variant built from customtoastyellowlayout with the caller's context. It uses a local
     * Toast, so showToast never cancels it and several can queue up.
     */
    public static void showToastYellow(String text, Context cx) {
        if (text == null) return;
        if (cx == null) return;
        View view = View.inflate(cx, R.layout.customtoastyellowlayout, null);
        TextView viewById = view.findViewById(R.id.mymessage);
        viewById.setText(text);
        viewById.setLetterSpacing(0.05f);
        Toast toastStart = new Toast(cx);
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     * Converts the EXIF orientation tag of an image file into clockwise degrees: 90, 180 or 270
     * for the three plain rotation values. It returns 0 for a null path, an unreadable file, a
     * missing tag, normal orientation, and every mirrored or transposed value.
     */
    public static int getExifOrientation(String filepath) {
        if (filepath == null) {
            return 0;
        }
        ExifInterface ef = null;
        // A file that cannot be opened leaves ef null, and the method then falls through to the 0
        // result.
        try {
            ef = new ExifInterface(filepath);
        } catch (IOException ex) {
        }
        int degree = 0;
        if (ef != null) {
            int orientation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }
        return degree;
    }

    public enum MediaLocation {
        Local,
        Yuntai
    }

    /**
     * Turns a duration in milliseconds into "mm:ss", or "hh:mm:ss" once a full hour is reached.
     * Example: 3,725,000 ms gives h = 1, m = 2 and a remainder of 5,000 ms, so s = 5 and the
     * result is "01:02:05". Likewise, 125,000 ms gives "02:05".
     */
    public static String formatetime(int time) {
        // Whole hours come first; minutes and leftover milliseconds are both taken from the
        // remainder after the hours are removed.
        int h = time / (1000 * 60 * 60);//求时
        int m = (time % (1000 * 60 * 60)) / (1000 * 60);//求分
        int miao = (time % (1000 * 60 * 60)) % (1000 * 60);
        // Seconds are rounded, not truncated, so 1,600 ms shows as 2 seconds.
        int s = Math.round((miao * 1f / 1000) * 1f);

        String hour = String.valueOf(h);
        String minute = String.valueOf(m);
        // Rounding can reach 60, as in 59,600 ms → round(59.6) = 60. The value is capped at 59 so
        // the seconds field never reads 60, and nothing is carried into the minutes.
        String seconds = String.valueOf(s == 60 ? 59 : s);
        String hour1 = deal(hour);
        String minute1 = deal(minute);
        String seconds1 = deal(seconds);
        // deal returns the literal "00" for a zero hour, so durations under an hour drop the hour
        // field.
        if (hour1 == "00") {
            return minute1 + ":" + seconds1;
        } else {
            return hour1 + ":" + minute1 + ":" + seconds1;
        }
    }

    /**
     * Pads a number string to at least two characters: "0" becomes "00" and "7" becomes "07",
     * while "12" or "123" are returned unchanged.
     */
    private static String deal(String src) {
        if (src.length() == 1) {
            if ("0".equals(src)) {
                return "00";
            } else {
                return "0" + src;
            }
        }
        return src;
    }

    /**
     * Binary size steps shared by formatFileSize and bytes2kb. GB is 1,073,741,824, which still
     * fits in an int.
     */
    private static final int KB = 1024;
    private static final int MB = KB * 1024;
    private static final int GB = MB * 1024;

    /**
     * Formats a byte count with two decimals in the largest binary unit it reaches, with no space
     * before the unit. Example: 1,536 / 1,024 = 1.5 gives "1.50KB", and 5,000,000 / 1,048,576 ≈
     * 4.768 gives "4.77MB".
     */
    public static String formatFileSize(long length) {
        // "#.00" always prints two fraction digits but sets no minimum number of integer digits.
        DecimalFormat format = new DecimalFormat("#.00");
        String result = "";
        if (length < KB) {
            result = format.format((double) length) + "B";
        } else if (length < MB) {
            result = format.format((double) length / KB) + "KB";
        } else if (length < GB) {
            result = format.format((double) length / MB) + "MB";
        } else {
            result = format.format((double) length / GB) + "GB";
        }
        return result;
    }

    /**
     * Like formatFileSize, but with one decimal in the default locale's number format and a
     * leading space. The integer divisions choose the unit, so bytes / GB ≥ 1 means at least one
     * whole gigabyte. Example: 1,572,864 falls to the MB branch, 1.5, giving " 1.5 MB".
     */
    public static String bytes2kb(long bytes) {
        if (bytes / GB >= 1) {
            return String.format(
                    Locale.getDefault()
                    , " %.1f %s"
                    , bytes * 1.0F / GB
                    , "GB");
        } else if (bytes / MB >= 1) {
            return String.format(
                    Locale.getDefault()
                    , " %.1f %s"
                    , bytes * 1.0F / MB
                    , "MB");
        } else if (bytes / KB >= 1) {
            return String.format(
                    Locale.getDefault()
                    , " %.1f %s"
                    , bytes * 1.0F / KB
                    , "KB");
        } else {
            // Below 1,024 the plain count is returned with no leading space and no decimals, as in
            // "512B".
            return bytes + "B";
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own map from pattern to
     * formatter; the map starts empty the first time a thread uses it.
     */
    private static ThreadLocal<Map<String, DateFormat>> local = new ThreadLocal<Map<String, DateFormat>>() {
        @Override
        protected Map<String, DateFormat> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * Pattern used by getDateFormat when it is given a null or empty pattern.
     */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取日期文件名
     *
     * @Title: getDateFileNameString
     * @return String 返回类型
     * @throws Exception
     */
    public static String getDateFileNameString(long createTile) throws Exception {
        // Formats epoch milliseconds in the default time zone, with the date joined to the hour
        // and minute by an underscore.
        DateFormat dateFormat = getDateFormat("yyyy-MM-dd_HH:mm");
        return dateFormat.format(new Date(createTile));
    }

    /**
     * 获取日期字符串
     *
     * @Title: getDateString
     * @return String 返回类型
     * @throws Exception
     */
    public static String getDateString(long createTile) throws Exception {
        // Date part only, in the default time zone.
        DateFormat dateFormat = getDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(createTile));
    }

    /**
     * 获取精确到秒的日期字符串
     *
     * @Title: getDatePANOString
     * @return String 返回类型
     * @throws Exception
     */
    public static String getDatePANOString(long createTile) throws Exception {
        // Same layout as getDateFileNameString, with seconds added.
        DateFormat dateFormat = getDateFormat("yyyy-MM-dd_HH:mm:ss");
        return dateFormat.format(new Date(createTile));
    }

    /**
     * Returns the calling thread's cached formatter for the pattern, creating and storing it on
     * the first request. Each formatter takes the default locale and time zone when it is created,
     * so a later change to either is not seen by formatters already cached on that thread.
     */
    private static DateFormat getDateFormat(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        }
        Map<String, DateFormat> dateFormatCache = local.get();
        DateFormat dateFormat = dateFormatCache.get(pattern);
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(pattern);
            dateFormatCache.put(pattern, dateFormat);
        }
        return dateFormat;
    }

    /**
     * Builds the ten selectable shooting modes, each with a name string, a model code and selected
     * and unselected icons; a null context returns null instead of a list. List order is not code
     * order: positions 0 to 9 hold codes "0", "5", "1", "6", "2", "7", "3", "8", "4", "9". Callers
     * must therefore match on the model code, not on the list index.
     */
    public static List<ShootingModelItem> initShootingList(Context mContext) {
        if (mContext == null) {
            return null;
        }
        List<ShootingModelItem> shootingItemList = new ArrayList<>();

        //第一个元素：普通拍照
        ShootingModelItem shootingItem1 = new ShootingModelItem();
        shootingItem1.setNameID(R.string.m_ordinary_photo);
        shootingItem1.setShootingModel("0");
        shootingItem1.setSelectImageID(R.mipmap.icon_photo_selected_mode);
        shootingItem1.setUnSelectImageID(R.mipmap.icon_photo_mode);
        shootingItemList.add(shootingItem1);

        //第二个元素：普通摄像
        ShootingModelItem shootingItem2 = new ShootingModelItem();
        shootingItem2.setNameID(R.string.m_ordinary_film);
        // Codes "5" to "9" are the ones changeIsVideoValue treats as video modes.
        shootingItem2.setShootingModel("5");
        shootingItem2.setSelectImageID(R.mipmap.icon_video_selected_mode);
        shootingItem2.setUnSelectImageID(R.mipmap.icon_video_mode);
        shootingItemList.add(shootingItem2);


        //第三个元素：全景模式
        ShootingModelItem shootingItem3 = new ShootingModelItem();
        shootingItem3.setNameID(R.string.m_super_photo);
        shootingItem3.setShootingModel("1");
        shootingItem3.setSelectImageID(R.mipmap.icon_panoramic_selected_mode);
        shootingItem3.setUnSelectImageID(R.mipmap.icon_panoramic_mode);
        shootingItemList.add(shootingItem3);


        //第四个元素：追逐延时
        ShootingModelItem shootingItem4 = new ShootingModelItem();
        shootingItem4.setNameID(R.string.m_track_delay);
        shootingItem4.setShootingModel("6");
        shootingItem4.setSelectImageID(R.mipmap.icon_trackdelay_selected_mode);
        shootingItem4.setUnSelectImageID(R.mipmap.icon_trackdelay_mode);
        shootingItemList.add(shootingItem4);

        //第五个元素：光场拍摄
        ShootingModelItem shootingItem5 = new ShootingModelItem();
        shootingItem5.setNameID(R.string.m_light_field);
        shootingItem5.setShootingModel("2");
        shootingItem5.setSelectImageID(R.mipmap.icon_lightfield_selected_mode);
        shootingItem5.setUnSelectImageID(R.mipmap.icon_lightfield_mode);
        shootingItemList.add(shootingItem5);

        //第六个元素：静态延时
        ShootingModelItem shootingItem6 = new ShootingModelItem();
        shootingItem6.setNameID(R.string.m_static_time_delay);
        shootingItem6.setShootingModel("7");
        shootingItem6.setSelectImageID(R.mipmap.icon_delay_selected_mode);
        shootingItem6.setUnSelectImageID(R.mipmap.icon_delay_mode);
        shootingItemList.add(shootingItem6);

        //第七个元素：光绘拍摄
        ShootingModelItem shootingItem7 = new ShootingModelItem();
        shootingItem7.setNameID(R.string.m_light_painting);
        shootingItem7.setShootingModel("3");
        shootingItem7.setSelectImageID(R.mipmap.icon_lightpainting_selected_mode);
        shootingItem7.setUnSelectImageID(R.mipmap.icon_lightpainting_mode);
        shootingItemList.add(shootingItem7);

        //第八个元素：动态延时
        ShootingModelItem shootingItem8 = new ShootingModelItem();
        shootingItem8.setNameID(R.string.m_dynamic_time_delay);
        shootingItem8.setShootingModel("8");
        shootingItem8.setSelectImageID(R.mipmap.icon_movingdelay_selected_mode);
        shootingItem8.setUnSelectImageID(R.mipmap.icon_movingdelay_mode);
        shootingItemList.add(shootingItem8);

        //第九个元素：夜景曝光
        ShootingModelItem shootingItem9 = new ShootingModelItem();
        shootingItem9.setNameID(R.string.m_night_exposure);
        shootingItem9.setShootingModel("4");
        shootingItem9.setSelectImageID(R.mipmap.icon_nightview_selected_mode);
        shootingItem9.setUnSelectImageID(R.mipmap.icon_nightview_mode);
        shootingItemList.add(shootingItem9);

        //第十个元素：慢动作
        ShootingModelItem shootingItem10 = new ShootingModelItem();
        shootingItem10.setNameID(R.string.m_slow_motion);
        shootingItem10.setShootingModel("9");
        shootingItem10.setSelectImageID(R.mipmap.icon_slow_selected_mode);
        shootingItem10.setUnSelectImageID(R.mipmap.icon_slow_mode);
        shootingItemList.add(shootingItem10);

        return shootingItemList;
    }

    /**
     * Builds the settings rows shown for one shooting model code. Each row but the last gets a
     * picker list from ParameterListUtils, a label and type 0; the last row is type 1 and gets
     * neither. There are 3 rows for "0", "1", "2" and "9"; 4 rows for "5", "3", "4" and any
     * unknown code; and 6 rows for "6", "7" and "8". mContext must be non-null, because every
     * branch reads strings from it.
     */
    public static List<LLParameter> initShootingModelRightParameterList(String shootingModel, Context mContext) {

        List<LLParameter> RightParameterList = new ArrayList<>();

        // All six rows are created up front; branches that need fewer simply leave the rest out of
        // the list.
        LLParameter parameterItem1 = new LLParameter();
        LLParameter parameterItem2 = new LLParameter();
        LLParameter parameterItem3 = new LLParameter();
        LLParameter parameterItem4 = new LLParameter();
        LLParameter parameterItem5 = new LLParameter();
        LLParameter parameterItem6 = new LLParameter();

        // A switch on a String throws NullPointerException when shootingModel is null, so callers
        // must always pass a code.
        switch (shootingModel) {
            case "0":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getPictureFormatlist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getPictureScalelist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_size_of_picture));
                parameterItem2.setType(0);

                parameterItem3.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);

                break;
            case "5":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getVideoResolutionlist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_resolution));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getVideoFPSlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_frame_rate));
                parameterItem2.setType(0);

                parameterItem3.setListPicker(ParameterListUtils.getInstance().getVideoFormatlist());
                parameterItem3.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem3.setType(0);

                parameterItem4.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                RightParameterList.add(parameterItem4);


                break;
            case "1":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getPictureSuperPhotoAnglelist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_select));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getPictureScalelist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_size_of_picture));
                parameterItem2.setType(0);

                parameterItem3.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                break;

            case "2":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getPictureScalelist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_size_of_picture));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getPictureLightFieldPhotoslist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_photos));
                parameterItem2.setType(0);

                parameterItem3.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                break;

            case "3":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getPictureLightPaintingStrengthlist(mContext));
                parameterItem1.setDescribeText(mContext.getString(R.string.m_strength));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getPictureFormatlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem2.setType(0);

                parameterItem3.setListPicker(ParameterListUtils.getInstance().getPictureScalelist());
                parameterItem3.setDescribeText(mContext.getString(R.string.m_size_of_picture));
                parameterItem3.setType(0);

                parameterItem4.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                RightParameterList.add(parameterItem4);
                break;

            case "4":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getPictureNightExposureTimelist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_time));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getPictureFormatlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem2.setType(0);

                parameterItem3.setListPicker(ParameterListUtils.getInstance().getPictureScalelist());
                parameterItem3.setDescribeText(mContext.getString(R.string.m_size_of_picture));
                parameterItem3.setType(0);

                parameterItem4.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                RightParameterList.add(parameterItem4);
                break;
            // The three time-lapse codes share one layout: interval, duration, photo count, a
            // keep-screen-on switch, and resolution.
            case "6":
            case "7":
            case "8":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getIntervallist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_photo_interval));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getDurationlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_time_of_duration));
                parameterItem2.setType(0);

                parameterItem3.setListPicker(ParameterListUtils.getInstance().getPicturecountlist());
                parameterItem3.setDescribeText(mContext.getString(R.string.m_photos));
                parameterItem3.setType(0);

                parameterItem4.setListPicker(ParameterListUtils.getInstance().getScreenKeepOnSwitchlist(mContext));
                parameterItem4.setDescribeText(mContext.getString(R.string.m_screen_always_on));
                parameterItem4.setType(0);

                parameterItem5.setListPicker(ParameterListUtils.getInstance().getVideoResolutionlist());
                parameterItem5.setDescribeText(mContext.getString(R.string.m_resolution));
                parameterItem5.setType(0);

                parameterItem6.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                RightParameterList.add(parameterItem4);
                RightParameterList.add(parameterItem5);
                RightParameterList.add(parameterItem6);
                break;

            case "9":
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getVideoFormatlist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getSlowResolutionlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_slow_attr));
                parameterItem2.setType(0);

                parameterItem3.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                break;
            // Any code not listed above, an empty string included, gets the same four rows as the
            // normal video code "5".
            default:
                parameterItem1.setListPicker(ParameterListUtils.getInstance().getVideoResolutionlist());
                parameterItem1.setDescribeText(mContext.getString(R.string.m_resolution));
                parameterItem1.setType(0);

                parameterItem2.setListPicker(ParameterListUtils.getInstance().getVideoFPSlist());
                parameterItem2.setDescribeText(mContext.getString(R.string.m_frame_rate));
                parameterItem2.setType(0);

                parameterItem3.setListPicker(ParameterListUtils.getInstance().getVideoFormatlist());
                parameterItem3.setDescribeText(mContext.getString(R.string.m_format));
                parameterItem3.setType(0);

                parameterItem4.setType(1);

                RightParameterList.add(parameterItem1);
                RightParameterList.add(parameterItem2);
                RightParameterList.add(parameterItem3);
                RightParameterList.add(parameterItem4);
                break;
        }
        return RightParameterList;
    }

    /**
     * Sums capacity and free space over storage volumes by reflection on StorageManager, and fills
     * a MemoryInfo with byte counts and display strings; a null context returns null. Below API 23
     * it walks getVolumeList and adds each volume's file-system space. From API 23 on it walks
     * getVolumes, keeps only entries whose type field is 1, and asks the platform for the volume
     * size where the API level allows.
     */
    public static MemoryInfo queryWithStorageManager(Context context) {
        if (context == null) return null;
        StorageManager m_storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Divisor passed to getUnit for the display strings. It stays 1024 unless the API 26+
        // branch switches it to 1000. Example: 64,000,000,000 bytes reads " 59.60 GB" with 1024
        // and " 64.00 GB" with 1000.
        float unit = 1024;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        MemoryInfo memoryInfo = new MemoryInfo();
        if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
            //6.0以下通过反射调用StorageManager.getVolumeList()
            try {
                StorageVolume[] volumes = (StorageVolume[]) StorageManager.class.getDeclaredMethod("getVolumeList")
                        .invoke(m_storageManager);
                if (volumes != null) {
                    int length = volumes.length;
                    Method methodGetPath = null;
                    long total = 0;
                    long availableExternal = 0;
                    for (int i = 0; i < length; i++) {

                        // getPathFile is looked up once on the first volume's class and reused for
                        // the remaining volumes.
                        if (methodGetPath == null)
                            methodGetPath = volumes[i].getClass().getDeclaredMethod("getPathFile");
                        File externalDir = (File) methodGetPath.invoke(volumes[i]);
                        total += externalDir.getTotalSpace();
                        availableExternal += externalDir.getUsableSpace();
                        // The setters run on every pass, so after the loop they hold the running
                        // totals over all volumes; with zero volumes nothing is set.
                        memoryInfo.setTotalSize(total);
                        memoryInfo.setAvailableSize(availableExternal);
                        memoryInfo.setTotalSizeString(getUnit(total, 1024));
                        memoryInfo.setAvailableSizeString(getUnit(availableExternal, 1024));
                    }
                }
            } catch (NoSuchMethodException e) {
                // Each of the three reflection failures is printed, and the method returns
                // memoryInfo as filled so far, possibly with nothing set.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (android.os.Build.VERSION_CODES.M <= currentapiVersion) {
            try {
                // The result is cast to a raw List, so each element below is handled only through
                // reflection.
                List<Object> storageVolumes = (List) (StorageManager.class.getDeclaredMethod("getVolumes")
                        .invoke(m_storageManager));
                long total = 0;
                long used = 0;
                for (Object storageVolume : storageVolumes) {
                    // Reads the public int field "type" on each volume object; only entries equal
                    // to 1 add to the totals.
                    int type = storageVolume.getClass().getField("type").getInt(storageVolume);//获取存储类型
                    if (type == 1) {
                        long volumeTotal;
                        // The size source depends on the API level. API 26 and up asks
                        // StorageStatsManager through getTotalSize with the volume's fsUuid. API
                        // 25 asks StorageManager.getPrimaryStorageSize. API 23 and 24 start from
                        // 0, so the file-system size below is used.
                        if (currentapiVersion >= Build.VERSION_CODES.O) {
                            volumeTotal = getTotalSize((String) storageVolume.getClass().getDeclaredMethod("getFsUuid").invoke(storageVolume),
                                    context);
                            // From here on, every getUnit string uses 1000, including the totals
                            // of volumes already summed.
                            unit = 1000;
                        } else if (currentapiVersion >= Build.VERSION_CODES.N_MR1) {
                            volumeTotal = (long) (StorageManager.class.getMethod("getPrimaryStorageSize").invoke(m_storageManager));
                        } else {
                            volumeTotal = 0;
                        }
                        // Volumes that are not mounted readable add nothing, not even their size.
                        boolean mounted = (boolean) storageVolume.getClass().getDeclaredMethod("isMountedReadable").invoke(storageVolume);
                        if (mounted) {
                            File file = (File) storageVolume.getClass().getDeclaredMethod("getPath").invoke(storageVolume);
                            // A size of zero from the branches above falls back to the capacity
                            // reported by the file system for the volume path.
                            if (volumeTotal == 0) {
                                volumeTotal = file.getTotalSpace();
                            }
                            file.getTotalSpace();
                            // Used space is the chosen total minus the file-system free bytes.
                            // Example: a total of 64,000,000,000 with 40,000,000,000 free adds
                            // 24,000,000,000 to used.
                            used += volumeTotal - file.getFreeSpace();
                            total += volumeTotal;
                        }
                    }
                }

                memoryInfo.setTotalSize(total);
                // Available space is derived as total minus used, not read directly. With the
                // example above, it comes back to the 40,000,000,000 free bytes.
                long available = total - used;
                memoryInfo.setAvailableSize(available);
                memoryInfo.setTotalSizeString(getUnit(total, unit));
                memoryInfo.setAvailableSizeString(getUnit(available, unit));
                Log.d("UtilFunction", "总内存 total = " + getUnit(total, unit)
                        + "\n已用 used(with system) = " + getUnit(used, 1000)
                        + "\n可用 available = " + getUnit(available, unit));
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure, such as a ClassCastException from an unexpected return type,
                // is also only printed before the partial result is returned.
                e.printStackTrace();
            }
        }
        return memoryInfo;
    }

    /**
     * Asks StorageStatsManager for a volume's total bytes; a null uuid string selects
     * StorageManager.UUID_DEFAULT. The listed errors, including the IOException that getTotalBytes
     * can throw, are printed, and -1 is returned. A string not in UUID form makes UUID.fromString
     * throw IllegalArgumentException, which is not among the caught types.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static long getTotalSize(String uuidStr, Context cxt) {
        try {
            UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
            StorageStatsManager manager = cxt.getSystemService(StorageStatsManager.class);
            return manager.getTotalBytes(uuid);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException
                | IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Chooses a unit label by dividing while the value is above 1024, then prints two decimals in
     * the default locale with a leading space. The threshold stays 1024 even when unit is 1000.
     * Example: 1,500 with unit 1000 becomes 1.5, giving " 1.50 KB", while 1,000 with unit 1000
     * stays " 1000.00 B".
     */
    public static String getUnit(float b, float unit) {
        int index = 0;
        float temp = b;
        // The index < 4 check keeps units[index] within the five labels; anything beyond TB stays
        // in TB as a larger number.
        while (temp > 1024 && index < 4) {
            index++;
            temp = temp / unit;
        }
        return String.format(
                Locale.getDefault()
                , " %.2f %s"
                , temp
                , units[index]);
    }

    private static String units[] = new String[]{
            "B"
            , "KB"
            , "MB"
            , "GB"
            , "TB"

    };


    /**
     * Returns the current offset text of the default time zone, wrapped for the locale's text
     * direction. The result depends only on the zone taken from the end calendar.
     */
    public static String getTimeZone() {
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.setTimeZone(end.getTimeZone());
        begin.set(end.get(Calendar.YEAR), 11, 31, 13, 0, 0);
        TimeZone timeZone = end.getTimeZone();
        return getTimeZoneText(timeZone, true);
    }

    /**
     * Formats the zone's offset at the current instant with the pattern "ZZZZ", so any daylight
     * saving in effect right now is reflected. The text is then wrapped for the text direction of
     * the default locale.
     */
    public static String getTimeZoneText(TimeZone tz, boolean longForm) {
        Date nowTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("ZZZZ");
        formatter.setTimeZone(tz);
        String result = formatter.format(nowTime);

        int layoutDir = TextUtils.getLayoutDirectionFromLocale(Locale
                .getDefault());
        // True for any default locale whose layout direction is right to left, not only Arabic
        // ones.
        boolean isArabicLocale = layoutDir == View.LAYOUT_DIRECTION_RTL;

        TextDirectionHeuristic trd = isArabicLocale ? TextDirectionHeuristics.RTL
                : TextDirectionHeuristics.LTR;
        // unicodeWrap adds directional marks where needed, so the offset's sign and digits keep
        // their order when the string sits inside text of the other direction.
        return BidiFormatter.getInstance().unicodeWrap(result, trd);
    }

    /**
     * Converts density-independent pixels to pixels for this display, rounding to the nearest
     * pixel for non-negative input. Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28. A null
     * context returns the dp value unchanged.
     */
    public static int dip2px(Context context, int dipValue) {
        if (context == null) return dipValue;
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * 改变屏幕亮度
     *
     * @param light
     */
    public static void setLight(Activity activity, int light) {
        // Maps light on the 0–255 scale to the window's 0.0–1.0 brightness: 255 gives 1.0 and 128
        // gives about 0.50. Only this activity's window changes, not the system setting, and
        // activity must be non-null. A negative light gives a negative value, which the window
        // treats as no override.
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.screenBrightness = Float.valueOf(light) * (1f / 255f);
        // The change takes effect only once the modified params are set back on the window.
        activity.getWindow().setAttributes(layoutParams);
    }


    /**
     * 获取屏幕亮度
     *
     * @param activity
     * @return
     */
    public static int getScreenBrightness(Activity activity) {
        // Reads the system-wide brightness setting, not any window override made by setLight. A
        // null activity returns 100, and a missing setting prints the error and returns 0.
        if (activity == null) return 100;
        int nowBrightnessValue = 0;

        ContentResolver resolver = activity.getContentResolver();

        try {
            nowBrightnessValue = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return nowBrightnessValue;
    }

    public static String getDelayParameter() {
        // Builds "interval:X;totalTime:Y;num:Z" from the video parameters saved in
        // MotioncameraAccount. The interval is looked up by timeInterval, while both the duration
        // and the photo count are looked up by the same pictureCount value.
        String interval = ParameterListUtils.getInstance().getIntervallistData().get(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.timeInterval);
        String min = ParameterListUtils.getInstance().getDurationDatalist().get(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount);
        // The count entry must be an integer string; otherwise Integer.parseInt throws
        // NumberFormatException.
        int num = Integer.parseInt(ParameterListUtils.getInstance().getPicturecountlist().get(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount));
        return "interval:" + interval + ";" + "totalTime:" + min + ";" + "num:" + num;
    }

    /**
     * 修改MotioncameraAccount的isVideoModel的值
     */
    public static void changeIsVideoValue(String shootingModel) {
        // Sets userInfo.isVideoModel from the model code: "5" to "9" set it to true, "0" to "4"
        // set it to false, and any other code leaves the flag unchanged. A null code throws
        // NullPointerException in the switch.
        switch (shootingModel) {
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
        }
    }

    /**
     * sd卡错误提示
     */

    public static String getSDHintText(Context mConext, int sdStatus) {
        // Maps an SD card status code to its message resource. Codes 257–261 and 264–268 each have
        // a string; every other code, including 262 and 263, yields an empty string, as does a
        // null context.
        if (mConext == null) return "";
        String sdHint = "";
        switch (sdStatus) {
            case 257:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint257);
                break;
            case 258:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint258);
                break;
            case 259:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint259);
                break;
            case 260:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint260);
                break;
            case 261:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint261);
                break;

            case 264:

                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint264);
                break;

            case 265:

                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint265);
                break;
            case 266:

                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint266);
                break;

            case 267:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint267);

                break;

            case 268:
                sdHint = mConext.getResources().getString(R.string.m_sdcard_hint268);

                break;
        }
        return sdHint;
    }

}
