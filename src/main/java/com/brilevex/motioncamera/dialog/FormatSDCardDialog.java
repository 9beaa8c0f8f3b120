/*
 * Asks the user to confirm formatting the SD card, sends the format command and shows the outcome
 * before closing itself. The constructor picks one of two prompts: a plain one, or an error one
 * when sdcarderror is true. Both prompts lead to the same format action. Starting a format shows a
 * loading view and arms a 10-second timeout on a Handler. formatSDCardResult, reached either from
 * outside or from that timeout, shows success or failure text and schedules dismissal 2 seconds
 * later.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.view.LoadingView;

import java.lang.ref.WeakReference;

public class FormatSDCardDialog extends BaseDialog {
    Context context;
    private View view;
    private View formatsdcardview;
    private TextView dismissdialog;
    private TextView startformat;
    private TextView resulttext;

    private View formatsdcarderrorview;
    private TextView startrrorformat;
    private TextView dismissrrordialog;

    private View formatingView;
    private LoadingView formating;
    /**
     * Message codes for MyHandler: a format reply that never arrived, and the delayed close that
     * follows a result.
     */
    private static final int msg_sendOrderTimeOut = 1001;
    private static final int msg_dialog_dismiss = 1002;
    private MyHandler myHandler;

    public FormatSDCardDialog(Context context, int theme, boolean sdcarderror) {
        super(context, theme);
        this.context = context;
        if (myHandler == null) {
            // The no-argument Handler constructor binds it to the Looper of the thread that builds
            // the dialog, so messages run on that thread.
            myHandler = new MyHandler(FormatSDCardDialog.this);
        }
        view = LayoutInflater.from(context).inflate(R.layout.formatsdcarddialoglayout, null);
        formatsdcardview = view.findViewById(R.id.formatsdcardview);
        dismissdialog = view.findViewById(R.id.dismissdialog);
        startformat = view.findViewById(R.id.startformat);
        resulttext = view.findViewById(R.id.resulttext);

        formatsdcarderrorview = view.findViewById(R.id.formatsdcarderrorview);
        startrrorformat = view.findViewById(R.id.startrrorformat);
        dismissrrordialog = view.findViewById(R.id.dismissrrordialog);

        formatingView = view.findViewById(R.id.formatingView);
        formating = view.findViewById(R.id.formating);

        // Back and outside taps are ignored; closing goes through the buttons below or the timed
        // dismiss message.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();
        // sdcarderror selects which prompt is visible. In either case the result text and the
        // loading view start hidden.
        if (sdcarderror) {
            formatsdcarderrorview.setVisibility(View.VISIBLE);
            formatsdcardview.setVisibility(View.GONE);
        } else {
            formatsdcarderrorview.setVisibility(View.GONE);
            formatsdcardview.setVisibility(View.VISIBLE);
        }
        resulttext.setVisibility(View.GONE);
        formatingView.setVisibility(View.GONE);

        startformat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatsdcardview.setVisibility(View.GONE);
                formatsdcarderrorview.setVisibility(View.GONE);
                resulttext.setVisibility(View.GONE);
                formatingView.setVisibility(View.VISIBLE);
                formating.start();
                // Any earlier timeout is removed first, so repeated taps leave a single pending
                // message. 10 * 1000 gives 10000 ms to wait for a reply.
                myHandler.removeMessages(msg_sendOrderTimeOut);
                myHandler.sendEmptyMessageDelayed(msg_sendOrderTimeOut, 10 * 1000);
                // If SP_SD_FORMAT returns false, the 10 s wait is dropped and the timeout is sent
                // immediately, so the failure text shows without delay.
                if (!Communication.getInstance().SP_SD_FORMAT()) {
                    myHandler.removeMessages(msg_sendOrderTimeOut);
                    myHandler.sendEmptyMessage(msg_sendOrderTimeOut);
                }
            }
        });
        // Same steps as startformat, taken from the error prompt.
        startrrorformat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatsdcardview.setVisibility(View.GONE);
                formatsdcarderrorview.setVisibility(View.GONE);
                resulttext.setVisibility(View.GONE);
                formatingView.setVisibility(View.VISIBLE);
                formating.start();
                myHandler.removeMessages(msg_sendOrderTimeOut);
                myHandler.sendEmptyMessageDelayed(msg_sendOrderTimeOut, 10 * 1000);
                if (!Communication.getInstance().SP_SD_FORMAT()) {
                    myHandler.removeMessages(msg_sendOrderTimeOut);
                    myHandler.sendEmptyMessage(msg_sendOrderTimeOut);
                }
            }
        });
        // Both dismiss buttons only close the dialog; no format command is sent.
        dismissdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dismissrrordialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Ends the format step: it cancels the timeout, shows success or failure text and closes the
     * dialog 2000 ms later. A second call removes the pending close and starts a fresh 2 s wait.
     */
    public void formatSDCardResult(boolean sucess) {
        myHandler.removeMessages(msg_sendOrderTimeOut);
        myHandler.removeMessages(msg_dialog_dismiss);
        myHandler.sendEmptyMessageDelayed(msg_dialog_dismiss, 2 * 1000);
        formating.stop();
        formatingView.setVisibility(View.GONE);
        formatsdcardview.setVisibility(View.GONE);
        formatsdcarderrorview.setVisibility(View.GONE);
        resulttext.setVisibility(View.VISIBLE);
        if (sucess) {
            resulttext.setText(context.getResources().getString(R.string.m_format_sdcard_succeed));
        } else {
            resulttext.setText(context.getResources().getString(R.string.m_format_sdcard_faild));
        }
    }

    /**
     * Static, so it keeps no implicit reference to the dialog. Through the WeakReference, a
     * message that outlives a collected dialog finds null and does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FormatSDCardDialog> weakReference;

        MyHandler(FormatSDCardDialog activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FormatSDCardDialog activity = weakReference.get();
            if (activity == null || activity.myHandler == null)
                return;
            switch (msg.what) {
                // A timeout is reported as a failed format, and that call in turn schedules the
                // close.
                case msg_sendOrderTimeOut:
                    activity.formatSDCardResult(false);
                    break;
                case msg_dialog_dismiss:
                    // isShowing keeps the timed close from dismissing a dialog that has already
                    // been closed another way.
                    if (activity.isShowing()) {
                        activity.dismiss();
                    }
                    break;
            }
        }
    }
}
