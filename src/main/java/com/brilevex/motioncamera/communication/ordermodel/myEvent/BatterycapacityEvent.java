package com.brilevex.motioncamera.communication.ordermodel.myEvent;

public class BatterycapacityEvent extends BaseModel {

    /**
     * The gimbal's battery as the 513 reply gives it. Capacity and charge default to "-1", so an
     * event built before any reply leaves the battery view as it is; succeed defaults to true.
     */
    private String capacity = "-1";
    private String charge = "-1";
    private boolean succeed = true;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
