package com.brilevex.Vmate.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.brilevex.Vmate.R;
import com.brilevex.common.view.dialog.BaseDialog;

/**
 * Asks to switch location on, which the camera search over Bluetooth needs. It shows itself when
 * made; the choice goes to the interface, and either choice closes it.
 */
public class RequstOpenGPSDialog extends BaseDialog {

    private final View view;

    public RequstOpenGPSDialog(Context context, int themeResId, final RequstOpenGPSDialogInterface listener) {
        super(context, themeResId);
        view = LayoutInflater.from(context).inflate(R.layout.shell_request_gps_dialog, null);
        view.findViewById(R.id.shell_gps_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.openGPS();
            }
        });
        view.findViewById(R.id.shell_gps_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.closeGPS();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    public interface RequstOpenGPSDialogInterface {
        void openGPS();

        void closeGPS();
    }
}
