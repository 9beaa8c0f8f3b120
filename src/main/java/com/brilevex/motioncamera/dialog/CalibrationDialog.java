/*
 * Modal full-screen dialog that runs a calibration command and shows its outcome. Calibration
 * starts either from the button or by constructing the dialog with isCalibrating true; both show
 * the loading view and arm a two-minute timeout. The button also sends SP_SET_GIMBAL_CAL("1")
 * through Communication and arms a 3-second reply timeout. Outside code reports back through
 * sendCalibrationOrderAnswer and calibrationResult. Each timeout and each failure goes through
 * calibrationResult, which shows the result text and closes the dialog 2 seconds later.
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

public class CalibrationDialog extends BaseDialog {

    Context context;
    private MyHandler myHandler;
    private View view, Calibrationview, CalibratingView;
    private LoadingView Calibrating;
    private TextView startCalibration, dismissdialog, resulttext;
    /**
     * Handler message codes: reply timeout, overall calibration timeout and delayed close.
     */
    private static final int msg_sendOrderTimeOut = 1001;
    private static final int msg_Calibration_TimeOut = 1002;
    private static final int msg_dialog_dismiss = 1003;

    /**
     * With isCalibrating true the dialog opens straight into the in-progress state; otherwise the
     * start prompt shows.
     */
    public CalibrationDialog(Context context, boolean isCalibrating, int themeResId) {
        super(context, themeResId);
        this.context = context;
        if (myHandler == null) {
            myHandler = new MyHandler(this);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.calibrationdialoglayout, null);
        Calibrationview = view.findViewById(R.id.Calibrationview);
        startCalibration = (TextView) view.findViewById(R.id.startCalibration);
        dismissdialog = (TextView) view.findViewById(R.id.dismissdialog);
        CalibratingView = view.findViewById(R.id.CalibratingView);
        Calibrating = (LoadingView) view.findViewById(R.id.Calibrating);
        resulttext = (TextView) view.findViewById(R.id.resulttext);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // show() runs onCreate, which needs the view inflated above; visibility is then set on
        // those same inflated views.
        show();

        Calibrationview.setVisibility(View.VISIBLE);
        CalibratingView.setVisibility(View.GONE);
        resulttext.setVisibility(View.GONE);
        if (isCalibrating) {
            CalibratingView.setVisibility(View.VISIBLE);
            Calibrating.start();
            Calibrationview.setVisibility(View.GONE);
            resulttext.setVisibility(View.GONE);
            myHandler.removeMessages(msg_Calibration_TimeOut);
            // 1000 * 60 * 2 = 120000 ms, so calibrationResult(false) fires two minutes later
            // unless a result arrives first.
            myHandler.sendEmptyMessageDelayed(msg_Calibration_TimeOut, 1000 * 60 * 2);
        }

        dismissdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Each timer is removed before it is re-armed, so repeated taps never leave duplicate
        // timeouts queued.
        startCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calibrationview.setVisibility(View.GONE);
                CalibratingView.setVisibility(View.VISIBLE);
                resulttext.setVisibility(View.GONE);
                Calibrating.start();
                myHandler.removeMessages(msg_Calibration_TimeOut);
                myHandler.sendEmptyMessageDelayed(msg_Calibration_TimeOut, 1000 * 60 * 2);
                myHandler.removeMessages(msg_sendOrderTimeOut);
                myHandler.sendEmptyMessageDelayed(msg_sendOrderTimeOut, 3000);
                boolean SP_SET_GIMBAL_CALLback = Communication.getInstance().SP_SET_GIMBAL_CAL("1");
                // A false return from the send skips the 3-second wait and fails at once through
                // the same timeout message.
                if (!SP_SET_GIMBAL_CALLback) {
                    myHandler.removeMessages(msg_sendOrderTimeOut);
                    myHandler.sendEmptyMessage(msg_sendOrderTimeOut);
                }
            }
        });

    }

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
     * Holds the dialog weakly. Both timeout codes end in calibrationResult(false), and the close
     * code dismisses the dialog only if it is still showing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CalibrationDialog> weakReference;

        MyHandler(CalibrationDialog calibrationDialog) {
            weakReference = new WeakReference<>(calibrationDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CalibrationDialog calibrationDialog = weakReference.get();
            if (calibrationDialog == null) {
                return;
            }
            if (calibrationDialog.myHandler == null) {
                return;
            }
            switch (msg.what) {
                case msg_sendOrderTimeOut:
                    calibrationDialog.calibrationResult(false);
                    break;
                case msg_Calibration_TimeOut:
                    calibrationDialog.calibrationResult(false);
                    break;
                case msg_dialog_dismiss:
                    if (calibrationDialog.isShowing()) {
                        calibrationDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Cancels all three pending messages before scheduling the close 2000 ms out, so a late
     * timeout cannot overwrite a shown result or queue a second close. It then hides the prompt
     * and loading view, stops the loader and shows the matching result string.
     */
    public void calibrationResult(boolean isCalibrationSucceed) {
        myHandler.removeMessages(msg_sendOrderTimeOut);
        myHandler.removeMessages(msg_Calibration_TimeOut);
        myHandler.removeMessages(msg_dialog_dismiss);
        myHandler.sendEmptyMessageDelayed(msg_dialog_dismiss, 2000);
        Calibrationview.setVisibility(View.GONE);
        CalibratingView.setVisibility(View.GONE);
        Calibrating.stop();
        resulttext.setVisibility(View.VISIBLE);
        if (isCalibrationSucceed) {
            resulttext.setText(context.getResources().getString(R.string.m_calibrationsucceed));
        } else {
            resulttext.setText(context.getResources().getString(R.string.m_calibrationfaild));
        }
    }


    /**
     * A reply stops only the 3-second timer. On success the two-minute timeout stays armed until
     * calibrationResult is called; a failed reply ends the calibration at once with the failure
     * text.
     */
    public void sendCalibrationOrderAnswer(boolean issucceed) {
        myHandler.removeMessages(msg_sendOrderTimeOut);
        if (!issucceed) {
            calibrationResult(false);
        }


    }
}
