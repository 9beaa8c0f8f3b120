/*
 * Full-screen panel that lets the user pick one of the bleMic, phoneMic or vmateMic sources and
 * reports the choice over EventBus. The constructor builds the whole UI and uses reflection to
 * probe whether a Bluetooth device is connected, which decides whether the Bluetooth entry shows.
 * It then highlights the initial type and shows the dialog with a slide-in from the right. Each
 * pick posts action_chose_mic_from with 1, 2 or 3. Showing posts action_right_dialog_show as true
 * and dismissing posts it as false, so listeners can track the panel; closing always runs the
 * slide-out animation before dismiss().
 */
package com.brilevex.motioncamera.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.utils.AnimationUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BluetoothConnetDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "BluetoothConnetDialog";
    private MyHandler myHandler;
    /**
     * view is the inflated root. It must exist before show(), because show() in the constructor
     * runs onCreate, which installs it as content.
     */
    private View view, bluetoothconnectwholeview,showView;
    private BluetoothAdapter mBluetoothAdapter;
    private View bleMic, phoneMic, vmateMic,nullview;
    private ImageView bleimage, phoneimage, vmateimage;
    private TextView bletext, phonetext, vmatetext;
    Context context;

    /**
     * Makes the window untitled and full-screen, using the view built in the constructor as
     * content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * type selects the entry highlighted at start, 1 to 3. The layout file depends on the
     * account's lefthandSwitch setting, but both variants must expose the same view ids, since the
     * lookups below are shared.
     */
    public BluetoothConnetDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            view = inflater.inflate(R.layout.bluetoothconnetlayout_l, null);
        } else {
            view = inflater.inflate(R.layout.bluetoothconnetlayout_r, null);
        }

        bluetoothconnectwholeview = view.findViewById(R.id.bluetoothconnectwholeview);
        showView = view.findViewById(R.id.showView);
        bleMic = view.findViewById(R.id.bleMic);
        phoneMic = view.findViewById(R.id.phoneMic);
        vmateMic = view.findViewById(R.id.vmateMic);
        nullview = view.findViewById(R.id.nullview);
        bleimage = (ImageView) view.findViewById(R.id.bleimage);
        phoneimage = (ImageView) view.findViewById(R.id.phoneimage);
        vmateimage = (ImageView) view.findViewById(R.id.vmateimage);
        bletext = (TextView) view.findViewById(R.id.bletext);
        phonetext = (TextView) view.findViewById(R.id.phonetext);
        vmatetext = (TextView) view.findViewById(R.id.vmatetext);
        bluetoothconnectwholeview.setOnClickListener(this);
        showView.setOnClickListener(this);
        bleMic.setOnClickListener(this);
        phoneMic.setOnClickListener(this);
        vmateMic.setOnClickListener(this);
        myHandler = new MyHandler(this);
        // The adapter is fetched before hasBtConnect runs, because that probe invokes methods on
        // it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        bleConnectChange(hasBtConnect());
        selectType(type);
        // show() comes after all setup so that onCreate finds view ready; the true event posted
        // next pairs with the false one posted in onDismiss.
        show();
        EventBus.getDefault().post(new BroadcastActionEvent("action_right_dialog_show", true));
        setDialogShow();
        setOnDismissListener(this);
    }

    /**
     * Back press animates the panel out instead of the default immediate dismiss; dismiss() runs
     * when the animation ends.
     */
    @Override
    public void onBackPressed() {
        setDialogDismiss();
    }

    /**
     * Resets all three entries to their plain icon and dimmed text, then highlights only the
     * chosen one. A type other than 1, 2 or 3 leaves every entry unhighlighted.
     */
    public void selectType(int type) {
        bleimage.setBackgroundResource(R.mipmap.icon_btmic_pop);
        phoneimage.setBackgroundResource(R.mipmap.icon_phonemic_pop);
        vmateimage.setBackgroundResource(R.mipmap.icon_vmic_pop);
        bletext.setTextColor(getContext().getResources().getColor(R.color.CFFFFFF_60));
        phonetext.setTextColor(getContext().getResources().getColor(R.color.CFFFFFF_60));
        vmatetext.setTextColor(getContext().getResources().getColor(R.color.CFFFFFF_60));
        switch (type) {
            case 1:
                bleimage.setBackgroundResource(R.mipmap.icon_btmic_pop_selected);
                bletext.setTextColor(getContext().getResources().getColor(R.color.CF6544D));
                break;
            case 2:
                phoneimage.setBackgroundResource(R.mipmap.icon_phonemic_pop_selected);
                phonetext.setTextColor(getContext().getResources().getColor(R.color.CF6544D));
                break;
            case 3:
                vmateimage.setBackgroundResource(R.mipmap.icon_vmic_pop_selected);
                vmatetext.setTextColor(getContext().getResources().getColor(R.color.CF6544D));
                break;
        }

    }

    /**
     * Tapping the outer view closes the panel with the animation; each mic entry highlights itself
     * and posts its number. Taps on showView match no branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bluetoothconnectwholeview) {
            setDialogDismiss();
        } else if (id == R.id.bleMic) {
            selectType(1);
            EventBus.getDefault().post(new BroadcastActionEvent("action_chose_mic_from", 1));
        } else if (id == R.id.phoneMic) {
            selectType(2);
            EventBus.getDefault().post(new BroadcastActionEvent("action_chose_mic_from", 2));
        } else if (id == R.id.vmateMic) {
            selectType(3);
            EventBus.getDefault().post(new BroadcastActionEvent("action_chose_mic_from", 3));
        }
    }


    /**
     * Drops any pending handler messages and tells listeners the panel is gone, matching the true
     * event sent by the constructor.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_right_dialog_show", false));
    }

    /**
     * Static handler that holds the dialog weakly, so queued messages do not keep a dismissed
     * dialog alive. It defines no message cases and only logs what arrives.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BluetoothConnetDialog> weakReference;

        MyHandler(BluetoothConnetDialog bluetoothDialog) {
            weakReference = new WeakReference<>(bluetoothDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothConnetDialog bluetoothConnetDialog = weakReference.get();
            if (bluetoothConnetDialog == null) {
                return;
            }
            if (bluetoothConnetDialog.myHandler == null) {
                return;
            }
            Log.d(TAG, "handleMessage: msg.what =" + msg.what);
            switch (msg.what) {

                default:
                    break;
            }
        }
    }

    /**
     * When a device is connected, bleMic shows and nullview is hidden; otherwise the reverse.
     * vmateMic takes background b when connected and background a when not.
     */
    public void bleConnectChange(boolean isconnect) {
        if (isconnect) {
            bleMic.setVisibility(View.VISIBLE);
            nullview.setVisibility(View.GONE);
            vmateMic.setBackgroundResource(R.drawable.m_bluetooth_item_click_bg_b);
        } else {
            bleMic.setVisibility(View.GONE);
            nullview.setVisibility(View.VISIBLE);
            vmateMic.setBackgroundResource(R.drawable.m_bluetooth_item_click_bg_a);
        }
    }

    /**
     * Calls the hidden BluetoothAdapter.getConnectionState and BluetoothDevice.isConnected through
     * reflection. Only when the adapter state is STATE_CONNECTED does it check bonded devices, and
     * it returns true at the first one reporting connected. Any exception, such as a missing
     * method or a null adapter, is printed and yields false.
     */
    private boolean hasBtConnect() {
        try {
            Method method_BluetoothAdapter = BluetoothAdapter.class
                    .getDeclaredMethod("getConnectionState",
                            (Class[]) null);
            method_BluetoothAdapter.setAccessible(true);
            int state = (Integer) method_BluetoothAdapter.invoke(
                    mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method_BluetoothAdapter.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Slides the panel in from the right through AnimationUtil and makes it visible as the
     * animation starts.
     */
    private void setDialogShow() {
        AnimationUtil.setViewRightInOut(context,
                bluetoothconnectwholeview,
                true, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (bluetoothconnectwholeview != null) {
                            bluetoothconnectwholeview.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
    }

    /**
     * Slides the panel out, then hides it and calls dismiss() when the animation ends, which
     * triggers onDismiss and its false event.
     */
    public void setDialogDismiss() {
        AnimationUtil.setViewRightInOut(context,
                bluetoothconnectwholeview,
                false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (bluetoothconnectwholeview != null) {
                            bluetoothconnectwholeview.setVisibility(View.GONE);
                        }
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
    }
}
