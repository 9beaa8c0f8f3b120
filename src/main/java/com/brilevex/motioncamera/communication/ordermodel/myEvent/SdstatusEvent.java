/*
 * Mutable SD card status report, filled through setters, that holds the status and the free, total
 * and used space as strings, plus a success flag.
 */
package com.brilevex.motioncamera.communication.ordermodel.myEvent;

public class SdstatusEvent extends BaseModel {

    /**
     * Defaults are kept as strings: status "1" and each space value "-1". With succeed true, a
     * fresh event reads as successful until setSucceed(false) is called.
     */
    private String sdstatus = "1";
    private String sdfreespace = "-1";
    private String sdtotalspace = "-1";
    private String usespace = "-1";
    private boolean succeed = true;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getUsespace() {
        return usespace;
    }

    public void setUsespace(String usespace) {
        this.usespace = usespace;
    }

    public String getSdstatus() {
        return sdstatus;
    }

    public void setSdstatus(String sdstatus) {
        this.sdstatus = sdstatus;
    }

    public String getSdfreespace() {
        return sdfreespace;
    }

    public void setSdfreespace(String sdfreespace) {
        this.sdfreespace = sdfreespace;
    }

    public String getSdtotalspace() {
        return sdtotalspace;
    }

    public void setSdtotalspace(String sdtotalspace) {
        this.sdtotalspace = sdtotalspace;
    }

    /**
     * Prints a heading line, then status, free space and total space; usespace and succeed are
     * left out.
     */
    @Override
    public String toString() {
        return "SD卡状态\n" +
                "sdstatus =" + sdstatus + "," +
                "sdfreespace =" + sdfreespace + "," +
                "sdtotalspace =" + sdtotalspace +
                super.toString();
    }
}
