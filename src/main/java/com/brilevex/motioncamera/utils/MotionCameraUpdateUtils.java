/*
 * Checks a firmware server for the newest camera firmware, compares it with the version held for
 * the device, and downloads the image to local storage. Every outcome is reported as a
 * BroadcastActionEvent on the default EventBus. requestFirmwareInfo sends a signed request, and
 * its callback parses the JSON reply into a FirmWareVersionInfo, stores it on the Communication
 * singleton and runs checkFirmwareUpdate against the stored device version. downLoadFirmware
 * cancels any earlier download through canCleDownFirwareCall, empties the firmware folder and
 * streams the file there, posting progress and then a completion event. The static downFirwareCall
 * is the shared state: it is set when a download starts and cleared by cancelling and by the
 * download callbacks.
 */
package com.brilevex.motioncamera.utils;

import android.os.Environment;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.motioncameramodel.FirmWareVersionInfo;
import com.brilevex.common.utils.FileUtil;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OkHttpUtils;
import com.brilevex.common.utils.UpdateVersionUtil;
import com.brilevex.motioncamera.communication.Communication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionCameraUpdateUtils {
    /**
     * Log tag for most messages here; the download callbacks log under "downLoadFirmware" instead.
     */
    private static final String TAG = "MotionCameraUpdateUtils";
    //获取保存固件在本地存储器中的路径
    public final static String FirmwareDriPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Vmate/firmware";//固件存储路径

    /**
     * Handle of the download in flight, or null when none is running; only one is kept, because
     * downLoadFirmware cancels the previous call before it stores a new one.
     */
    public static Call downFirwareCall;
    /**
     * 获取相机在服务审的最新的版本信息
     *
     */
    public static void requestFirmwareInfo() {
        // The request body carries only the fixed product id field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", "68");
        Map<String, String> headers = new HashMap<String, String>();
        // If the timestamp cannot be produced, the exception is only printed, timeStamp stays
        // null, and the request is still sent.
        String timeStamp = null;
        try {
            timeStamp = UpdateVersionUtil.getTimeStampNew();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is the MD5 digest of a fixed key followed by the same timestamp that goes
        // into auth-timestamp, so both headers must come from this one value.
        final String sign = UpdateVersionUtil.getMD5Str("YOUR_FIRMWARE_SIGN_KEY" + timeStamp);
        headers.put("auth-deviceid", "YOUR_AUTH_DEVICE_ID");
        headers.put("auth-timestamp", timeStamp);
        headers.put("auth-signature", sign);
        // The setting "update.server" where a run sets it, else the firmware server's own address.
        OkHttpUtils.post(params, System.getProperty("update.server", "https://service.firmware.example") + "/api/user/auth.do?cmd=queryromversion", headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as one string before parsing.
                String json = response.body().string();
                Log.d(TAG, "onResponse: json =" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // An empty object such as {} counts as no update info; it is logged and
                    // dropped without any event.
                    if (jsonObject.length() < 1) {
                        Log.w(TAG, "firmWareVersion update info is empty");
                        return;
                    }
                    // Only keys present in the reply are copied, so absent ones leave the matching
                    // fields unset.
                    FirmWareVersionInfo firmWareVersionInfo = new FirmWareVersionInfo();
                    if (jsonObject.has("current_version")) {
                        String currentVersion = jsonObject.getString("current_version").trim();
                        if (currentVersion.contains("v") || currentVersion.contains("V")) {
                            currentVersion = currentVersion.substring(1);
                        }
                        firmWareVersionInfo.setSystemVersion(currentVersion);
                    }

                    if (jsonObject.has("system_rom_url")) {
                        String system_rom_url = jsonObject.getString("system_rom_url");

                        firmWareVersionInfo.setSystemRomUrl(system_rom_url);

                        // The file name is the text after the last slash, e.g. "a/b/fw.bin" gives
                        // "fw.bin"; with no slash, lastIndexOf gives -1, so the whole URL is used.
                        String fileName = system_rom_url.substring(system_rom_url.lastIndexOf("/") + 1);
                        firmWareVersionInfo.setSystemFirmwareFileName(fileName);
                    }
                    if (jsonObject.has("system_rom_size")) {
                        firmWareVersionInfo.setSystemSize(jsonObject.getString("system_rom_size"));
                    }
                    if (jsonObject.has("release_date")) {
                        firmWareVersionInfo.setReleaseDate(jsonObject.getString("release_date"));
                    }

                    if (jsonObject.has("system_description")) {
                        firmWareVersionInfo.setReleaseDescription(jsonObject.getString("system_description"));
                    }
                    Log.d(TAG, " 获取服务器返回最新的版本信息 ---------》 " + firmWareVersionInfo);
                    // Kept on the shared Communication instance so that other code can read the
                    // latest server version later.
                    Communication.getInstance().setLatestFirmWareVersionInfo(firmWareVersionInfo);
                    // Compared with the version held for the device on the same instance; if that
                    // is null the result is -1.
                    int updateTpey = checkFirmwareUpdate(Communication.getInstance().getYuntaifirmWareVersionInfo(), firmWareVersionInfo);
                    Log.d(TAG, "checkFirmwareUpdate: updateTpey =" + updateTpey);
                    // Listeners receive 0 when an update is available and -1 otherwise.
                    EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_check_complete", updateTpey));
                } catch (JSONException e) {
                    // Malformed JSON is logged and no event is posted.
                    Log.e(TAG, "requestFirmwareInfo: JSONException e =" + e);
                }
            }
        });

    }
    /**
     * 检查固件是否需要更新
     * @param oldFirmWareVersionInfo 资源中保存的相机版本信息
     * @param firmWareVersionInfo 服务中获取到最新的相机版本信信
     * @return 0 需要更新，-1 不需要更新
     */
    public static int checkFirmwareUpdate(FirmWareVersionInfo oldFirmWareVersionInfo, FirmWareVersionInfo firmWareVersionInfo) {
        // A null on either side falls through to the final return of -1.
        if (oldFirmWareVersionInfo == null || firmWareVersionInfo == null) {

        } else {
            String oldSystemVersion = oldFirmWareVersionInfo.getSystemVersion();
            String latestSystemVersion = firmWareVersionInfo.getSystemVersion();
            Log.e(TAG, "checkFirmwareUpdate: oldSystemVersion =" + oldSystemVersion + ",latestSystemVersion =" + latestSystemVersion);
            if (oldSystemVersion != null && latestSystemVersion != null) {
                try {
                    // Splits on literal dots (escaped for the regex); only versions with exactly
                    // four parts are compared, so "1.2.3" ends at -1.
                    String[] oldSystemVersions = oldSystemVersion.split("\\.");
                    String[] latestSystemVersions = latestSystemVersion.split("\\.");
                    if (oldSystemVersions.length == 4 && latestSystemVersions.length == 4) {
                        if (Integer.parseInt(latestSystemVersions[0]) > Integer.parseInt(oldSystemVersions[0])) {
                            return 0;
                        } else if (Integer.parseInt(latestSystemVersions[0]) < Integer.parseInt(oldSystemVersions[0])) {
                            return -1;
                        } else {
                            if (Integer.parseInt(latestSystemVersions[1]) > Integer.parseInt(oldSystemVersions[1])) {
                                return 0;
                            } else if (Integer.parseInt(latestSystemVersions[1]) < Integer.parseInt(oldSystemVersions[1])) {
                                return -1;
                            } else {
                                if (Integer.parseInt(latestSystemVersions[2]) > Integer.parseInt(oldSystemVersions[2])) {
                                    return 0;
                                } else if (Integer.parseInt(latestSystemVersions[2]) < Integer.parseInt(oldSystemVersions[2])) {
                                    return -1;
                                } else {
                                    if (Integer.parseInt(latestSystemVersions[3]) > Integer.parseInt(oldSystemVersions[3])) {
                                        return 0;
                                    } else if (Integer.parseInt(latestSystemVersions[3]) <= Integer.parseInt(oldSystemVersions[3])) {
                                        return -1;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return -1;
    }

    /**
     * 取消相机固件下载的OKHTTP 链接
     */
    public static void canCleDownFirwareCall() {
        // With no download running, this only clears the field.
        if (downFirwareCall != null) {
            downFirwareCall.cancel();
        }
        downFirwareCall = null;
    }

    /**
     * 下载相机的固件
     * @param romUrl 相机固件的下载连接
     * @param firmWareFileName 相机固件名
     * @param latestSystemVersion 相机最新版本号
     * @return true 开始下载，false 啊哦，发生了错误了
     */
    public static boolean downLoadFirmware(String romUrl, final String firmWareFileName, final String latestSystemVersion) {
        Log.d(TAG, "downLoadFirmware: fileName =" + firmWareFileName + ",url =" + romUrl + ",downFirwareCall =" + downFirwareCall);
        // The previous download is cancelled first, even when the arguments below turn out to be
        // missing.
        canCleDownFirwareCall();
        // A missing URL or name reports failure at once through the same completion event that a
        // failed download posts, and the method returns false.
        if (romUrl == null || firmWareFileName == null) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_complete",false));
            return false;
        }
        File directory = new File(FirmwareDriPath);
        // The folder is emptied before the request, so after a success it holds only the new file.
        FileUtil.deleteAllFiles(directory);
        // Starting the call is all that happens here; the true returned below does not mean the
        // file arrived, and the outcome comes later through events.
        downFirwareCall = OkHttpUtils.down(romUrl, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    File directory = new File(FirmwareDriPath);
                    // Created here if absent, since a first run or the earlier delete may leave no
                    // folder.
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    String firmWarePath = FirmwareDriPath + "/" + firmWareFileName;

                    File file = new File(firmWarePath);

                    InputStream is = response.body().byteStream();
                    // OkHttp gives -1 when the length is unknown, and progress then stays at 0.
                    long totalLength = response.body().contentLength();
                    long downLength = 0;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[2048];
                        int len;
                        // Copies in 2 KB chunks until read signals end of stream.
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);

                            downLength += len;

                            // Percent of bytes so far, one event per chunk: 1024 of 4096 bytes
                            // gives (int)(0.25 * 100) = 25.
                            EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_progress", totalLength > 0 ? (int) (downLength * 1.0f / totalLength * 100) : 0));
                        }
                        fos.close();
                        is.close();
                    } catch (IOException e) {
                        Log.i("downLoadFirmware", "固件下载失败");
                        downFirwareCall = null;
                        EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_complete",false));
                        return;
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException ignored) {
                        }
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // The success event carries the full file path and the version, so the
                    // receiver can find the file it is to use.
                    EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_complete", firmWarePath, latestSystemVersion,true));
                    Log.i("downLoadFirmware", "固件下载成功 ");
                } else {
                    if (response != null) {
                        // An unsuccessful response is closed to release its connection.
                        response.close();
                    }
                    Log.i("downLoadFirmware", "固件下载失败");
                    EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_complete",false));
                }
                // Cleared after either outcome, so a later cancel does not act on a finished call.
                downFirwareCall = null;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure posts the same failure event as a bad status.
                Log.i("downLoadFirmware", "固件下载失败");
                downFirwareCall = null;
                EventBus.getDefault().post(new BroadcastActionEvent("action_firmware_download_complete",false));
            }
        });

        return true;
    }

    /**
     * Boolean form of the version compare on raw strings: it is true only when the latest version
     * is higher at the first differing part of four numeric parts; nulls, other part counts,
     * non-numbers and equal versions all give false.
     */
    public static boolean checkFirmwareUpdate(String oldSystemVersion, String latestSystemVersion) {
        Log.d(TAG, "checkFirmwareUpdate: oldSystemVersion =" + oldSystemVersion + ",latestSystemVersion =" + latestSystemVersion);
        if (latestSystemVersion == null || oldSystemVersion == null) {
            return false;
        }
        if (oldSystemVersion != null && latestSystemVersion != null) {
            try {
                String[] oldSystemVersions = oldSystemVersion.split("\\.");
                String[] latestSystemVersions = latestSystemVersion.split("\\.");


                if (oldSystemVersions.length == 4 && latestSystemVersions.length == 4) {
                    if (Integer.parseInt(latestSystemVersions[0]) > Integer.parseInt(oldSystemVersions[0])) {
                        return true;
                    } else if (Integer.parseInt(latestSystemVersions[0]) < Integer.parseInt(oldSystemVersions[0])) {
                        return false;
                    } else {
                        if (Integer.parseInt(latestSystemVersions[1]) > Integer.parseInt(oldSystemVersions[1])) {
                            return true;
                        } else if (Integer.parseInt(latestSystemVersions[1]) < Integer.parseInt(oldSystemVersions[1])) {
                            return false;
                        } else {
                            if (Integer.parseInt(latestSystemVersions[2]) > Integer.parseInt(oldSystemVersions[2])) {
                                return true;
                            } else if (Integer.parseInt(latestSystemVersions[2]) < Integer.parseInt(oldSystemVersions[2])) {
                                return false;
                            } else {
                                if (Integer.parseInt(latestSystemVersions[3]) > Integer.parseInt(oldSystemVersions[3])) {
                                    return true;
                                } else if (Integer.parseInt(latestSystemVersions[3]) > Integer.parseInt(oldSystemVersions[3])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return false;
    }
}
