/*
 * Mutable event whose public flags and strings tell a receiver about a network switch and which
 * follow-up steps to take, such as app download, wifi check, Ijk opening, Yuntai version request
 * and firmware download or upload. Each flag starts false and each string null, so only the fields
 * the sender sets carry meaning.
 */
package com.brilevex.motioncamera.communication.ordermodel.myEvent;

public class NetworkSwitcherEvent extends BaseModel {

    public boolean isWifi = false;
    public boolean needDownloadApp = false;
    public boolean needCheckwifi = false;
    public boolean needOpenIjk = false;
    public boolean needRequestYuntaiVersion = false;
    public boolean needDownloadFirmWareVersion = false;
    public boolean needUploadFirmWareVersion = false;
    public boolean isLiveStream = false;
    public String uploadFirmWareFliePath = null;
    public String latestVersion = null;
    public String dowloadApkUrl = null;



    /**
     * Some labels differ from their field names, and latestVersion has no comma before the base
     * suffix.
     */
    @Override
    public String toString() {
        return "isWifi =" + isWifi + "," +
                "needDownloadApp =" + needDownloadApp + "," +
                "dowloadApkUrl =" + dowloadApkUrl + "," +
                "Checkwifi =" + needCheckwifi + "," +
                "OpenIjk =" + needOpenIjk + "," +
                "isLiveStream =" + isLiveStream + "," +
                "RequestYuntaiVersion =" + needRequestYuntaiVersion + "," +
                "DownloadFirmWareVersion =" + needDownloadFirmWareVersion + "," +
                "needUploadFirmWareVersion =" + needUploadFirmWareVersion + "," +
                "uploadFirmWareFliePath =" + uploadFirmWareFliePath + "," +
                "latestVersion =" + latestVersion +
                super.toString();
    }
}
