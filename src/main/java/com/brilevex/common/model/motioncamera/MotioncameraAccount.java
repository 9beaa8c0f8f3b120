package com.brilevex.common.model.motioncamera;

import com.brilevex.common.Common;
import com.brilevex.common.model.motioncamera.motioncameramodel.MotionCameraInfo;

import java.util.ArrayList;

/**
 * The camera account: userInfo holds the camera's network, modes, firmware version and settings,
 * read from the store on first use and written back by updataAccount.
 */
public class MotioncameraAccount {

    private static MotioncameraAccount instance;
    public MotionCameraInfo userInfo;

    private MotioncameraAccount() {
        queryAccount();
    }

    public static synchronized MotioncameraAccount getInstance() {
        if (instance == null) {
            instance = new MotioncameraAccount();
        }
        return instance;
    }

    /**
     * Reads the stored account into userInfo; with none stored, a new one with the defaults is
     * made and stored.
     */
    public void queryAccount() {
        ArrayList<MotionCameraInfo> list = Common.getInstance().mLiteOrm.query(MotionCameraInfo.class);
        if (list.isEmpty()) {
            userInfo = MotionCameraInfo.create();
            updataAccount(false);
        } else {
            userInfo = list.get(0);
        }
    }

    /**
     * Stores userInfo.
     *
     * @param inBackground true stores it on a new thread, false before returning
     */
    public void updataAccount(boolean inBackground) {
        if (inBackground) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Common.getInstance().mLiteOrm.save(userInfo);
                }
            }).start();
        } else {
            Common.getInstance().mLiteOrm.save(userInfo);
        }
    }
}
