/*
 * A dialog base class that shows itself without bringing back the system navigation bar, and that
 * ignores exceptions from show and dismiss. show() marks the window not focusable, shows it, hides
 * the navigation bar and installs a listener that puts back the immersive flags whenever system UI
 * visibility changes. Only after that does it clear the not-focusable flag so the dialog can take
 * input.
 */
package com.brilevex.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The window is added while it cannot take focus. The flag is lifted only after the system
        // UI flags are set, at the end of show().
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // An exception from showing is dropped, and the navigation and focus steps below still
        // run.
        try {
            super.show();
        } catch (Exception e) {

        }
        hideNavigationBar(window);
        clearFocusNotAle(window);
    }


    @Override
    public void dismiss() {
        // An exception from dismissing is dropped, so callers never see a failed dismiss.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    //隐虚拟导航栏
    private void hideNavigationBar(Window window) {
        // Hides the navigation bar at once. The listener below handles every later change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Each time the system UI visibility changes, for example when the user brings up the
        // bars, the full set of hide and fullscreen flags is applied again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY从4.4版本开始才有，所以需要区分版本
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    // Versions before KitKat get low-profile mode in place of sticky immersive
                    // mode.
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });


    }

    private void clearFocusNotAle(Window window) {
        // Must run after the UI flags are set. Until then the dialog cannot receive focus or key
        // input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only hands off to Dialog. Subclasses build their content in their own onCreate.
        super.onCreate(savedInstanceState);
    }
}
