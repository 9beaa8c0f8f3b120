/*
 * Supplies the fixed option lists that the camera settings offer, through one shared instance
 * reached by getInstance. Each getter builds its list on its first call, keeps it in a field, and
 * returns that same list object on every later call. Six label lists have a partner list filled in
 * the same order, so index i in both describes one option: interval, duration, ISO, EV, shutter
 * speed and white balance. Three getters take a Context, which they use only to resolve string
 * resources during that first fill.
 */
package com.brilevex.motioncamera.utils;

import android.content.Context;

import com.brilevex.motioncamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list field stays null until its getter first runs. Every getter treats an empty list as not
 * yet filled. So if a caller clears a returned list, the next call fills it again, while any other
 * change a caller makes to a returned list is seen by every later caller.
 */
public class ParameterListUtils {

    private List<String> pictureSuperPhotoAnglelist;
    private List<String> pictureLightFieldPhotoslist;
    private List<String> pictureLightPaintingStrengthlist;
    private List<String> pictureNightExposureTimelist;
    private List<String> intervallist;
    /**
     * Holds the numeric partner of intervallist; the other fields ending in Data or Datalist play
     * the same role for their label lists.
     */
    private List<String> intervallistData;
    private List<String> durationlist;
    private List<String> durationDatalist;
    private List<String> picturecountlist;
    private List<String> videoResolutionlist;
    private List<String> slowResolutionlist;
    private List<String> videoFPSlist;
    private List<String> videoFormatlist;
    private List<String> videoAudioStatelist;
    private List<String> audioSwitchlist;
    private List<String> screenKeepOnSwitchlist;
    private List<String> pictureScalelist;
    private List<String> pictureFormatlist;

    private List<String> AEList;
    private List<String> ISOList;
    private List<String> EVList;
    private List<String> SECList;
    private List<String> WBList;
    private List<Integer> ISOListData;
    private List<Integer> SECListData;
    private List<Float> EVListData;
    private List<Integer> WBListData;


    /**
     * The single shared instance; it stays null until getInstance first runs.
     */
    public static ParameterListUtils parameterListUtils=null;
    public static ParameterListUtils getInstance(){
        // The outer check lets calls after creation return without taking the class lock.
        if(parameterListUtils==null){
            synchronized (ParameterListUtils.class){
                // Rechecked under the lock so that two threads which both saw null do not each
                // build an instance.
                if(parameterListUtils==null)
                parameterListUtils=new ParameterListUtils();
            }
        }
        return parameterListUtils;
    }

    /**
     * 超级全景角度
     * @return
     */
    public List<String> getPictureSuperPhotoAnglelist() {
        if(pictureSuperPhotoAnglelist==null){
            pictureSuperPhotoAnglelist=new ArrayList<>();
        }
        // Returning the filled list here keeps repeated calls from appending a second copy of the
        // four angles.
        if(pictureSuperPhotoAnglelist.size()>0){
            return pictureSuperPhotoAnglelist;
        }
        pictureSuperPhotoAnglelist.add("90°");
        pictureSuperPhotoAnglelist.add("180°");
        pictureSuperPhotoAnglelist.add("270°");
        pictureSuperPhotoAnglelist.add("3x3°");
        return pictureSuperPhotoAnglelist;
    }

    /**
     * 光场照片列表
     * @return
     */
    public List<String> getPictureLightFieldPhotoslist() {
        if(pictureLightFieldPhotoslist==null){
            pictureLightFieldPhotoslist=new ArrayList<>();
        }
        if(pictureLightFieldPhotoslist.size()>0){
            return pictureLightFieldPhotoslist;
        }
        pictureLightFieldPhotoslist.add("10");
        pictureLightFieldPhotoslist.add("20");
        pictureLightFieldPhotoslist.add("30");
        return pictureLightFieldPhotoslist;
    }

    /**
     * 光绘强度列表
     * @return
     */
    public List<String> getPictureLightPaintingStrengthlist(Context context) {
        if(pictureLightPaintingStrengthlist==null){
            pictureLightPaintingStrengthlist=new ArrayList<>();
        }
        // The context is used only on this first fill; later calls ignore the argument and return
        // the labels resolved then, in the language of that first context.
        if(pictureLightPaintingStrengthlist.size()>0){
            return pictureLightPaintingStrengthlist;
        }
        pictureLightPaintingStrengthlist.add(context.getString(R.string.m_strong));
        pictureLightPaintingStrengthlist.add(context.getString(R.string.m_middle));
        pictureLightPaintingStrengthlist.add(context.getString(R.string.m_weak));
        return pictureLightPaintingStrengthlist;
    }

    /**
     * 夜间曝光时长
     * @return
     */
    public List<String> getPictureNightExposureTimelist() {
        if(pictureNightExposureTimelist==null){
            pictureNightExposureTimelist=new ArrayList<>();
        }
        if(pictureNightExposureTimelist.size()>0){
            return pictureNightExposureTimelist;
        }

            // The bound is inclusive, giving 34 labels from "0s" to "33s".
            for (int i=0;i<=33;i++){
                pictureNightExposureTimelist.add(i+"s");
            }
        return pictureNightExposureTimelist;
    }

    /**
     * 拍照间隔
     * @return
     */
    public List<String> getIntervallist() {
        if(intervallist==null){
            intervallist=new ArrayList<>();
        }
        if(intervallist.size()>0){
            return intervallist;
        }
        intervallist.add("0.2s");
        intervallist.add("0.5s");
        intervallist.add("1s");
        intervallist.add("2s");
        intervallist.add("4s");
        intervallist.add("8s");
        intervallist.add("10s");
        return intervallist;
    }
    /**
     * Index-aligned with getIntervallist and expressed in milliseconds, so "0.2s" at index 0 pairs
     * with "200" and "10s" at index 6 pairs with "10000".
     */
    public List<String> getIntervallistData() {
        if(intervallistData==null){
            intervallistData = new ArrayList<>();
        }else if(intervallistData.size()>0){
            return intervallistData;
        }
        intervallistData.add("200");
        intervallistData.add("500");
        intervallistData.add("1000");
        intervallistData.add("2000");
        intervallistData.add("4000");
        intervallistData.add("8000");
        intervallistData.add("10000");
        return intervallistData;
    }

    /**
     * 拍照时长
     * @return
     */
    public List<String> getDurationlist() {
        if(durationlist==null){
            durationlist=new ArrayList<>();
        }
        if(durationlist.size()>0){
            return durationlist;
        }
        durationlist.add("10s");
        durationlist.add("30s");
        durationlist.add("1min");
        durationlist.add("2min");
        durationlist.add("5min");
        return durationlist;
    }

    /**
     * Index-aligned with getDurationlist and expressed in seconds, so "1min" pairs with "60" and
     * "5min" with "300".
     */
    public List<String> getDurationDatalist() {
        if(durationDatalist==null){
            durationDatalist=new ArrayList<>();
        }
        if(durationDatalist.size()>0){
            return durationDatalist;
        }
        durationDatalist.add("10");
        durationDatalist.add("30");
        durationDatalist.add("60");
        durationDatalist.add("120");
        durationDatalist.add("300");
        return durationDatalist;
    }
    /**
     * 拍照数目
     * @return
     */
    public List<String> getPicturecountlist() {
        // Five fixed counts in ascending order, stored as strings rather than numbers.
        if(picturecountlist==null){
            picturecountlist=new ArrayList<>();
        }
        if(picturecountlist.size()>0){
            return picturecountlist;
        }
        picturecountlist.add("300");
        picturecountlist.add("900");
        picturecountlist.add("1800");
        picturecountlist.add("3600");
        picturecountlist.add("9000");
        return picturecountlist;
    }

    /**
     * 视频分辨率
     * @return
     */
    public List<String> getVideoResolutionlist() {
        if(videoResolutionlist==null){
            videoResolutionlist=new ArrayList<>();
        }
        if(videoResolutionlist.size()>0){
            return videoResolutionlist;
        }
        videoResolutionlist.add("4K");
        videoResolutionlist.add("1080P");
        videoResolutionlist.add("1080P↑");
        return videoResolutionlist;
    }

    /**
     * 慢动作分辨率
     * @return
     */
    public List<String> getSlowResolutionlist() {
        if(slowResolutionlist==null){
            slowResolutionlist=new ArrayList<>();
        }
        if(slowResolutionlist.size()>0){
            return slowResolutionlist;
        }
        // Entries run from the highest multiplier to the lowest, so index 0 is "1080Px8".
        slowResolutionlist.add("1080Px8");
        slowResolutionlist.add("1080Px4");
        slowResolutionlist.add("1080Px2");
        return slowResolutionlist;
    }

    /**
     * 视频帧率
     * @return
     */
    public List<String> getVideoFPSlist() {
        if(videoFPSlist==null){
            videoFPSlist=new ArrayList<>();
        }
        if(videoFPSlist.size()>0){
            return videoFPSlist;
        }
        videoFPSlist.add("24fps");
        videoFPSlist.add("25fps");
        videoFPSlist.add("30fps");
        videoFPSlist.add("50fps");
        videoFPSlist.add("60fps");
        return videoFPSlist;
    }

    /**
     * 视频格式
     * @return
     */
    public List<String> getVideoFormatlist() {
        if(videoFormatlist==null){
            videoFormatlist=new ArrayList<>();
        }
        if(videoFormatlist.size()>0){
            return videoFormatlist;
        }
        videoFormatlist.add("H264");
        videoFormatlist.add("H265");
        return videoFormatlist;
    }


    /**
     * 录音开关
     * @return
     */
    public List<String> getAudioSwitchlist(Context context) {
        if(audioSwitchlist==null){
            audioSwitchlist=new ArrayList<>();
        }
        if(audioSwitchlist.size()>0){
            return audioSwitchlist;
        }
        // Positions 0, 1 and 2 hold the off, denoise and on labels, resolved from the first
        // context passed in.
        audioSwitchlist.add(context.getString(R.string.m_off_audio));
        audioSwitchlist.add(context.getString(R.string.m_denoise));
        audioSwitchlist.add(context.getString(R.string.m_on_audio));
        return audioSwitchlist;
    }

    /**
     * 屏幕常亮开关
     * @return
     */
    public List<String> getScreenKeepOnSwitchlist(Context context) {
        if(screenKeepOnSwitchlist==null){
            screenKeepOnSwitchlist=new ArrayList<>();
        }
        if(screenKeepOnSwitchlist.size()>0){
            return screenKeepOnSwitchlist;
        }
        // Index 0 is the keep-on label and index 1 the off label, the reverse of the audio list's
        // off-first order.
        screenKeepOnSwitchlist.add(context.getString(R.string.m_on_screen));
        screenKeepOnSwitchlist.add(context.getString(R.string.m_off_screen));
        return screenKeepOnSwitchlist;
    }

    /**
     * 比例
     * @return
     */
    public List<String> getPictureScalelist() {
        if(pictureScalelist==null){
            pictureScalelist=new ArrayList<>();
        }
        if(pictureScalelist.size()>0){
            return pictureScalelist;
        }
        pictureScalelist.add("16:9");
        pictureScalelist.add("4:3");
        pictureScalelist.add("3:2");
        return pictureScalelist;
    }

    /**
     * 拍照格式
     * @return
     */
    public List<String> getPictureFormatlist() {
        if(pictureFormatlist==null){
            pictureFormatlist=new ArrayList<>();
        }
        if(pictureFormatlist.size()>0){
            return pictureFormatlist;
        }
        pictureFormatlist.add("JPG");
        pictureFormatlist.add("DNG");
        return pictureFormatlist;
    }

    /**
     * AE
     * @return
     */
    public List<String> getAEList() {
        if(AEList==null){
            AEList=new ArrayList<>();
        }
        if(AEList.size()>0){
            return AEList;
        }

        // Steps of 40 from 0 reach 1000 exactly (25 × 40), giving 26 entries.
        for (int i=0;i<=1000;i+=40){
            AEList.add(i+"");
        }
        return AEList;
    }

    /**
     * ISO
     * @return
     */
    public List<String> getISOList() {
        if(ISOList==null){
            ISOList=new ArrayList<>();
        }
        if(ISOList.size()>0){
            return ISOList;
        }

        // Steps of 100 from 0 to 4000 inclusive give 41 labels, matching getISOListData entry for
        // entry.
        for (int i=0;i<=4000;i+=100){
            ISOList.add(i+"");
        }
        return ISOList;
    }

    /**
     * ISO数值
     * @return
     */
    public List<Integer> getISOListData() {
        if(ISOListData==null){
            ISOListData=new ArrayList<>();
        }
        if(ISOListData.size()>0){
            return ISOListData;
        }

        // The same 41 values as getISOList, but as integers, so the index picked in the label list
        // reads the matching number here.
        for (int i=0;i<=4000;i+=100){
            ISOListData.add(i);
        }
        return ISOListData;
    }

    /**
     * EV
     * @return
     */
    public List<String> getEVList() {
        if(EVList==null){
            EVList=new ArrayList<>();
        }
        if(EVList.size()>0){
            return EVList;
        }
        // The list runs in ascending order from -4.0 to 4.0 in tenths: 1 + 39 negative + 40
        // non-negative + 1 = 81 entries, with "0.0" at index 40.
        EVList.add("-4.0");
        // Counting i and j down yields ascending negatives: i=3, j=9 gives "-3.9", then "-3.8"
        // through "-3.0", "-2.9", and so on to "-0.1".
        for (int i=3;i>=0;i--){
            for (int j=9;j>=0;j--){
                String data="-"+i+"."+j;
                // The i=0, j=0 pass builds "-0.0". It is dropped so that zero appears once, as
                // "0.0" from the loop below.
                if(!"-0.0".equals(data)){
                    EVList.add(data);
                }
            }
        }
        // Adds "0.0" up to "3.9"; "4.0" is appended after the loop because j never reaches 10.
        for (int i=0;i<4;i++){
            for (int j=0;j<10;j++){
                EVList.add(i+"."+j);
            }
        }
        EVList.add("4.0");
        return EVList;
    }

    /**
     * EV
     * @return
     */
    public List<Float> getEVListData() {
        if(EVListData==null){
            EVListData=new ArrayList<>();
        }
        if(EVListData.size()>0){
            return EVListData;
        }
        // Index-aligned with getEVList, so both lists have 81 entries and index 40 holds 0.0.
        EVListData.add(-4f);
        for (int i=3;i>=0;i--){
            for (int j=9;j>=0;j--){
                // skip -0.0, the positive loop below adds 0.0
                if(i==0&&j==0){

                }else {
                    // Builds the magnitude before negating, for example i=2, j=5 gives 2 + 0.5 =
                    // 2.5 and then -2.5. Each tenth is stored as the nearest float rather than an
                    // exact decimal.
                    float data=i+(float)j/10.0f;
                    data=-data;
                    EVListData.add(data);
                }
            }
        }
        for (int i=0;i<4;i++){
            for (int j=0;j<10;j++){
                // Same construction without negation; i=0, j=0 supplies the single 0.0 that the
                // loop above skipped.
                EVListData.add(i+(float)j/10.0f);
            }
        }
        EVListData.add(4f);
        return EVListData;
    }

    /**
     * SEC
     * @return
     */
    public List<String> getSECList() {
        if(SECList==null){
            SECList=new ArrayList<>();
        }
        if(SECList.size()>0){
            return SECList;
        }
        // Index 0 is "AUTO" and pairs with 0 in getSECListData. The remaining 49 labels go from
        // the shortest exposure to the longest.
        SECList.add("AUTO");
        SECList.add("1/4000");
        SECList.add("1/3200");
        SECList.add("1/2500");
        SECList.add("1/2000");
        SECList.add("1/1600");
        SECList.add("1/1250");
        SECList.add("1/1000");
        SECList.add("1/800");
        SECList.add("1/640");
        SECList.add("1/500");
        SECList.add("1/400");
        SECList.add("1/320");
        SECList.add("1/250");
        SECList.add("1/200");
        SECList.add("1/160");
        SECList.add("1/125");
        SECList.add("1/100");
        SECList.add("1/80");
        SECList.add("1/60");
        SECList.add("1/50");
        SECList.add("1/40");
        SECList.add("1/30");
        SECList.add("1/20");
        SECList.add("1/15");
        SECList.add("1/10");
        SECList.add("1/8");
        SECList.add("1/6");
        SECList.add("1/5");
        SECList.add("1/4");
        // After "1/4" the labels change from fractions of a second to decimal and whole seconds,
        // still in ascending order.
        SECList.add("0.3");
        SECList.add("0.4");
        SECList.add("0.5");
        SECList.add("0.6");
        SECList.add("0.8");
        SECList.add("1");
        SECList.add("1.3");
        SECList.add("1.6");
        SECList.add("2");
        SECList.add("2.5");
        SECList.add("3.2");
        SECList.add("4");
        SECList.add("5");
        SECList.add("8");
        SECList.add("10");
        SECList.add("13");
        SECList.add("15");
        SECList.add("20");
        SECList.add("25");
        SECList.add("30");
        return SECList;
    }

    /**
     * SEC
     * @return
     */
    public List<Integer> getSECListData() {
        if(SECListData==null){
            SECListData=new ArrayList<>();
        }
        if(SECListData.size()>0){
            return SECListData;
        }
        // Index-aligned with getSECList; each value is its label's exposure in microseconds with
        // any fraction dropped. For example, "1/4000" s = 250, "1" s = 1000000 and "30" s =
        // 30000000.
        SECListData.add(0);
        SECListData.add(250);
        SECListData.add(312);
        SECListData.add(400);
        SECListData.add(500);
        SECListData.add(625);
        SECListData.add(800);
        SECListData.add(1000);
        SECListData.add(1250);
        // Pairs with "1/640": 1000000 / 640 = 1562.5, kept as 1562. Likewise "1/3200" gives 312
        // and "1/60" gives 16666.
        SECListData.add(1562);
        SECListData.add(2000);
        SECListData.add(2500);
        SECListData.add(3125);
        SECListData.add(4000);
        SECListData.add(5000);
        SECListData.add(6250);
        SECListData.add(8000);
        SECListData.add(10000);
        SECListData.add(12500);
        SECListData.add(16666);
        SECListData.add(20000);
        SECListData.add(25000);
        SECListData.add(33333);
        SECListData.add(50000);
        SECListData.add(66666);
        SECListData.add(100000);
        SECListData.add(125000);
        SECListData.add(166666);
        SECListData.add(200000);
        SECListData.add(250000);
        SECListData.add(300000);
        SECListData.add(400000);
        SECListData.add(500000);
        SECListData.add(600000);
        SECListData.add(800000);
        SECListData.add(1000000);
        SECListData.add(1300000);
        SECListData.add(1600000);
        SECListData.add(2000000);
        SECListData.add(2500000);
        SECListData.add(3200000);
        SECListData.add(4000000);
        SECListData.add(5000000);
        SECListData.add(8000000);
        SECListData.add(10000000);
        SECListData.add(13000000);
        SECListData.add(15000000);
        SECListData.add(20000000);
        SECListData.add(25000000);
        SECListData.add(30000000);
        return SECListData;
    }

    /**
     * WB
     * @return
     */
    public List<String> getWBList() {
        if(WBList==null){
            WBList=new ArrayList<>();
        }
        if(WBList.size()>0){
            return WBList;
        }
        // "0" comes first, then 2800 to 7000 in steps of 100, which is 43 values, for 44 labels in
        // all.
        WBList.add("0");
        for (int i=2800;i<=7000;i+=100){
            WBList.add(i+"");
        }
        return WBList;
    }

    /**
     * WB数值
     * @return
     */
    public List<Integer> getWBListData() {
        if(WBListData==null){
            WBListData=new ArrayList<>();
        }
        if(WBListData.size()>0){
            return WBListData;
        }
        // The same 44 values as getWBList, as integers, so index 0 holds 0 and index 1 holds 2800
        // in both lists.
        WBListData.add(0);
        for (int i=2800;i<=7000;i+=100){
            WBListData.add(i);
        }
        return WBListData;
    }
}
