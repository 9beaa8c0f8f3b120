/*
 * Reads and writes app settings in one private SharedPreferences file: a map of SD card
 * authentication codes stored as JSON, a set of numbered and named one-time hint flags, a
 * permission-prompt flag, live streaming URL and code strings, and a promote dialog flag. Each
 * setting has a save method and a get method that use the same key, and most of them return early
 * on a null context. Two static counters limit how many times the hint8 and hint9 flags are read
 * from storage. A separate helper checks whether a string has the form of an RTMP or RTMPS
 * address.
 */
package com.brilevex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtils {
    /**
     * These count the getHint8 and getHint9 calls that reached storage in this process. They live
     * only in memory and start at 0 on each launch.
     */
    public static int Hint8Count = 0;
    public static int Hint9Count = 0;

    /**
     * 保存SD 卡多个授权码
     *
     * @param context
     * @param codeMap
     */

    public static void saveAuthenticationCodeMap(Context context, HashMap<String, String> codeMap) {
        // A null map returns without writing, so a map saved earlier stays in place rather than
        // being cleared.
        if (context == null || codeMap == null)
            return;
        Log.d("UtilFunction", "saveAuthenticationCodeMap: codeMap =" + codeMap);
        // All entries go into one JSONObject, which is wrapped as the only element of a JSONArray;
        // getAuthenticationCodeMap expects this layout.
        JSONArray jsons = new JSONArray();
        Iterator<Map.Entry<String, String>> iterator = codeMap.entrySet().iterator();
        JSONObject codeObj = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                codeObj.put(next.getKey(), next.getValue());
            } catch (JSONException e) {
                // An entry that JSONObject rejects is skipped, and the remaining entries are still
                // saved.
                continue;
            }
        }
        jsons.put(codeObj);

        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("AuthenticationCodeMap", jsons.toString());
        // commit writes synchronously, unlike the apply used by the other setters, and its boolean
        // result is ignored.
        edit.commit();
    }
    /**
     * Returns null only for a null context and otherwise a map that may be empty. For a stored
     * [{"a":"1","b":"2"}] it returns {a=1, b=2}.
     */
    public static HashMap<String, String> getAuthenticationCodeMap(Context context) {
        if (context == null)
            return null;
        HashMap<String, String> codeMap = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        // When nothing has been saved, the default empty string is not valid JSON, so the
        // JSONArray constructor throws and the empty map is returned.
        String id = preferences.getString("AuthenticationCodeMap", "");
        try {
            JSONArray jsonArra = new JSONArray(id);
            // Every object in the array is read, and a later object overwrites an earlier one that
            // has the same key.
            for (int i = 0; i < jsonArra.length();  i++) {
                JSONObject json = jsonArra.getJSONObject( i);
                JSONArray names = json.names();
                if (null != names) {
                    for (int j = 0  ; j < names.length( ) ; j++) {
                    String cutUuid = names.getString( j);
                    codeMap.put(cutUuid , json.getString(cutUuid));
                    }
                }
            }
        } catch (JSONException e) {
        }
        // If a parse error happens part way through, the entries already added are kept.
        return codeMap;
    }
    /**
     * Hints 1 to 7 share one pattern: the flag is stored with apply, which writes asynchronously,
     * and a null context makes the save do nothing.
     */
    public static void saveHint1(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint1", isFirst).apply();
    }

    /**
     * A null context reports true, the same value as a flag that was never saved, so the caller
     * cannot tell the two cases apart.
     */
    public static boolean getHint1(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint1", true);
    }
    public static void saveHint2(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint2", isFirst).apply();
    }

    public static boolean getHint2(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint2", true);
    }
    public static void saveHint3(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint3", isFirst).apply();
    }

    public static boolean getHint3(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint3", true);
    }
    public static void saveHint4(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint4", isFirst).apply();
    }

    public static boolean getHint4(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint4", true);
    }
    public static void saveHint5(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint5", isFirst).apply();
    }

    public static boolean getHint5(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint5", true);
    }
    public static void saveHint6(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint6", isFirst).apply();
    }

    public static boolean getHint6(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint6", true);
    }
    public static void saveHint7(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint7", isFirst).apply();
    }

    public static boolean getHint7(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint7", true);
    }
    public static void saveHint8(Context context, boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint8", isFirst).apply();
    }

    /**
     * Unlike hints 1 to 7, a null context returns false here. Only the first two calls in a
     * process read storage: with Hint8Count at 0 and then at 1 the check passes and the count
     * rises to 2. After that, every call returns false whatever is stored. Resetting Hint8Count to
     * 0 allows two more reads.
     */
    public static boolean getHint8(Context context) {

        if (context == null || Hint8Count > 1) {
            return false;
        }
        Hint8Count++;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hint8", true);
    }

    public static void saveHint9(Context context, boolean isFirst) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "vmateparameter", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hint9", isFirst).apply();
    }

    public static boolean getHint9(Context context) {
        // Applies the same limit as getHint8, counted separately in Hint9Count.
        if (context == null || Hint9Count > 1) {
            return false;
        }
        Hint9Count++;
        SharedPreferences preferences = context.getSharedPreferences(
                "vmateparameter", Context.MODE_PRIVATE);
        return preferences.getBoolean("hint9", true);
    }
    /**
     * 第一次拍摄提示框
     */
    public static void saveFisrtShootingVideoHint(Context context, boolean isFirst) {
        // This flag is stored under its own key, so it is independent of the numbered hints; a
        // null context skips the write.
        if (null == context)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("fisrtshootingvideohint", isFirst).apply();

    }

    /**
     * Reports true when the context is null or when the flag was never saved.
     */
    public static boolean getFisrtShootingVideoHint(Context context) {
        if (null == context)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("fisrtshootingvideohint", true);
    }

    /**
     * 首页选项
     */
    public static void saveHintShootingModel(Context context, boolean isFirst) {
        if (null == context)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hintshootingmodel", isFirst).apply();

    }

    /**
     * Defaults to true, like the other hint getters.
     */
    public static boolean getHintShootingModel(Context context) {
        if (null == context)
            return true;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("hintshootingmodel", true);
    }
    /**
     * apk第一次启动，需提示权限开启
     */
    public static void savePermission(Context context, boolean firstOpenApk) {
        // There is no null check here, so context must not be null, or the call to
        // getSharedPreferences throws a NullPointerException.
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("permission_first", firstOpenApk).apply();
    }

    public static boolean getPermissionFirst(Context context) {
        // Returns true until savePermission stores a value; as in savePermission, context must be
        // non-null.
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("permission_first", true);
    }

    /**
     * 保存直播推流URL
     */
    public static void saveLiveUrl(Context context, String urlCode) {
        // liveUrl, liveCode and liveUrlCode are three separate keys, and saving one never updates
        // the others.
        if (null == context)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putString("liveUrl", urlCode).apply();

    }

    public static String getLiveUrl(Context context) {
        if (null == context)
            return null;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        // Returns null both for a null context and when no URL has been saved.
        return preferences.getString("liveUrl", null);
    }

    public static void saveLiveCode(Context context, String urlCode) {
        if (null == context)
            return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        preferences.edit().putString("liveCode", urlCode).apply();

    }
    public static String getLiveCode(Context context) {
        if (null == context)
            return null;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter",
                Context.MODE_PRIVATE);
        return preferences.getString("liveCode", null);
    }

    /**
     * 保存直播地址和推流码
     */
    public static void saveLiveUrlCode(Context context, String urlCode) {
        if (null == context ) return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        preferences.edit().putString("liveUrlCode", urlCode).apply();
    }

    public static String getLiveUrlCode(Context context) {
        if (null == context)  return null;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        return preferences.getString("liveUrlCode", null);
    }

    /**
     * 判断直播地址是否合法,rtmp://{url}:{port}/{app}/{code}[*{Suffix}]
     */
    private static final Pattern rtmpUrlPattern = Pattern.compile("^rtmps?://([^/:]+)(?::(\\d+))*/([^/]+)/?([^*]*)$");
    public static boolean isAvailableRtmpUrl(String url) {
        if (null == url ) return false;
        Matcher matcher = rtmpUrlPattern.matcher(url);
        return matcher.matches();
    }

    /**
     * 保存首页promote rush model提示框
     */
    public static void savePromoreModel(Context context, boolean isFirst) {
        if (null == context)  return;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("promorenevershow", isFirst).apply();
    }

    public static boolean getPromoreModel(Context context) {
        // Unlike the hint getters, both a null context and a flag that was never saved give false
        // here.
        if (null == context )  return false;
        SharedPreferences preferences = context.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
        return preferences.getBoolean("promorenevershow", false);
    }
}
