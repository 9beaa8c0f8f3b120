/*
 * Shows a full-screen, non-cancelable update prompt with the current and latest version, size and
 * description, then downloads the APK over OkHttp and hands it to the package installer. Tapping
 * update either starts the download directly or, with no cellular channel, asks NetworkSwitcher
 * for a network through a NetworkSwitcherEvent carrying the URL. The OkHttp callback runs off the
 * UI thread, so it only writes currentProgress and posts messages to handler, which alone touches
 * the views. A 10-second failure message is armed before each download attempt. Every failure path
 * shows the failure hint and dismisses after 2 seconds; success installs and dismisses at once.
 */
package com.brilevex.Vmate.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brilevex.Vmate.R;
import com.brilevex.common.BrilevexApp;
import com.brilevex.common.model.VersionInfo;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OkHttpUtils;
import com.brilevex.common.view.UpdateProgress;
import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.utils.UtilFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdateAppDialog extends BaseDialog {

    private final static String TAG = "UpdateAppDialog";
    private View view;
    private TextView currentVersion;
    private TextView latestVersion;
    private TextView updateSize;
    private TextView updateDescribe;
    private RelativeLayout cancelUpdate;
    private RelativeLayout updateNowView;
    private View hintupdateview;
    private View downlaodview;
    private TextView dowloadprogress;
    private UpdateProgress updateProgressSeekbar;
    private Context context;

    /**
     * Message codes 8001, 8002 and 8003, routed by handleMessage; "timeout" doubles as the generic
     * failure signal.
     */
    private static final int msg_update_progress = 8001;
    private static final int msg_requset_download_timeout = msg_update_progress + 1;
    private static final int msg_dismiss_dialog = msg_update_progress + 2;

    /**
     * isForce hides the cancel button, and with setCancelable(false) the dialog then closes only
     * through the handler's dismiss paths or a failure.
     */
    public UpdateAppDialog(Context context, int themeResId, boolean isForce, VersionInfo versionInfo, String currentVersion) {
        super(context, themeResId);
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.app_update_dialog, null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.view = LayoutInflater.from(context).inflate(R.layout.app_update_dialog, null);
        this.currentVersion = view.findViewById(R.id.currentVersion);
        this.latestVersion = view.findViewById(R.id.latestVersion);
        this.updateSize = view.findViewById(R.id.updateSize);
        this.updateDescribe = view.findViewById(R.id.updateDescribe);
        this.cancelUpdate = view.findViewById(R.id.cancelUpdate);
        this.updateNowView = view.findViewById(R.id.updateNowView);
        this.hintupdateview = view.findViewById(R.id.hintupdateview);
        this.downlaodview = view.findViewById(R.id.downlaodview);
        this.dowloadprogress = view.findViewById(R.id.dowloadprogress);
        this.updateProgressSeekbar = view.findViewById(R.id.updateProgressSeekbar);

        hintupdateview.setVisibility(View.VISIBLE);
        downlaodview.setVisibility(View.INVISIBLE);
        this.currentProgress = 0;
        updateProgressSeekbar.setCurrentProgress(currentProgress);
        dowloadprogress.setText(currentProgress + "%");
        this.currentVersion.setText(context.getResources().getString(R.string.s_current_version) + "：" + currentVersion);
        this.latestVersion.setText(context.getResources().getString(R.string.s_latest_version) + "：" + versionInfo.getVersionCode());
        this.updateDescribe.setText(context.getResources().getString(R.string.s_describe_firmware) + "：" + versionInfo.getVersionDesc());
        // A null, blank or non-numeric size leaves size at 0, which hides the size row instead of
        // showing a zero.
        long size = 0;
        try {
            size = Long.parseLong(versionInfo.getVersionSize());
        } catch (Exception e) {
        }
        if (size == 0) {
            updateSize.setVisibility(View.GONE);
        } else {
            updateSize.setVisibility(View.VISIBLE);
            // The parsed value is multiplied by 1024 before formatting, so "2048" is passed to
            // bytes2kb as 2,097,152.
            updateSize.setText(context.getResources().getString(R.string.s_size_of_firmware) + "：" + UtilFunction.bytes2kb(size * 1024));
        }
        if (isForce) {
            cancelUpdate.setVisibility(View.GONE);
        } else {
            cancelUpdate.setVisibility(View.VISIBLE);
        }
        cancelUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mobile data off, the download is never attempted: the failure hint is shown
                // and the dialog dismissed immediately.
                if (BrilevexApp.isMobileEnabled(getContext())) {
                    handler.removeMessages(msg_requset_download_timeout);
                    // Clears any earlier pending timeout so repeated taps keep a single 10-second
                    // window; if the requested network never leads to a download, this message
                    // ends the dialog.
                    handler.sendEmptyMessageDelayed(msg_requset_download_timeout, 10 * 1000);
                    if (NetworkSwitcher.getInstance().isCelluarchannelAvailable()) {
                        downLoadApk(versionInfo.getDownloadUrl());
                        hintupdateview.setVisibility(View.INVISIBLE);
                        downlaodview.setVisibility(View.VISIBLE);
                    } else {
                        NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
                        networkSwitcherEvent.isWifi = false;
                        networkSwitcherEvent.needDownloadApp = true;
                        networkSwitcherEvent.dowloadApkUrl = versionInfo.getDownloadUrl();
                        NetworkSwitcher.getInstance().requestNetwork(networkSwitcherEvent);
                    }
                } else {
                    hintupdateview.setVisibility(View.INVISIBLE);
                    downlaodview.setVisibility(View.VISIBLE);
                    dowloadprogress.setText(R.string.s_file_download_faild_hint);
                    dismiss();
                }
            }
        });
        show();
    }

    /**
     * Turns a lost network into an immediate failure, replacing the pending 10-second timeout.
     */
    public void networkonLost() {
        handler.removeMessages(msg_requset_download_timeout);
        handler.sendEmptyMessage(msg_requset_download_timeout);
    }

    /**
     * Re-arms the 10-second timeout, so each call restarts the window even when called after the
     * tap already armed it.
     */
    public void downLoadApk(String url) {
        handler.removeMessages(msg_requset_download_timeout);
        handler.sendEmptyMessageDelayed(msg_requset_download_timeout, 10 * 1000);
        Log.w(TAG, "downLoadApk:  url =" + url);
        if (url == null) {
            return;
        }
        // Takes the last path segment as the saved file name, e.g. ".../files/app-v2.apk" gives
        // "app-v2.apk"; a URL without '/' is used whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        Log.w(TAG, "downLoadApk:  fileName =" + fileName);

        if (fileName == null) {
            return;
        }
        currentProgress = 0;
        OkHttpUtils.down(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("downLoadApk", "固件下载失败");
                handler.removeMessages(msg_requset_download_timeout);
                handler.sendEmptyMessage(msg_requset_download_timeout);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Once any response arrives the timeout is cancelled, so the body transfer itself
                // has no time limit.
                handler.removeMessages(msg_requset_download_timeout);
                // An HTTP error status is closed and reported through the failure message right
                // away.
                if (response != null && !response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(msg_requset_download_timeout);
                    return;
                }
                if (response != null) {
                    // Saved in the public Downloads directory; a leftover file of the same name is
                    // deleted first.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which the progress
                    // formula below treats as unknown.
                    long total = response.body().contentLength();

                    long sum = 0;

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int len = 0;
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                            sum = sum + len;
                            // Percent of bytes received, e.g. 1,048,576 of 4,194,304 gives 25;
                            // with unknown length it stays 0 for the whole transfer.
                            int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                            // 下载中
                            currentProgress = progress;
                            // One message per 4 KB chunk; handleMessage reads the shared
                            // currentProgress, so it shows the latest value rather than each step.
                            handler.sendEmptyMessage(msg_update_progress);
                            Log.w(TAG, "onResponse: progress =" + progress);
                        }
                    } catch (IOException e) {
                        Log.i("downLoadApk", "固件下载失败");
                        handler.sendEmptyMessage(msg_requset_download_timeout);
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        response.close();
                    }
                    // Reached only when the copy loop ends without an IOException; the output
                    // stream and response are already closed by the finally block.
                    installNewApp(file);
                    handler.sendEmptyMessage(msg_dismiss_dialog);
                    Log.w("downLoadApk", "固件下载成功 ");
                }
            }
        });
    }

    /**
     * Launches the system installer for the file; a missing file is silently skipped, and the
     * dialog is still dismissed by the caller.
     */
    private void installNewApp(File file) {
        Log.w(TAG, "installNewApp: filePath =" + file.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        try {
            Intent newintent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because context may not be an Activity.
            newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.brilevex.Vmate.fileProvider", file);
                newintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newintent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
            } else {
                newintent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(newintent);
        } catch (Exception e) {
            Log.e(TAG, "installNewApp: Exception =" + e);
        }
    }

    /**
     * Written by the OkHttp thread and read by handler on its looper thread.
     */
    private int currentProgress;

    /**
     * Bound to the looper of the thread that constructs the dialog, so view updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_update_progress:
                    if (dowloadprogress != null) {
                        updateProgressSeekbar.setCurrentProgress(currentProgress);
                        dowloadprogress.setText(currentProgress + "%");
                    }
                    break;
                // Shows the failure hint in the download panel so the user sees it before the
                // dialog closes.
                case msg_requset_download_timeout:
                    if (dowloadprogress != null) {
                        dowloadprogress.setText(R.string.s_file_download_faild_hint);
                    }
                    hintupdateview.setVisibility(View.INVISIBLE);
                    downlaodview.setVisibility(View.VISIBLE);
                    // Removing any pending dismiss first means repeated failures keep a single
                    // dismiss, always 2 seconds after the latest one.
                    handler.removeMessages(msg_dismiss_dialog);
                    handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);
                    break;
                case msg_dismiss_dialog:
                    dismiss();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view inflated in the constructor, whose child views were already bound and
        // filled there.
        setContentView(view);
        // Stretches the dialog window to the full screen and hides the status bar.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

}
