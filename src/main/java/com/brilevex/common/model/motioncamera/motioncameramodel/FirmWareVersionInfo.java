/*
 * Holds one firmware release as a persistable model mapped by LiteOrm's @Table to the
 * FirmwareModel table: version, ROM download URL, size, firmware file name, release date and
 * description. Every field is a plain String with a getter and setter and no validation or
 * parsing, so callers must convert values such as the size themselves.
 */
package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

@Table("FirmwareModel")
public class FirmWareVersionInfo extends BaseModel {

    /**
     * Fixed so serialized instances stay readable across builds while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1234567891006L;
    private String systemVersion;
    private String systemRomUrl;
    /**
     * Kept as text; nothing here checks that it is numeric.
     */
    private String systemSize;
    private String systemFirmwareFileName;
    /**
     * Stored as given; no date format is enforced.
     */
    private String releaseDate;
    private String releaseDescription;


    /**
     * Leaves every field null until a setter is called.
     */
    public FirmWareVersionInfo() {
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getSystemRomUrl() {
        return systemRomUrl;
    }

    public void setSystemRomUrl(String systemRomUrl) {
        this.systemRomUrl = systemRomUrl;
    }

    public String getSystemSize() {
        return systemSize;
    }

    public void setSystemSize(String systemSize) {
        this.systemSize = systemSize;
    }

    public String getSystemFirmwareFileName() {
        return systemFirmwareFileName;
    }

    public void setSystemFirmwareFileName(String systemFirmwareFileName) {
        this.systemFirmwareFileName = systemFirmwareFileName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDescription() {
        return releaseDescription;
    }

    public void setReleaseDescription(String releaseDescription) {
        this.releaseDescription = releaseDescription;
    }

    @Override
    public String toString() {
        // Builds a one-line dump for logging, ending with a trailing space.
        return "FirmWareVersionInfo{" +
                ",systemVersion = " + systemVersion +
                ", systemRomUrl = " + systemRomUrl +
                ", releaseDescription = " + releaseDescription +
                ", systemSize = " + systemSize +
                ", releaseDate = " + releaseDate +
                ", releaseDescription = " + releaseDescription +
                ", systemFirmwareFileName = " + systemFirmwareFileName +
                '}' + " ";
    }


}
