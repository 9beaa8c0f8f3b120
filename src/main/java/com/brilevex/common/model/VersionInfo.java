package com.brilevex.common.model;

/**
 * The app version that the update server offers, as UpdateVersionUtil reads it from the reply.
 */
public class VersionInfo extends BaseModel {

    private String versionName;
    private String versionCode;
    private String versionDesc;
    /** Size in KB. */
    private String versionSize;
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "versionName=" + versionName +
                ",versionCode=" + versionCode +
                ",versionDesc=" + versionDesc +
                ",versionSize=" + versionSize +
                ",downloadUrl=" + downloadUrl +
                '}' + " " + super.toString();
    }
}
