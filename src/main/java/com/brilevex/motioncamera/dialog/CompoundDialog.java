/*
 * Non-cancellable full-screen dialog, built and shown from its constructor, that displays an icon
 * spinning endlessly. Clearing that animation in onDismiss is what stops the spin.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;

public class CompoundDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    Context context;
    private View view;
    private RotateAnimation animation;
    private ImageView compound_icon;

    public CompoundDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.compounddialog, null);
        compound_icon = (ImageView) view.findViewById(R.id.compound_icon);
        // One full turn about the icon's centre every 1500 ms at constant speed. It repeats
        // forever, and the turn begins after a 10 ms offset.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        // setAnimation only attaches the animation; it begins once the icon is drawn, after the
        // dialog appears.
        compound_icon.setAnimation(animation);
        // Neither outside taps nor the back key close the dialog; only a dismiss() call from the
        // owner does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();

    }

    /**
     * Runs from show() in the constructor, so view is already inflated when it is set as content;
     * the window goes full-screen without a title.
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
     * Clearing the icon's animation is what halts the INFINITE repeat.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (compound_icon != null) {
            compound_icon.clearAnimation();
        }
    }
}
