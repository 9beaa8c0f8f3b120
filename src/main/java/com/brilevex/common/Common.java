package com.brilevex.common;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

/**
 * App-wide holders, made once by BrilevexApp: the store of the camera account.
 */
public class Common {

    private static final Common instance = new Common();
    public LiteOrm mLiteOrm;

    private Common() {
    }

    public static Common getInstance() {
        return instance;
    }

    public void init(Context context) {
        mLiteOrm = LiteOrm.newSingleInstance(context.getApplicationContext(), "brilevex.db");
    }
}
