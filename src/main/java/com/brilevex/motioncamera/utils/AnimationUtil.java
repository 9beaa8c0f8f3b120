/*
 * Plays short slide and fade animations that show or hide views, loading the slide definitions
 * from the app's anim resources. The left and right slide methods read the user's lefthand setting
 * from the account singleton and swap direction when it is on, so the left method then uses the
 * right_in and right_out resources. The slide methods set the duration and repeat count on each
 * loaded animation, overriding the resource values. The fade method builds its animation in code
 * and changes visibility only when the animation ends. Every method returns silently on a null
 * view.
 */
package com.brilevex.motioncamera.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.motioncamera.R;

public class AnimationUtil {
    public static void setViewLeftInOut(Context context, View view, boolean visible, Animation.AnimationListener listener){
        boolean lefthandSwitch = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
        if (context == null || view == null){
            return;
        }
        Animation inAnimation;
        // The visible flag picks the in resource and otherwise the out resource, and a true
        // lefthandSwitch swaps left for right. For example, visible=true with the switch on loads
        // right_in.
        if (visible){
            if (lefthandSwitch){
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
            }else {
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
            }
        }else {
            if (lefthandSwitch){
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);
            }else {
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);
            }
        }
        // These settings override any duration in the resource: each run lasts 150 ms, and a
        // repeat count of 1 makes the animation run twice, about 300 ms in total.
        inAnimation.setDuration(150);
        inAnimation.setRepeatCount(1);
        // The listener is optional here, and it is the caller's only way to learn when the
        // animation ends, because this method never changes visibility.
        if (listener != null){
            inAnimation.setAnimationListener(listener);
        }
        view.startAnimation(inAnimation);
    }

    /**
     * Mirror of setViewLeftInOut: without the lefthand setting it uses right_in and right_out, and
     * with it left_in and left_out.
     */
    public static void setViewRightInOut(Context context, View view, boolean visible, Animation.AnimationListener listener){
        if (context == null || view == null){
            return;
        }
        boolean lefthandSwitch = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
        Animation inAnimation;
        if (visible){
            if (lefthandSwitch){
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
            }else {
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
            }
        }else {
            if (lefthandSwitch){
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);
            }else {
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);
            }
        }
        inAnimation.setDuration(150);
        inAnimation.setRepeatCount(1);
        if (listener != null){
            inAnimation.setAnimationListener(listener);
        }
        view.startAnimation(inAnimation);
    }

    public static void setViewTopInOut(Context context, View view, boolean visible){
        if (context == null || view == null){
            return;
        }
        // Visibility changes right after the animation starts, not when it ends, so in the hide
        // branch the view becomes GONE as soon as the out animation has started. Each run lasts
        // 200 ms and runs twice.
        if (visible){
            Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.top_in);
            inAnimation.setDuration(200);
            inAnimation.setRepeatCount(1);
            view.startAnimation(inAnimation);
            view.setVisibility(View.VISIBLE);
        }else {
            Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.top_out);
            inAnimation.setDuration(200);
            inAnimation.setRepeatCount(1);
            view.startAnimation(inAnimation);
            view.setVisibility(View.GONE);
        }
    }

    public static void setViewBottomInOut(Context context, View view, boolean visible, Animation.AnimationListener listener){
        if (context == null || view == null){
            return;
        }
        if (visible){
            Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
            inAnimation.setDuration(200);
            inAnimation.setRepeatCount(1);
            // The listener is set even when it is null, whereas the left and right methods skip a
            // null listener.
            inAnimation.setAnimationListener(listener);
            view.startAnimation(inAnimation);
            view.setVisibility(View.VISIBLE);
        }else {
            Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
            inAnimation.setDuration(200);
            inAnimation.setRepeatCount(1);
            inAnimation.setAnimationListener(listener);
            view.startAnimation(inAnimation);
            view.setVisibility(View.GONE);
        }
    }

    public static void setViewAlphaVisible(View view, boolean visible){
        if (view == null){
            return;
        }
        // Returns early when the view is already in the requested state. Any state other than
        // VISIBLE, including INVISIBLE, counts as hidden.
        if (view.getVisibility() == View.VISIBLE && visible){
            return;
        }
        if (view.getVisibility() != View.VISIBLE && !visible){
            return;
        }
        Animation animation;
        if (visible){
            animation = new AlphaAnimation(0, 1);
        }else {
            animation = new AlphaAnimation(1, 0);
        }
        // fillAfter keeps the final alpha after the 200 ms run, so a faded-out view stays
        // transparent until the end callback sets it GONE.
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible){
                    view.setVisibility(View.VISIBLE);
                    view.setClickable(true);
                }else {
                    view.setVisibility(View.GONE);
                    view.setClickable(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
}
