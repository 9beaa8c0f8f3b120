/*
 * Shows a full-screen, non-cancelable loading overlay while a track preview runs, and reports to a
 * CanclePreview listener. The cancel button calls canclepreview and then dismisses. Every
 * dismissal calls the listener's dismiss and stops the loading animation, so a user cancel
 * triggers both callbacks in that order.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.view.LoadingView;

public class TrackPreviewDialog extends BaseDialog {
    Context context;
    private View view;
    private TrackPreviewDialog trackPreviewDialog;
    /**
     * Used without a null check in both handlers, so the three-argument constructor needs a
     * non-null listener.
     */
    private CanclePreview canclePreviewListener;
    private LoadingView previewing;
    private ImageView cancle_preview;

    public TrackPreviewDialog(Context context) {
        super(context);
    }
    public TrackPreviewDialog(Context context, int themeResId, CanclePreview canclePreviewListener) {
        super(context, themeResId);
        this.context = context;
        this.canclePreviewListener = canclePreviewListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.trackpreviewdialoglayout, null);
        cancle_preview = view.findViewById(R.id.cancle_preview);
        previewing = view.findViewById(R.id.previewing);
        // The loading animation starts here and is stopped only by the dismiss listener.
        previewing.start();
        trackPreviewDialog = this;
        trackPreviewDialog.setCanceledOnTouchOutside(false);
        trackPreviewDialog.setCancelable(false);
        trackPreviewDialog.show();

        cancle_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canclePreviewListener.canclepreview();
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canclePreviewListener.dismiss();
                previewing.stop();
            }
        });

    }

    /**
     * Hides the cancel button once the preview has started. Back and outside taps are already
     * disabled, so from then on only the caller can close the overlay.
     */
    public void startPreview() {
        if (cancle_preview != null) {
            cancle_preview.setVisibility(View.GONE);
        }
    }


    public interface CanclePreview {

        void canclepreview();
        void dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
