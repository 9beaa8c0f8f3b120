/*
 * Handles the app's update check. requestAppLatest signs a request with an MD5 of a fixed key, the
 * product id and a timestamp, posts it, parses the JSON reply into a VersionInfo and publishes it
 * on the default EventBus. Results therefore arrive through a subscriber rather than a return
 * value. checkAppUpdate and checkForcesUpdate compare dotted version strings to choose between no
 * update, a forced update and a suggested one. The remaining helpers read the installed version
 * from the package manager and build the MD5 hex string and the timestamps used for signing.
 */
package com.brilevex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brilevex.common.model.VersionInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionUtil {
    private static String TAG = UpdateVersionUtil.class.getSimpleName();

    public static void requestAppLatest() {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "101");
        Map<String, String> heads = new HashMap<>();

        // The same timestamp string goes into both the signature and the auth-timestamp header, so
        // it is taken once and reused; two separate calls could differ by a second.
        String timestamp = getTimeStamp();
        // The signed text is the fixed prefix, then product_id, then the timestamp, joined with no
        // separator.
        String resultMd5 = getMD5Str("SIGNING_KEY_PLACEHOLDER"+params.get("product_id") + timestamp);
        heads.put("auth-deviceid","APP_DEVICE_ID_PLACEHOLDER");
        heads.put("auth-timestamp",  timestamp);
        heads.put("auth-signature",  resultMd5);
        // The server is the setting "update.server" where a run sets it (runs and tests point it at
        // this machine), else the vendor's own.
        OkHttpUtils.post(params, System.getProperty("update.server", "https://www.vendor.example") + "/vendor/user/auth.do?cmd=queryappversion", heads, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so no VersionInfo is posted and subscribers
                // receive nothing.
                Log.d(TAG, "请求APP版本 网络异常 onFaild: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JSONObject jsonObject;
                Log.i(TAG,"checkVersion="+result);
                try {
                    jsonObject = new JSONObject(result);
                    // An empty object ends the callback without posting anything.
                    if (jsonObject.length() < 1) {
                        Log.w(TAG,"app update info is empty");

                        return;
                    }
                    // Each field is copied only if its key is present, and an absent key leaves
                    // that VersionInfo field unset.
                    VersionInfo info = new VersionInfo();
                    if (jsonObject.has("app_name")) {
                        info.setVersionName(jsonObject.getString("app_name"));
                    }
                    if (jsonObject.has("app_version")) {
                        info.setVersionCode(jsonObject.getString("app_version"));
                    }
                    if (jsonObject.has("release_description")) {
                        info.setVersionDesc(jsonObject.getString("release_description"));
                    }
                    if (jsonObject.has("app_size")) {
                        info.setVersionSize(jsonObject.getString("app_size"));
                    }
                    if (jsonObject.has("app_url")) {
                        info.setDownloadUrl(jsonObject.getString("app_url"));
                    }

                    Log.d(TAG, "requestAppLatest onResponse: versionInfo =" + info);
                    // EventBus delivers this event on the thread that runs this callback, subject
                    // to the subscriber's thread mode.
                    EventBus.getDefault().post(info);
                } catch (JSONException e) {
                    // A reply that is not a JSON object is dropped after its stack trace is
                    // printed.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns 0 for no update or unusable input, 1 for a forced update and 2 for a suggested one.
     * With current version V1.2.3, V2.0.0 gives 1 through checkForcesUpdate. V1.2.4 gives 2 here,
     * because both first parts reduce to 1, the second parts tie and 4 > 3. V1.2.3 gives 0.
     */
    public static int checkAppUpdate(String currentAppVersion, String serviceAppVersion) {
        if (TextUtils.isEmpty(currentAppVersion) || TextUtils.isEmpty(serviceAppVersion)) {
            return 0;
        }
        boolean isForcesUpdate = checkForcesUpdate(currentAppVersion, serviceAppVersion);
        if (isForcesUpdate) {
            return 1;
        }
        String[] splitOld = currentAppVersion.split("\\.");
        String[] splitLasted = serviceAppVersion.split("\\.");
        // This check needs a first part no lower than the installed one, then compares the second
        // and third parts. With a prefix-less version like
        // "1.2.3", the forced check is skipped, so a higher second part gives 2 here.
        if (splitOld.length == 3 && splitLasted.length == 3) {
            try {
                // Only the first part has its non-digits removed; a second or third part such as
                // 3-beta throws NumberFormatException, which is caught, and the method returns 0.
                if (Integer.parseInt(splitLasted[0].replaceAll("\\D", "")) >= Integer.parseInt(splitOld[0].replaceAll("\\D", "")) &&
                        (Integer.parseInt(splitLasted[1]) > Integer.parseInt(splitOld[1]) || (Integer.parseInt(splitLasted[1]) == Integer.parseInt(splitOld[1]) &&
                        Integer.parseInt(splitLasted[2]) > Integer.parseInt(splitOld[2])))) {
                    return 2;//提示更新
                }
            } catch (Error error) {
                error.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }

        }


        return 0;
    }

    /**
     * Needs two non-null strings, each with three dot-separated parts and a first part of at least
     * two characters. The first character of the first part is dropped before it is parsed.
     * "V2.0.0" against "V1.9.9" returns true because 2 > 1. If the first parts are equal, a
     * higher second part also returns true.
     */
    public static boolean checkForcesUpdate(final String versionCodeOld, final String versionCodeLasted) {

        String[] splitOld = versionCodeOld.split("\\.");
        String[] splitLasted = versionCodeLasted.split("\\.");
        Log.i(TAG, "checkForcesUpdate:splitOld=" + versionCodeOld + ",splitLatest=" + versionCodeLasted);
        if (splitOld.length == 3 && splitLasted.length == 3 && splitOld[0].length() > 1&&splitLasted[0].length() > 1) {
            // substring(1) drops whatever the first character is, digit or not, so 12.0.0 is read
            // with a first part of 2.
            String firOld = splitOld[0].substring(1);
            String firLasted = splitLasted[0].substring(1);

            try {
                if (Integer.parseInt(firLasted) > Integer.parseInt(firOld)) {
                    return true;
                }
            } catch (Error error) {
                Log.d(TAG, "版本解析错误");
                return false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A first part that cannot be parsed returns false at once, so the second-part
                // check below never runs.
                return false;
            }
            try {
                // The third parts are never compared here; they only matter in checkAppUpdate.
                if (Integer.parseInt(firLasted) == Integer.parseInt(firOld) && Integer.parseInt(splitLasted[1]) > Integer.parseInt(splitOld[1])) {
                    return true;
                }
            } catch (Error error) {
                Log.d(TAG, "版本解析错误");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }


        return false;
    }

    public static int getVersionCode(Context mContext) {
        if (mContext == null) {
            // A null context gives 1, while a failed package lookup gives 0.
            return 1;
        }
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context mContext) {
        String versionName = "";
        // A null context throws inside this try block and is caught, so the result is then the
        // empty string.
        try {
            // 获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of key. Each byte becomes two
     * digits: 0x0A gives a, padded to 0a, and -1 is masked to 255 and gives ff.
     */
    public static String getMD5Str(String key) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    public static String getTimeStamp() {
        // Formats the current time as 14 digits, from year down to second, in the device's default
        // time zone; a new formatter is created on each call.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sDateFormat.format(System.currentTimeMillis());
    }

    /**
     * 为新接口获取时间戳
     */
    public static String getTimeStampNew() throws Exception {
        // Delegates to DateUtils and passes on anything it throws.
        return DateUtils.getCurrentDateString();
    }
}
