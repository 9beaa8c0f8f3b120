/*
 * Shows a loading spinner in a dialog that ignores outside taps, in one of two modes chosen by the
 * constructor. The timed mode closes itself through a Handler message after dismissMillis, and
 * resetDismiss can move that deadline. The callback mode lets the caller choose whether the back
 * key cancels and reports the close through onDisMissInterface. The dismiss listener stops the
 * spinner in both modes.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.view.LoadingView;

import java.lang.ref.WeakReference;

public class HandleDialog extends BaseDialog {
    private static final int msg_dismiss_dialog = 8888;
    private View view;
    Context context;
    private LoadingView loading;
    private onDisMissInterface onDisMissInterface;
    private MyHandler myHandler;

    /**
     * dismissMillis is passed straight to sendEmptyMessageDelayed: 3000 closes after 3 s. 0 or
     * less means no auto-dismiss.
     */
    public HandleDialog(Context context, int theme, int dismissMillis) {
        // show() runs onCreate, which installs the inflated view, so the spinner is looked up
        // before show() and started after it.
        super(context, theme);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        loading = (LoadingView) view.findViewById(R.id.loading);
        if (myHandler == null) {
            myHandler = new MyHandler(HandleDialog.this);
        }
        show();
        loading.start();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Removing the pending message on dismiss keeps a late close from reaching a dialog that
        // is already gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loading.stop();
                myHandler.removeMessages(msg_dismiss_dialog);
            }
        });
        if (dismissMillis > 0) {
            myHandler.removeMessages(msg_dismiss_dialog);
            myHandler.sendEmptyMessageDelayed(msg_dismiss_dialog, dismissMillis);
        }
    }

    /**
     * Replaces the pending close with one dismissMillis from now. For example, a dialog shown with
     * 3000 and reset with 5000 after 1 s closes at 6 s. Values of 0 or less keep the current
     * timer.
     */
    public void resetDismiss(int dismissMillis) {
        if (dismissMillis > 0) {
            myHandler.removeMessages(msg_dismiss_dialog);
            myHandler.sendEmptyMessageDelayed(msg_dismiss_dialog, dismissMillis);
        }
    }

    /**
     * Callback mode with no timer. cancelable governs only the back key, because outside taps stay
     * disabled.
     */
    public HandleDialog(Context context, int theme, boolean cancelable, onDisMissInterface onDisMissInterface) {
        super(context, theme);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        loading = (LoadingView) view.findViewById(R.id.loading);

        this.onDisMissInterface = onDisMissInterface;

        show();
        loading.start();
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);

        // A cancel also passes through dismiss, so the callback runs however the dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loading.stop();
                if (HandleDialog.this.onDisMissInterface != null) {
                    HandleDialog.this.onDisMissInterface.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    /**
     * Static with a WeakReference, so a queued close does not keep the dialog alive; if the dialog
     * has been collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<HandleDialog> weakReference;

        MyHandler(HandleDialog activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HandleDialog activity = weakReference.get();
            if (activity == null || activity.myHandler == null)
                return;
            switch (msg.what) {
                case msg_dismiss_dialog:
                    activity.dismiss();
                    break;
            }
        }
    }

    public interface onDisMissInterface {
        void onDismiss();
    }
}
