/*
 * Shows a two-step, full-screen, non-cancelable tutorial over the recorder. The first step is a
 * follow hint with an animated GIF, and the second is a focus hint; each sits in its own hot-spot
 * panel. The constructor builds and shows the dialog, clears the in-memory and stored first-time
 * flags, and zooms the first panel in, after which onClick drives the steps. Tapping next zooms
 * the follow panel out and then zooms the focus panel in when that animation ends. Tapping
 * complete posts a completion event on the default EventBus and dismisses the dialog once its
 * zoom-out ends.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.Communication;

import org.greenrobot.eventbus.EventBus;

public class FirstHintRecoderDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    private View view;
    /**
     * Step-one panel, animated in by the constructor and out by the next button.
     */
    private View hintfllowingcenterview;//热点视图
    private TextView hintfllowingtext;//跟随
    private ImageView hintfllowinggif;//跟随gif图
    private TextView hintfllowingnext;//跟随->下一步

    private View hintfoucscenterview;//热点视图
    private TextView hintfoucstext;//对焦
    private ImageView hintfoucsgif;//对焦gif图
    private TextView hintfoucscomplete;//对焦->完成


    public FirstHintRecoderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Inflated with a null parent before show() is called, because show() runs onCreate, which
        // installs this view as the content.
        view = LayoutInflater.from(context).inflate(R.layout.first_hint_recoder_dialog_layout, null);
        hintfllowingcenterview = (View) view.findViewById(R.id.hintfllowingcenterview);
        hintfllowingtext = (TextView) view.findViewById(R.id.hintfllowingtext);
        hintfllowinggif = (ImageView) view.findViewById(R.id.hintfllowinggif);
        hintfllowingnext = (TextView) view.findViewById(R.id.hintfllowingnext);

        hintfoucscenterview = (View) view.findViewById(R.id.hintfoucscenterview);
        hintfoucstext = (TextView) view.findViewById(R.id.hintfoucstext);
        hintfoucsgif = (ImageView) view.findViewById(R.id.hintfoucsgif);
        hintfoucscomplete = (TextView) view.findViewById(R.id.hintfoucscomplete);

        // Html.fromHtml renders any HTML markup in these string resources as styled text.
        hintfllowingtext.setText(Html.fromHtml(context.getString(R.string.m_recoder_first_hint_a)));
        hintfoucstext.setText(Html.fromHtml(context.getString(R.string.m_recoder_first_hint_b)));
        // Only the follow GIF is loaded here; the focus GIF is loaded when next is tapped.
        Glide.with(context)
                .load(R.drawable.fllowing_gif)
                .into(hintfllowinggif);

        // The panels get this listener too, but onClick has no case for their ids, so their taps
        // reach default and do nothing. Having a listener still makes them consume the touch.
        hintfllowingcenterview.setOnClickListener(this);
        hintfllowingnext.setOnClickListener(this);

        hintfoucscenterview.setOnClickListener(this);
        hintfoucscomplete.setOnClickListener(this);

        // Neither the back key nor outside taps close the dialog; the user leaves through the
        // complete button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();
        // Both first-time flags are cleared as soon as the dialog is shown, not when the user
        // finishes, so they read as seen even if the tutorial is left midway.
        Communication.getInstance().showHintRecoderIsFirst = false;
        SharedPreferencesUtils.saveFisrtShootingVideoHint(getContext(),false);


        // The panel is made invisible, its animation is started, and then it is made visible.
        // setRepeatCount(1) plays the 200 ms zoom twice, about 400 ms in all.
        hintfllowingcenterview.setVisibility(View.INVISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_50_in);
        anim.setDuration(200);
        anim.setRepeatCount(1);
        hintfllowingcenterview.startAnimation(anim);
        hintfllowingcenterview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws. The window
        // is then stretched to fill the screen, and the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hintfllowingnext:
                // Disabled at once so a second tap during the transition cannot start it again.
                hintfllowingnext.setClickable(false);
                //跟随->对焦
                Glide.with(context)
                        .load(R.drawable.focus_gif)
                        .into(hintfoucsgif);

                // The focus GIF is set just above, so it is already loading when this 200 ms
                // zoom-out, played twice, hands over to step two through its listener.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_50_out);
                anim.setDuration(200);
                anim.setRepeatCount(1);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE takes the follow panel out of layout. The focus panel is held
                        // invisible while its own zoom-in starts and is then shown, the same
                        // pattern as the constructor.
                        hintfllowingcenterview.setVisibility(View.GONE);
                        hintfoucscenterview.setVisibility(View.INVISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(FirstHintRecoderDialog.this.context, R.anim.zoom_centre_50_in);
                        anim.setDuration(200);
                        anim.setRepeatCount(1);
                        hintfoucscenterview.startAnimation(anim);
                        hintfoucscenterview.setVisibility(View.VISIBLE);
                    }
                });
                hintfllowingcenterview.startAnimation(anim);
                break;
            case R.id.hintfoucscomplete:
                Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_50_out);
                anim1.setDuration(200);
                anim1.setRepeatCount(1);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissal waits for the zoom-out to finish, so the panel visibly shrinks
                        // before the dialog closes.
                        dismiss();
                    }
                });
                hintfoucscenterview.startAnimation(anim1);
                // Disabled once the animation starts, so repeat taps cannot post the event twice.
                hintfoucscomplete.setClickable(false);
                // The event goes out at once, about 400 ms before the dialog is gone, because it
                // does not wait for the animation listener.
                EventBus.getDefault().post(new BroadcastActionEvent("action_recoder_hint_complete"));
                break;
            default:break;
        }
    }
}
