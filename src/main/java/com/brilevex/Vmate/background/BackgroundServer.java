/*
 * Watches network changes from a started Android service and, once a mobile or Wi-Fi network is
 * connected, asks a firmware server whether a newer yuntai firmware exists than the version stored
 * in the account. Connectivity broadcasts reach netWorkChange, which queues delayed check messages
 * on mHandler; handling a message runs requestFirmwareInfo, whose OkHttp callback compares
 * versions and may call downloadYuntaiFirmware. The download runs on its own thread, resumes a
 * partial temp file with a Range request, and renames the file when complete; it then posts a
 * message back to mHandler, which shows a notification. The shared downloadcall field lets only
 * one download run at a time, and it is written only under the service's monitor.
 */
package com.brilevex.Vmate.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.brilevex.Vmate.R;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OkHttpUtils;
import com.brilevex.common.utils.UpdateVersionUtil;
import com.brilevex.common.utils.UrlUtils;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.utils.MotionCameraUpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundServer extends Service {
    private static final String TAG = "BackgroundServerlog";
    /**
     * Kept so that onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private ConnectiongBroad connectiongBroad;
    /**
     * Non-null while a firmware download request is in flight, and so it works as a
     * single-download lock. It is set and cleared under synchronized(this) in relaseData and the
     * download thread. The unlocked reads elsewhere serve only as early exits.
     */
    private Call downloadcall;

    private static final int msg_background_check_yuntai_version = 1;
    private static final int msg_background_download_complete = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, which
     * is the main thread, so handleMessage runs there. Worker threads use it to get back onto the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_background_check_yuntai_version:
                    requestFirmwareInfo();
                    break;
                case msg_background_download_complete:
                    // The download thread attaches the version string as obj through
                    // obtainMessage.
                    String version = (String) msg.obj;
                    if (version != null) {
                        notificationManagerNewVer(version);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        // Returning null refuses binding, so the service only runs when it is started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        if(downloadcall!=null){
            downloadcall.cancel();
        }
        downloadcall=null;
        registerConnectReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which is harmless here because the intent is unused.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Cancelling first makes a running download's execute or read fail with an IOException,
        // which the thread catches. The partial temp file stays for a later resume.
        relaseData();
        unRegisterConnectReceiver();
    }


    /**
     * 注册网络监听广播
     */
    private void registerConnectReceiver() {
        Log.d(TAG, "registerConnectReceiver: ");
        connectiongBroad = new ConnectiongBroad();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectiongBroad, filter);
    }

    private void unRegisterConnectReceiver() {
        Log.d(TAG, "unRegisterConnectReceiver: ");
        unregisterReceiver(connectiongBroad);
    }

    private class ConnectiongBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    //网络发生变化
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // && binds tighter than ||, so the network counts as available when either the
                    // mobile or the Wi-Fi info is non-null and connected. Any other network type
                    // counts as none.
                    if (mobNetInfo != null && mobNetInfo.isConnected() || wifiNetInfo != null && wifiNetInfo.isConnected()) {
                        //有网络
                        netWorkChange(true);
                    } else {
                        //无网络
                        netWorkChange(false);
                    }
                    break;
            }
        }
    }

    private void netWorkChange(boolean hasAvailableNet) {
        Log.d(TAG, "netWorkChange: hasAvailableNet =" + hasAvailableNet);
        // Clearing first lets rapid changes collapse: a network that comes up at 0 s and drops at
        // 2 s leaves no check pending at all.
        mHandler.removeMessages(msg_background_check_yuntai_version);
        if (hasAvailableNet) {
            mHandler.sendEmptyMessageDelayed(msg_background_check_yuntai_version, 3000);
            // The 10 s check is a retry. Any response at 3 s removes it in onResponse, and only a
            // failure or no reply leaves it queued.
            mHandler.sendEmptyMessageDelayed(msg_background_check_yuntai_version, 10*1000);
        }

    }

    public void relaseData(){
        Log.e(TAG, "relaseData: ");
        // Uses the same monitor as the download thread's synchronized (BackgroundServer.this)
        // blocks, so the cancel and the clear cannot interleave with that thread claiming or
        // releasing the field.
        synchronized (this) {
            if(downloadcall!=null){
                downloadcall.cancel();
            }
            downloadcall=null;
        }
    }



    public void requestFirmwareInfo() {
        // An unlocked early exit taken while a download is in flight; the download thread makes
        // the authoritative check.
        if(downloadcall!=null){
            Log.e(TAG, "requestFirmwareInfo: 当前有请求正在下载" );
            return;
        }
        Log.d(TAG, "requestFirmwareInfo: ");
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "68");
        String time = null;
        try {
            // If this throws, time stays null, and the concatenation below then hashes the text
            // null.
            time = UpdateVersionUtil.getTimeStampNew();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        // The signature is the MD5 of a fixed salt followed by the timestamp, and both are sent
        // together in the auth headers.
        String signature = UpdateVersionUtil.getMD5Str("YOUR_SIGNATURE_SALT" + time);
        headers.put("auth-deviceid", "YOUR_APP_DEVICE_ID");
        headers.put("auth-timestamp", time);
        headers.put("auth-signature", signature);
        // The setting "update.server" where a run sets it, else the firmware server's own address.
        String queryUrl = System.getProperty("update.server", "https://firmware.example") + "/app/user/auth.do?cmd=queryromversion";

        // OkHttp runs this callback on its own worker thread, not on the main thread.
        OkHttpUtils.post(params,queryUrl,headers, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "requestFirmwareInfo 网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    // Any parsable response cancels the pending retry check, even when it leads to
                    // no download.
                    mHandler.removeMessages(msg_background_check_yuntai_version);
                    JSONObject jsonObject = new JSONObject(res);
                    // An empty object such as {} carries no version and ends the check.
                    if (jsonObject.length() < 1) {
                        Log.w(TAG, "firmWareVersion update info is empty");
                        return;
                    }
                    String current_version = jsonObject.has("current_version")?jsonObject.getString("current_version").trim():null;
                    // Drops the first character when a V or v appears, so "v2.0.1" becomes "2.0.1"
                    // before the comparison.
                    if (current_version != null && (current_version.contains("V") || current_version.contains("v"))) {
                        current_version = current_version.substring(1);
                    }
                    String romUrl = jsonObject.has("system_rom_url")?jsonObject.getString("system_rom_url"):null;
                    String yuntaiCurrentVersion = MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion;
                    Log.d(TAG, " 获取服务器返回最新的版本信息 version = " + current_version +",yuntaiCurrentVersion =" +yuntaiCurrentVersion+",romUrl ="+romUrl );
                    // The result of checkFirmwareUpdate alone decides whether a download starts;
                    // the comparison itself is not in this class.
                    boolean updateOrNot = MotionCameraUpdateUtils.checkFirmwareUpdate(yuntaiCurrentVersion, current_version);
                    Log.e(TAG, "onResponse: needDownload ="+updateOrNot );
                    if(updateOrNot){
                        downloadYuntaiFirmware(romUrl,current_version);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "requestFirmwareInfo: JSONException e ="+e );
                }

            }
        });
    }

    private void downloadYuntaiFirmware(String url, final String version) {
        Log.d(TAG, "downloadYuntaiFirmware: url ="+url+",version ="+version);
        // Missing system_rom_url or current_version keys arrive here as null and end the attempt.
        if(url==null || version ==null){
            return;
        }
        if(downloadcall!=null){
            Log.e(TAG, "downloadYuntaiFirmware: 当前正在下载 不需要从新开始" );
            return;
        }
        File Fwdir = new File(UrlUtils.FirmwareDriPath_tpm);
        if (!Fwdir.exists()) {
            Fwdir.mkdirs();
        }
        // The file name is the last URL segment. For ".../rom.bin" with version "1.2.3", the temp
        // file is "1.2.3_tpm_rom.bin" and the final file is "1.2.3_rom.bin".
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        final String updateFilePath_tpm = UrlUtils.FirmwareDriPath_tpm + "/" +version +"_tpm_"+  fileName;
        final String updateFilePath = UrlUtils.FirmwareDriPath_tpm + "/" +version +"_"+  fileName;
        // Canonical paths resolve "..", so a version such as "../x" places the file outside the
        // firmware directory and is rejected here.
        if (!isInsideDir(Fwdir, updateFilePath_tpm) || !isInsideDir(Fwdir, updateFilePath)) {
            Log.e(TAG, "downloadYuntaiFirmware: invalid firmware file path" );
            return;
        }
        //只保留一个升级文件 避免多次检测的到新的升级固件会重复下载升级包  当前删除其他的版本，
        if(Fwdir.isDirectory()){
            if(Fwdir.listFiles()!=null){
                for(File file : Fwdir.listFiles()){
                    if(!updateFilePath_tpm.equals(file.getAbsolutePath()) && !updateFilePath.equals(file.getAbsolutePath())){
                        file.delete();
                    }
                }
            }
        }else {
            // A plain file sitting at the directory path is replaced by a directory.
            Fwdir.delete();
            Fwdir.mkdirs();
        }
        File hasDowloadDoneFile = new File(updateFilePath);
        //如果已经下载完成的文件存在 表示是可以不用下载了
        if(hasDowloadDoneFile.exists()){
            Log.e(TAG, "downloadYuntaiFirmware: hasDowloadDoneFile 已存在" );
            return;
        }

        // The network and file I/O run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File updateTmpFile = new File(updateFilePath_tpm);
                URL url_;
                long fileSize = 0;//文件大小
                try {
                    url_ = new URL(url);
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
                    // This opens its own connection only to learn the length, which is -1 when the
                    // server sends none. If the connection fails, fileSize stays 0.
                    fileSize = conn.getContentLength();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing temp file has length 0, so the download starts from the first byte.
                long hasDownloadSize = updateTmpFile.length();
                Log.e(TAG, "downloadYuntaiFirmware:   hasDownloadSize =" + hasDownloadSize + ",fileSize =" + fileSize);
                // When sizes match, for example 1048576 and 1048576, the temp file already holds
                // the whole firmware and only needs the rename.
                if(Math.abs(fileSize - hasDownloadSize)<1){
                    Log.e(TAG, "run: 已经下载完成，不需要重新下载" );
                    renameVideoPath(updateFilePath_tpm,updateFilePath);
                    return;
                }
                FileOutputStream out = null;
                InputStream inputStream = null;
                // With a 4096-byte temp file and a size of 10000, this requests
                // "bytes=4096-10000". HTTP header names are case-insensitive.
                String RANGE = "bytes=" + hasDownloadSize + "-" + fileSize;
                final Request request = new Request.Builder().addHeader("RANGE", RANGE).url(url).build();
                OkHttpClient mHttpClient = new OkHttpClient.Builder().build();
                final Call call;
                // Claiming the field under the monitor means a second thread that got past the
                // unlocked checks exits here instead of writing the same temp file.
                synchronized (BackgroundServer.this) {
                    if(downloadcall != null){
                        return;
                    }
                    downloadcall = mHttpClient.newCall(request);
                    call = downloadcall;
                }
                boolean isDownloadSuccess =false;
                try {
                    Response response = call.execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("unexpected code " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    // The response is appended only on 206 Partial Content. A 200 carries the
                    // whole body, so the temp file is overwritten from the start and mixing
                    // offsets is avoided.
                    out = new FileOutputStream(updateTmpFile, response.code() == 206);
                    byte[] buffer = new byte[16 * 1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    //文件下载完成  进行回调
                    isDownloadSuccess = true;
                    Log.d(TAG, "run: 下载完成");
                    if(mHandler!=null){
                        mHandler.sendMessage(mHandler.obtainMessage(msg_background_download_complete,version));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "run: IOException =" +e );
                } finally {
                    // Runs on every exit path. On failure the temp file stays for a later resume,
                    // and the rename happens only after a full copy.
                    MediaFileUtils.getInstance().closeAll(inputStream, out);
                    if (isDownloadSuccess) {
                        renameVideoPath(updateFilePath_tpm,updateFilePath);
                    }
                }
                synchronized (BackgroundServer.this) {
                    // The field is cleared only when it still holds this thread's call, so a call
                    // set by someone else is never wiped.
                    if (downloadcall == call) {
                        downloadcall = null;
                    }
                }
            }
        }).start();
    }



        private void notificationManagerNewVer(String version) {
        Log.e(TAG, "notificationManagerNewVer: version =" +version );
        String channelId = "channel_001";
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        // Android O and later require a channel. Creating an existing channel again with the same
        // values does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(BackgroundServer.this, channelId);
            notification = builder.setContentText(getResources().getString(R.string.s_vmate_notify_new_version)+version)
                    .setAutoCancel(true).setContentIntent(pi)
                    .setSmallIcon((R.mipmap.vmate_app_logo_andriod))
                    .build();
        } else {
            // Below O the channel id is ignored. Only this branch marks the notification as
            // ongoing, which stops it from being swiped away.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundServer.this, channelId);
            notification = builder.setContentText(getResources().getString(R.string.s_vmate_notify_new_version)+version)
                    .setAutoCancel(true).setContentIntent(pi)
                    .setSmallIcon((R.mipmap.vmate_app_logo_andriod))
                    .setOngoing(true)
                    .build();
        }
        // A fixed id of 1 makes each new-version notification replace the previous one.
        nm.notify(1, notification);
    }

    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "/fw2" from matching "/fw", and the
            // directory itself also fails. An IOException while resolving counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void renameVideoPath(String tpmpath, String path) {
        Log.d(TAG, "renameVideoPath: tpmpath =" +tpmpath +",path ="+path);
        try{
            if(TextUtils.isEmpty(tpmpath) || TextUtils.isEmpty(path)){
                return;
            }
            File tmpfile = new File(tpmpath);
            if(!tmpfile.exists()){
                return;
            }
            File dirfile = new File(path);
            // The rename makes the file visible under its final name, which the exists check in
            // downloadYuntaiFirmware uses to skip future downloads.
            tmpfile.renameTo(dirfile);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
