/*
 * Shows a full-screen, non-cancelable panel with a small DiffuseView animation and two buttons
 * that forward to a WifiDiconnectDialogInterface. The dialog never dismisses itself: back and
 * outside taps are disabled, and the buttons only call backHomepage or continueSercharDevice. The
 * owner therefore decides when to close it, or when to hide the inner panel with
 * setDisconnectlayoutVisible.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.view.DiffuseView;

public class WifiDisConnectDialog extends BaseDialog {
    Context context;
    private View view;
    private View disconnectlayout;
    private TextView backhomepage;
    private WifiDiconnectDialogInterface wifiDiconnectDialogInterface;
    private TextView continueserchardevice;
    private DiffuseView diffuseview;

    public WifiDisConnectDialog(Context context) {
        super(context);
    }

    public WifiDisConnectDialog(Context context, int themeResId, WifiDiconnectDialogInterface wifiDiconnectDialogInterface) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.disconnectwifilayout, null);
        disconnectlayout = view.findViewById(R.id.disconnectlayout);
        backhomepage = view.findViewById(R.id.backhomepage);
        continueserchardevice = view.findViewById(R.id.continueserchardevice);
        diffuseview = view.findViewById(R.id.diffuseview);
        diffuseview.setLittle(true);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();

        // The click handlers use the constructor parameter and check it for null, so a null
        // listener leaves both buttons doing nothing.
        this.wifiDiconnectDialogInterface = wifiDiconnectDialogInterface;
        backhomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDiconnectDialogInterface != null) {
                    wifiDiconnectDialogInterface.backHomepage();
                }
            }
        });
        continueserchardevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDiconnectDialogInterface != null) {
                    wifiDiconnectDialogInterface.continueSercharDevice();
                }
            }
        });
    }

    public interface WifiDiconnectDialogInterface {
        void backHomepage();
        void continueSercharDevice();
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space reserved, so nothing shifts when it is
     * hidden. With the one-argument constructor the field stays null and the call does nothing.
     */
    public void setDisconnectlayoutVisible(boolean visible) {
        if (disconnectlayout == null) {
            return;
        }
        if (visible) {
            disconnectlayout.setVisibility(View.VISIBLE);
        } else {
            disconnectlayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is the view inflated in the constructor, which is ready because show() runs
        // only after inflation. No full-screen flag is set here, only a window stretched to match
        // the screen.
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
