/*
 * Modal full-screen busy dialog whose LoadingView runs from construction until dismissal; outside
 * taps and the back key do not close it.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.view.LoadingView;

public class DelectExecutingDialog extends BaseDialog {

    Context context;
    private View previewdialog;
    private LoadingView delecting;

    public DelectExecutingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        previewdialog = inflater.inflate(R.layout.m_delect_executingdialog, null);
        delecting = (LoadingView) previewdialog.findViewById(R.id.delecting);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // show() comes before start() so that onCreate has installed the layout before the loader
        // begins.
        show();
        delecting.start();
        // Stopping the loader on dismiss pairs with the start above, however the dialog is closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                delecting.stop();
            }
        });
    }

    /**
     * Installs the layout inflated in the constructor, since the show() call there triggers this
     * method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(previewdialog);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
