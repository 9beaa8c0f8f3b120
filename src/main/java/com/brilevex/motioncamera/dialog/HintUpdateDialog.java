/*
 * Runs a full-screen firmware upgrade dialog that cannot be cancelled, from the first prompt
 * through battery and SD card checks, firmware download or local file, upload and start result.
 * The constructor inflates and shows the layout at once and wires the buttons. The update button
 * either posts a local-file event or gets a cellular network and downloads the firmware. Outside
 * code then reports network, progress, upload and start results through the public methods, most
 * of which choose which panel is visible. MyHandler runs the timeouts and a device-state message
 * that resends itself every 5 seconds, and dismissing the dialog clears every pending message and
 * resets the shared isUpdating flag.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.common.BrilevexApp;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.utils.Log;
import com.brilevex.common.view.UpdateProgress;
import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.SdstatusEvent;
import com.brilevex.motioncamera.utils.MotionCameraUpdateUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class HintUpdateDialog extends BaseDialog {

    private static final String TAG = "HintUpdateDialog";
    /**
     * Distinct message codes handled by MyHandler; only msg_sp_load_upgrade_fw_state_timeout
     * carries data, a Bundle whose "type" string is the state sent to the device.
     */
    private static final int msg_update_time_out = 0x7D1;
    private static final int msg_dismiss_dialog = 0x7D2;
    private static final int msg_send_start_update_timeout = 0x7D3;
    private static final int msg_request_4gnetwork_timeout = 0x7D4;
    private static final int msg_sp_load_upgrade_fw_state_timeout = 0x7D5;

    private View hintupdateview;//提示升级框
    private TextView latest_version;//最新版本
    private TextView updateyuntai;//提示探测模块升级
    private TextView dismissdialog;//取消提示
    private View hintupdateNoSDCard;//提示SD卡不足，无法升级弹窗
    private TextView knowSDCantUpdate;//SD卡无法升级的提示
    private TextView sdcarhint;//SD卡提示内容
    private View hintupdateNoElectric;//提示无电量无法升级弹窗
    private TextView knowElectricCantUpdate;//已知悉无电量无法升级提示
    /**
     * Container for the blinking image and completion text; greedLightImageVisible shows and hides
     * it together with the animation.
     */
    private View hintUpdateCompleted;
    private TextView hintUpdateCompletedText;//升级完成提示
    private ImageView greedLightImage;
    private View updatingView;//正在升级中
    private UpdateProgress progresseekbar;//升级中下载进度
    private TextView progrestext;
    private View updateresultView;//升级结果：（下载/上传）成功、失败
    private TextView updateresultText;
    private View view;
    private MyHandler handler;
    private Animation animation;
    private Context context;

    /**
     * Counts update taps that reached a network path; setcellularNetWorkAvailable refuses to
     * download once it is 2 or more, and it is reset to 0 on dismiss, cellular request timeout and
     * cellular loss.
     */
    private int downloadCount;
    /**
     * One-shot flag set by an update tap and cleared by setcellularNetWorkAvailable, so that a
     * network callback with no tap before it starts no download.
     */
    private boolean isClickUpdate;
    /**
     * Set only when the device confirms the upgrade started; a later upload failure then keeps the
     * completed panel and dismisses after 5 seconds instead of 2.
     */
    private boolean hasReceiveStartUpdateOrder;
    /**
     * Combined progress from 0 to 100; for server updates 0 to 49 is the download half and 50 to
     * 100 the upload half, which cellularNetworkOnlost relies on.
     */
    private int currentProgress;
    /**
     * True when the firmware comes from a local file: no download, progress maps one to one and
     * loss of the cellular network is ignored.
     */
    private boolean formLocalUpdate;
    /**
     * Passed on as a decimal string to SP_SET_UPGRADE_START when the upload succeeds.
     */
    private int updateType;
    private String fromLocalUpdateFile;
    private ConnectivityManager connectivityManager;
    private String latestVersion;

    /**
     * For a local update, localUpdateFile must be non-null and its file name must contain "_", or
     * the version parsing throws; otherwise Communication must already hold the latest firmware
     * info.
     */
    public HintUpdateDialog(Context context, int themeResId, int updateType, boolean formLocalUpdate, String localUpdateFile) {
        super(context, themeResId);
        Log.d(TAG, "HintUpdateDialog: formLocal =" + formLocalUpdate +",localUpdateFile =" + localUpdateFile);
        this.context = context;
        this.updateType = updateType;
        this.fromLocalUpdateFile = localUpdateFile;
        this.formLocalUpdate = formLocalUpdate;
        // Inflated before show() because show() triggers onCreate, which sets this view as the
        // content.
        view = LayoutInflater.from(this.context).inflate(R.layout.m_hitnupdatedialog, null);
        if (handler == null)
            handler = new MyHandler(this);
        // Shown before the views are looked up; the overridden show() also asks for fresh SD card
        // and battery readings, which the update button reads back from Communication.
        show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        downloadCount = 0;
        isClickUpdate = false;
        hintupdateview = view.findViewById(R.id.hintupdateview);
        latest_version = view.findViewById(R.id.latest_version);
        updateyuntai = view.findViewById(R.id.updateyuntai);
        dismissdialog = view.findViewById(R.id.dismissdialog);
        hintupdateNoSDCard = view.findViewById(R.id.hintupdateNoSDCard);
        knowSDCantUpdate = view.findViewById(R.id.knowSDCantUpdate);
        sdcarhint = view.findViewById(R.id.sdcarhint);
        hintupdateNoElectric = view.findViewById(R.id.hintupdateNoElectric);
        knowElectricCantUpdate = view.findViewById(R.id.knowElectricCantUpdate);
        hintUpdateCompleted = view.findViewById(R.id.hintUpdateCompleted);
        greedLightImage = view.findViewById(R.id.greedLightImage);
        hintUpdateCompletedText = view.findViewById(R.id.hintUpdateCompletedText);
        updatingView = view.findViewById(R.id.updatingView);
        progresseekbar = view.findViewById(R.id.progresseekbar);
        progrestext = view.findViewById(R.id.progrestext);
        updateresultView = view.findViewById(R.id.updateresultView);
        updateresultText = view.findViewById(R.id.updateresultText);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        hintupdateview.setVisibility(View.VISIBLE);
        updatingView.setVisibility(View.GONE);
        updateresultView.setVisibility(View.GONE);
        hintupdateNoSDCard.setVisibility(View.GONE);
        hintupdateNoElectric.setVisibility(View.GONE);
        // Hides the completed panel and stops any blink, so only the prompt panel is visible at
        // start.
        greedLightImageVisible(false);
        //本地升级时从文件名中取版本号，否则用服务器上的最新版本
        if (formLocalUpdate) {
            // Example: "/sdcard/fw/1.2.3_sys.bin" gives the name "1.2.3_sys.bin", the text before
            // the first "_" gives "1.2.3", and the label shows "(V1.2.3)".
            String name = localUpdateFile.substring(localUpdateFile.lastIndexOf("/")+1);
            latestVersion = name.substring(0,name.indexOf("_"));
        }else{
            latestVersion = Communication.getInstance().getLatestFirmWareVersionInfo().getSystemVersion();
        }
        latest_version.setText("(V" + latestVersion + ")");

        knowSDCantUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintUpdateDialog.this.dismiss();
            }
        });
        knowElectricCantUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintUpdateDialog.this.dismiss();
            }
        });
        dismissdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintUpdateDialog.this.dismiss();
            }
        });
        // Update button: checks battery first, then the SD card, and only then starts the local or
        // network path; each failed check swaps the prompt for an explanatory panel.
        updateyuntai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag stays true until the dismiss listener clears it, even when a
                // check below fails.
                Communication.getInstance().isUpdating = true;
                SdstatusEvent sdstatusEvent = Communication.getInstance().getSdstatusEvent();
                String level = Communication.getInstance().getBatterycapacityEvent().getCapacity();

                // A capacity that does not parse, null included, leaves 0 and so counts as too
                // low.
                int levellevel = 0;
                try {
                    levellevel = Integer.parseInt(level);
                }catch (NumberFormatException e){

                }
                Log.d(TAG, "onClick:levellevel = " + levellevel);
                // Example: "49" shows the no-battery panel and "50" goes on to the SD card checks.
                if (levellevel < 50) {
                    hintupdateview.setVisibility(View.GONE);
                    hintupdateNoElectric.setVisibility(View.VISIBLE);
                } else {
                    // A null status event means no SD card reading is available, handled by the
                    // final else branch.
                    if (sdstatusEvent != null) {//SD卡已插入或者正常
                        String sd_state = sdstatusEvent.getSdstatus();
                        String sdfreespace = sdstatusEvent.getSdfreespace();
                        // Free space is divided by 1024*1024 with integer division and must reach
                        // 500. For example 524287999 gives 499 and is refused, 524288000 gives 500
                        // and passes; unparsable text leaves 0 and is refused.
                        long free = 0;
                        try {
                            free = Long.parseLong(sdfreespace);
                        }catch (Exception e){}
                        if ((free / (1024 * 1024)) < 500){
                            sdcarhint.setText(R.string.m_sd_undercapacity);
                            hintupdateview.setVisibility(View.GONE);
                            hintupdateNoSDCard.setVisibility(View.VISIBLE);
                        }else if (sd_state != null && (//不可升级的情况
                                sd_state.equals("257")
                                        || sd_state.equals("260")
                                        || sd_state.equals("261")
                                        || sd_state.equals("262")
                                        || sd_state.equals("263")
                                        || sd_state.equals("267")
                                        || sd_state.equals("268")
                                )) {
                            // Reached when free space is enough but the state string is one of the
                            // seven listed codes; a null state skips this check.
                            sdcarhint.setText(R.string.m_no_sd_cant_update);
                            hintupdateview.setVisibility(View.GONE);
                            hintupdateNoSDCard.setVisibility(View.VISIBLE);
                        } else {//正常非上述情况的外的情况
                            // Start path: shows the progress panel at 0 and arms the overall
                            // timeout of 600000 ms (10 minutes), which calls setUpdateTimeOut if
                            // nothing cancels it.
                            updatingView.setVisibility(View.VISIBLE);
                            currentProgress = 0;
                            updateProgress(0,true);
                            hintupdateview.setVisibility(View.GONE);
                            updateresultView.setVisibility(View.GONE);
                            greedLightImageVisible(false);
                            handler.sendEmptyMessageDelayed(msg_update_time_out, 10 * 60 * 1000);//更新超时
                            Log.d(TAG, "onClick: downloadCount =" + downloadCount + ",formLocalUpdate =" + formLocalUpdate);
                            // A local file needs no download: the device is told "state:1" at
                            // once, and an event with the file path and version is posted to the
                            // default EventBus.
                            if(formLocalUpdate){
                                downloadCount++;
                                isClickUpdate = true;
                                Message sp_load_upgrade_fw_state_timeout = new Message();
                                Bundle bundle = new Bundle();
                                sp_load_upgrade_fw_state_timeout.what = msg_sp_load_upgrade_fw_state_timeout;
                                bundle.putString("type","state:1");
                                sp_load_upgrade_fw_state_timeout.setData(bundle);
                                // Removing first keeps at most one pending state message, so the
                                // new state replaces any older one in the 5-second resend loop.
                                handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
                                handler.sendMessageDelayed(sp_load_upgrade_fw_state_timeout,5000);
                                Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE("state:1");
                                EventBus.getDefault().post(new BroadcastActionEvent("action_yuntai_version_local_need_update_click",fromLocalUpdateFile,latestVersion));
                            }else {
                                try {
                                    // With mobile data on, a cellular channel that is already
                                    // usable starts the download at once. Otherwise the channel is
                                    // requested and a 5-second timeout is armed, which
                                    // setcellularNetWorkAvailable cancels when the network
                                    // arrives.
                                    if (BrilevexApp.isMobileEnabled(getContext())) {
                                        Log.d(TAG, "onClick: isMobileEnabled ture downloadCount =" + downloadCount);
                                        downloadCount++;
                                        isClickUpdate = true;
                                        if (!NetworkSwitcher.getInstance().isCelluarchannelAvailable()) {//判断是否可用
                                            handler.sendEmptyMessageDelayed(msg_request_4gnetwork_timeout, 5000);//请求了4G在5秒内没有回调则取消
                                            NetworkSwitcherEvent networkSwitchEvent = new NetworkSwitcherEvent();
                                            networkSwitchEvent.isWifi = false;
                                            networkSwitchEvent.needDownloadFirmWareVersion = true;
                                            NetworkSwitcher.getInstance().requestNetwork(networkSwitchEvent);
                                        } else {//连接且可用
                                            setcellularNetWorkAvailable();
                                        }
                                    } else {//移动数据不可用
                                        // Mobile data off: a yellow hint event is posted and the
                                        // dialog closes, which also removes the 10-minute timeout
                                        // armed above.
                                        EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", HintUpdateDialog.this.context.getResources().getString(R.string.m_mobile_network_is_not_available), true));//请连接网络
                                        HintUpdateDialog.this.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {//提示未插入SD卡或者SD卡不可用，无法升级
                        sdcarhint.setText(R.string.m_no_sdcard_info);
                        hintupdateview.setVisibility(View.GONE);
                        hintupdateNoSDCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Removing every message stops the state resend loop and all pending timeouts, so no
        // handler work reaches the dialog after it closes.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                downloadCount = 0;
                Communication.getInstance().isUpdating = false;
            }
        });
    }


    /**
     * Shows or hides the completed panel. When shown, the image fades from alpha 1 to 0 over 150
     * ms and reverses forever, one blink per 300 ms. Any earlier animation is cancelled first so
     * repeated calls do not stack.
     */
    private void greedLightImageVisible(boolean visible) {
        if (visible) {
            hintUpdateCompleted.setVisibility(View.VISIBLE);
            if (animation != null) {
                animation.cancel();
            }
            greedLightImage.clearAnimation();
            animation = new AlphaAnimation(1f, 0.0f);
            animation.setFillAfter(true);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(150);
            greedLightImage.startAnimation(animation);

        } else {
            greedLightImage.clearAnimation();
            hintUpdateCompleted.setVisibility(View.GONE);
        }
    }

    /**
     * Each show asks the device again for SD card and battery status, so the update button's
     * checks use recent values.
     */
    @Override
    public void show() {
        super.show();
        Communication.getInstance().SP_GET_SD_STATUS_INFO();//更新SD卡的状态
        Communication.getInstance().SP_GET_BATTERY_STATUS();//更新电池的状态
    }

    /**
     * Cellular loss matters only during a server download. Example: download at 60 gives
     * currentProgress 30 and fails the update; upload at 10 gives 55 and is ignored. On failure it
     * sends "state:-1", restarts the resend loop and dismisses after 2 seconds.
     */
    public void cellularNetworkOnlost() {
        if (formLocalUpdate) return;
        Log.d(TAG, "cellularNetworkOnlost: ");
        if (currentProgress < 50 && updatingView.getVisibility() == View.VISIBLE) {//还在下载阶段时，提示下载失败并关闭dialog
            updatingView.setVisibility(View.GONE);
            hintupdateview.setVisibility(View.GONE);
            updateresultView.setVisibility(View.VISIBLE);
            updateresultText.setText(R.string.m_file_download_faild_hint);
            handler.removeMessages(msg_update_time_out);
            handler.removeMessages(msg_dismiss_dialog);
            handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);//2秒后关闭dialog
            downloadCount = 0;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type","state:-1");
            msg.setData(bundle);
            msg.what = msg_sp_load_upgrade_fw_state_timeout;
            handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
            handler.sendMessageDelayed(msg,5000);
            Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE("state:-1");
        }
    }

    /**
     * Called when the 10-minute message fires: shows the failure panel, schedules the 2-second
     * dismiss and cancels the firmware download call through MotionCameraUpdateUtils.
     */
    public void setUpdateTimeOut() {
        Log.d(TAG, "setUpdateTimeOut: ");
        updatingView.setVisibility(View.GONE);
        hintupdateview.setVisibility(View.GONE);
        greedLightImageVisible(false);
        updateresultView.setVisibility(View.VISIBLE);
        updateresultText.setText(R.string.m_update_faild);
        handler.removeMessages(msg_update_time_out);
        handler.removeMessages(msg_dismiss_dialog);
        handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);//2秒后关闭dialog
        MotionCameraUpdateUtils.canCleDownFirwareCall();
    }

    /**
     * Upload outcome handler. Success sends the start command and arms a 60-second wait for the
     * start reply. Failure shows a result and schedules the dismiss. Either way the device gets
     * "state:0" or "state:-1", resent every 5 seconds.
     */
    public void setUploadFileResult(boolean succeed) {
        Log.d(TAG, "setUploadFileResult: succeed =" + succeed + ",hasReceiveStartUpdateOrder =" + hasReceiveStartUpdateOrder);
        if (succeed) {//上传成功之后再下指令更新升级
            // If the start reply does not arrive within 60000 ms, MyHandler calls
            // setUpdateStartResult(false).
            handler.removeMessages(msg_send_start_update_timeout);
            handler.sendEmptyMessageDelayed(msg_send_start_update_timeout, 60 * 1000);
            Communication.getInstance().SP_SET_UPGRADE_START(""+updateType);
            updateresultText.setText(R.string.m_upload_succeed);
            updatingView.setVisibility(View.GONE);
            greedLightImageVisible(true);
            // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hintUpdateCompletedText.setText(Html.fromHtml(context.getString(
                        R.string.m_update_completed_hint), Html.FROM_HTML_MODE_COMPACT));
            } else {
                hintUpdateCompletedText.setText(Html.fromHtml(context.getString(
                        R.string.m_update_completed_hint)));
            }
        } else {
            // The text is chosen by whether a download call is still held, which is checked before
            // the cancel call below.
            if (MotionCameraUpdateUtils.downFirwareCall == null) {
                updateresultText.setText(R.string.m_upload_faild);
            } else {
                updateresultText.setText(R.string.m_update_faild);
            }
            MotionCameraUpdateUtils.canCleDownFirwareCall();
            // After a confirmed start, the completed panel stays up and closes after 5 seconds;
            // otherwise the failure panel replaces everything and closes after 2 seconds.
            if (hasReceiveStartUpdateOrder) {
                handler.removeMessages(msg_update_time_out);
                handler.removeMessages(msg_dismiss_dialog);
                handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 5000);
            } else {
                updatingView.setVisibility(View.GONE);
                hintupdateview.setVisibility(View.GONE);
                greedLightImageVisible(false);
                updateresultView.setVisibility(View.VISIBLE);
                handler.removeMessages(msg_update_time_out);
                handler.removeMessages(msg_dismiss_dialog);
                handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);
            }
        }
        // Maps the outcome to the device state string: success gives "state:0" and failure gives
        // "state:-1".
        String state;
        if (succeed) {
            state = "state:0";
        } else {
            state = "state:-1";
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("type",state);
        msg.setData(bundle);
        msg.what = msg_sp_load_upgrade_fw_state_timeout;
        handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
        handler.sendMessageDelayed(msg,5000);
        Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE(state);
    }

    /**
     * Removing the 60-second start timeout first keeps a late timeout from overwriting this
     * result.
     */
    public void setUpdateStartResult(boolean succeed) {
        Log.d(TAG, "setUpdateStartResult: succeed =" + succeed);
        handler.removeMessages(msg_send_start_update_timeout);
        // Success shows the completed panel with the blink and schedules no dismiss here. Failure
        // shows the start-failed text and closes after 2 seconds.
        if (succeed) {
            hasReceiveStartUpdateOrder = true;
            updatingView.setVisibility(View.VISIBLE);
            hintupdateview.setVisibility(View.GONE);
            updatingView.setVisibility(View.GONE);
            greedLightImageVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hintUpdateCompletedText.setText(Html.fromHtml(context.getString(
                        R.string.m_update_completed_hint), Html.FROM_HTML_MODE_COMPACT));
            } else {
                hintUpdateCompletedText.setText(Html.fromHtml(context.getString(
                        R.string.m_update_completed_hint)));
            }
        } else {
            hasReceiveStartUpdateOrder = false;
            updateresultText.setText(R.string.m_start_update_faild);
            updatingView.setVisibility(View.GONE);
            hintupdateview.setVisibility(View.GONE);
            greedLightImageVisible(false);
            updateresultView.setVisibility(View.VISIBLE);
            handler.removeMessages(msg_dismiss_dialog);
            handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);
        }
    }

    /**
     * Returns false only when it aborts the update: the state is 257 or 261 while the progress or
     * completed panel is visible. Otherwise it does nothing and returns true.
     */
    public boolean sdCardStatusChange(int sdState) {
        if((sdState == 257 || sdState == 261)
                && (updatingView.getVisibility() == View.VISIBLE || hintUpdateCompleted.getVisibility() == View.VISIBLE))
        {
            // Tells the device "state:-1" with a 1-second follow-up message, then shows the
            // failure panel.
            handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type","state:-1");
            msg.setData(bundle);
            msg.what = msg_sp_load_upgrade_fw_state_timeout;
            handler.sendMessageDelayed(msg,1000);
            Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE("state:-1");
            updatingView.setVisibility(View.GONE);
            hintupdateview.setVisibility(View.GONE);
            greedLightImageVisible(false);
            updateresultView.setVisibility(View.VISIBLE);
            updateresultText.setText(R.string.m_update_faild);
            // Clears all pending handler messages, so the 10-minute and start timeouts cannot fire
            // afterwards, and then schedules only the 2-second dismiss.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);//2秒后关闭dialog
            return false;

        }
        return true;
    }

    /**
     * A static handler holding only a WeakReference, so delayed messages keep no strong link to
     * the dialog. It is built with the no-argument Handler constructor, so it uses the Looper of
     * the thread that creates the dialog.
     */
    private static class MyHandler extends Handler {
        private WeakReference<HintUpdateDialog> weakReference;

        MyHandler(HintUpdateDialog dialog) {
            weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            HintUpdateDialog dialog = weakReference.get();
            // Drops any message whose dialog has been collected or has lost its handler or
            // context.
            if (dialog == null || dialog.handler == null || dialog.context == null) {
                return;
            }
            switch (msg.what) {
                case msg_update_time_out:
                    dialog.setUpdateTimeOut();
                    break;
                case msg_dismiss_dialog:
                    dialog.dismiss();
                    break;
                case msg_send_start_update_timeout:
                    dialog.setUpdateStartResult(false);
                    break;
                // Cellular request timeout: resets the tap count, cancels the overall timeout,
                // shows the network hint, closes the dialog and reports "state:-1" to the device.
                case msg_request_4gnetwork_timeout:
                    dialog.downloadCount = 0;
                    dialog.handler.removeMessages(msg_update_time_out);
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", dialog.context.getResources().getString(R.string.m_mobile_network_is_not_available), true));//请连接网络
                    dialog.dismiss();
                    Message sp_load_upgrade_fw_state_timeout = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type","state:-1");
                    sp_load_upgrade_fw_state_timeout.setData(bundle);
                    sp_load_upgrade_fw_state_timeout.what = msg_sp_load_upgrade_fw_state_timeout;
                    dialog.handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
                    dialog.handler.sendMessageDelayed(sp_load_upgrade_fw_state_timeout,5000);
                    Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE("state:-1");
                    break;
                // Self-rescheduling loop: each delivery sends the stored state again and queues a
                // copy 5 seconds later. A new Message is built because the delivered one is
                // recycled by the Looper after dispatch.
                case msg_sp_load_upgrade_fw_state_timeout:
                    Bundle bundle1 = msg.getData();
                    if(bundle1 != null) {
                        dialog.handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
                        Message sp_load_upgrade_fw_state_timeout1 = new Message();
                        sp_load_upgrade_fw_state_timeout1.what = msg_sp_load_upgrade_fw_state_timeout;
                        sp_load_upgrade_fw_state_timeout1.setData(bundle1);
                        dialog.handler.sendMessageDelayed(sp_load_upgrade_fw_state_timeout1,5000);
                        String type = bundle1.getString("type");
                        Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE(type);
                    }
                    break;
            }

        }
    }

    /**
     * Device push result: 0 shows progress and closes after 2 seconds, 1 shows progress and leaves
     * the dialog open, and any other value shows the start-failed panel and closes after 2
     * seconds.
     */
    public void setYuntaiPushResult(int res) {
        Log.e(TAG, "orderobserve setYuntaiPushResult: state ="+res);
        if(res == 0){
            updatingView.setVisibility(View.VISIBLE);
            hintupdateview.setVisibility(View.GONE);
            handler.removeMessages(msg_dismiss_dialog);
            handler.sendEmptyMessageDelayed(msg_dismiss_dialog,2000);
        }else if(res == 1){
            updatingView.setVisibility(View.VISIBLE);
            hintupdateview.setVisibility(View.GONE);
        }else {
            updateresultText.setText(R.string.m_start_update_faild);
            updatingView.setVisibility(View.GONE);
            hintupdateview.setVisibility(View.GONE);
            greedLightImageVisible(false);
            updateresultView.setVisibility(View.VISIBLE);
            handler.removeMessages(msg_dismiss_dialog);
            handler.sendEmptyMessageDelayed(msg_dismiss_dialog, 2000);
        }
    }

    /**
     * Stops only the 5-second state resend loop and leaves the other timeouts armed.
     */
    public void removeLoadUpgradeFwStateTimeoutMSG() {
        handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
    }

    /**
     * Maps raw progress to the combined bar with integer division. Example: a server download at
     * 80 shows 40%, an upload at 80 shows 50 + 40 = 90%, and a local update at 80 shows 80%.
     * Download 99 shows 49.
     */
    public void updateProgress(int progress,boolean isDownloading) {
        if (formLocalUpdate){//本地更新
            currentProgress = progress;
            progrestext.setText(currentProgress + "%");
            progresseekbar.setCurrentProgress(currentProgress);
        }else {
            if (isDownloading) {//下载
                currentProgress = progress / 2;
                progrestext.setText(currentProgress + "%");
                progresseekbar.setCurrentProgress(currentProgress);
            } else {//上传
                currentProgress = 50 + progress / 2;
                progrestext.setText(currentProgress + "%");
                progresseekbar.setCurrentProgress(currentProgress);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or Android throws. The window is
        // then set to fill the screen without a status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Network-available callback: it acts only after an update tap and clears that flag, so
     * repeated callbacks start at most one download per tap, and it cancels the 5-second cellular
     * request timeout.
     */
    public void setcellularNetWorkAvailable() {
        Log.d(TAG, "setcellularNetWorkAvailable: ");
        if (isClickUpdate == false) return;
        isClickUpdate = false;
        handler.removeMessages(msg_request_4gnetwork_timeout);
        // The tap's increment is already counted, so a count of 1 downloads and a count of 2 or
        // more returns without downloading.
        if (downloadCount >= 2) {
            return;
        } else {
            String fileName = Communication.getInstance().getLatestFirmWareVersionInfo().getSystemFirmwareFileName();
            // "state:1" and its 5-second resend loop start only when downLoadFirmware returns
            // true; a false return leaves the progress panel under the 10-minute timeout.
            if(MotionCameraUpdateUtils.downLoadFirmware(Communication.getInstance().getLatestFirmWareVersionInfo().getSystemRomUrl(), fileName, latestVersion)) {
                Message sp_load_upgrade_fw_state_timeout = new Message();
                Bundle bundle = new Bundle();
                sp_load_upgrade_fw_state_timeout.what = msg_sp_load_upgrade_fw_state_timeout;
                bundle.putString("type","state:1");
                sp_load_upgrade_fw_state_timeout.setData(bundle);

                handler.removeMessages(msg_sp_load_upgrade_fw_state_timeout);
                handler.sendMessageDelayed(sp_load_upgrade_fw_state_timeout, 5000);
                Communication.getInstance().SP_LOAD_UPGRADE_FW_STATE("state:1");
            }
        }
    }

}
