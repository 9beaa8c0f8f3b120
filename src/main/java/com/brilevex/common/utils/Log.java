/*
 * Wraps android.util.Log with the same v, d, i, w and e methods, each with and without a
 * Throwable. Every method checks the debug flag first. Because that flag is the constant false,
 * none of them writes anything. Setting it to true sends each call to the matching
 * android.util.Log method, with filter put in front of the tag.
 */
package com.brilevex.common.utils;

public class Log {
    /**
     * This value is put in front of every tag, so all output from this class can be filtered on
     * that one prefix.
     */
    private static final String filter = "vmatelog--";

    /**
     * Callers still build their arguments before each call even while logging is off, so string
     * concatenation at call sites is not avoided.
     */
    private static final boolean debug = false;

    public static void v(String tag, String msg) {

        if (debug) {

            android.util.Log.v(filter + tag, msg);

        }

    }

    public static void v(String tag, String msg, Throwable tr) {

        if (debug) {

            android.util.Log.v(filter + tag, msg, tr);

        }

    }

    public static void d(String tag, String msg) {

        if (debug) {

            android.util.Log.d(filter + tag, msg);

        }

    }

    public static void d(String tag, String msg, Throwable tr) {

        if (debug) {

            android.util.Log.d(filter + tag, msg, tr);

        }

    }

    public static void i(String tag, String msg) {

        if (debug) {

            android.util.Log.i(filter + tag, msg);

        }

    }

    public static void i(String tag, String msg, Throwable tr) {

        if (debug) {

            android.util.Log.i(filter + tag, msg, tr);

        }

    }

    public static void w(String tag, String msg) {

        if (debug) {

            android.util.Log.w(filter + tag, msg);

        }

    }

    public static void w(String tag, String msg, Throwable tr) {

        if (debug) {

            android.util.Log.w(filter + tag, msg, tr);

        }

    }

    public static void e(String tag, String msg) {

        if (debug) {

            android.util.Log.e(filter + tag, msg);

        }

    }

    public static void e(String tag, String msg, Throwable tr) {

        if (debug) {

            android.util.Log.e(filter + tag, msg, tr);

        }

    }

}
