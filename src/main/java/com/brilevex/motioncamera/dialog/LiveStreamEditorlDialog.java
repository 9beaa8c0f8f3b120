/*
 * Collects a live-stream server URL and a stream code in a full-screen panel that slides in from
 * the side set by the left-hand setting, and reports its actions over EventBus instead of
 * callbacks. createUrlCode joins the two fields into one address.
 * SharedPreferencesUtils.isAvailableRtmpUrl checks that address, which sets the start button's
 * color on every edit and gates both saving and starting. A save stores the joined address plus
 * the trimmed URL and code separately, and stored values refill the fields on open. Opening posts
 * action_right_dialog_show true and any dismissal posts it false, so listeners can track whether
 * the panel is up.
 */
package com.brilevex.motioncamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevex.common.BrilevexApp;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.common.view.dialog.BaseDialog;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.utils.AnimationUtil;

import org.greenrobot.eventbus.EventBus;

public class LiveStreamEditorlDialog extends BaseDialog {
    Context context;
    /**
     * Full-screen root of the layout; it is animated in and out, and a tap on it closes the
     * dialog.
     */
    private View livestreamwholeview;
    /**
     * Inner panel holding the inputs; its empty click listener consumes taps so they never reach
     * the root's close handler.
     */
    private View livestreamcontralview;
    private EditText livestreamurledit;
    private EditText livestreamcodeedit;
    private TextView saveurltext;
    private TextView startlivestreamtext;
    /**
     * Inflated in the constructor before show(), because show() runs onCreate, which installs this
     * view as the content.
     */
    private View view;
    private static final String TAG = "LiveStreamlog";



    public LiveStreamEditorlDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The left-hand setting picks between two layouts, so both must define every view id
        // looked up below.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            view = inflater.inflate(R.layout.livestreamurldialoglayout_l, null);
        } else {
            view = inflater.inflate(R.layout.livestreamurldialoglayout_r, null);
        }
        livestreamwholeview = view.findViewById(R.id.livestreamwholeview);
        livestreamcontralview = view.findViewById(R.id.livestreamcontralview);
        livestreamurledit = view.findViewById(R.id.livestreamurledit);
        livestreamcodeedit = view.findViewById(R.id.livestreamcodeedit);
        saveurltext = view.findViewById(R.id.saveurltext);
        startlivestreamtext = view.findViewById(R.id.startlivestreamtext);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Kept invisible until the slide-in animation starts, so the panel does not flash in its
        // final position first.
        livestreamwholeview.setVisibility(View.INVISIBLE);
        show();
        EventBus.getDefault().post(new BroadcastActionEvent("action_right_dialog_show",true));
        AnimationUtil.setViewRightInOut(context, livestreamwholeview, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (livestreamwholeview != null) {
                    livestreamwholeview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Tapping anywhere outside the inner panel closes with the slide-out animation; the
        // built-in touch-outside cancel is switched off above.
        livestreamwholeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogDismiss();
            }
        });
        livestreamcontralview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        saveurltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the joined address is checked. When it passes, the joined value, the URL
                // and the code are each stored trimmed and a success hint is posted. Otherwise an
                // unusable-address hint is posted. The dialog stays open either way.
                String urlstr = livestreamurledit.getText() == null? null:livestreamurledit.getText().toString();
                String codestr = livestreamcodeedit.getText() == null? null:livestreamcodeedit.getText().toString();
                String urlcode = createUrlCode(urlstr,codestr);
                if(SharedPreferencesUtils.isAvailableRtmpUrl(urlcode)){
                    if (urlcode != null) {
                        SharedPreferencesUtils.saveLiveUrlCode(getContext(), urlcode.trim());
                    }
                    if (urlstr != null) {
                        SharedPreferencesUtils.saveLiveUrl(getContext(), urlstr.trim());
                    }
                    if (codestr != null) {
                        SharedPreferencesUtils.saveLiveCode(getContext(), codestr.trim());
                    }
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint",getContext().getResources().getString(R.string.m_save_picture_succeed),true));
                }else{
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint",getContext().getResources().getString(R.string.m_livestrea_url_unusable),true));
                }
            }
        });
        startlivestreamtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting needs BrilevexApp.isMobileEnabled first. It then repeats the save
                // button's check and storage, posts the start event and slides the panel out, so
                // the stored values are in place before listeners handle the start.
                if (BrilevexApp.isMobileEnabled(getContext())) {
                    String urlstr = livestreamurledit.getText() == null? null:livestreamurledit.getText().toString();
                    String codestr = livestreamcodeedit.getText() == null? null:livestreamcodeedit.getText().toString();
                    String urlcode = createUrlCode(urlstr,codestr);
                    if(SharedPreferencesUtils.isAvailableRtmpUrl(urlcode)){
                        if (urlcode != null) {
                            SharedPreferencesUtils.saveLiveUrlCode(getContext(), urlcode.trim());
                        }
                        if (urlstr != null) {
                            SharedPreferencesUtils.saveLiveUrl(getContext(), urlstr.trim());
                        }
                        if (codestr != null) {
                            SharedPreferencesUtils.saveLiveCode(getContext(), codestr.trim());
                        }
                        EventBus.getDefault().post(new BroadcastActionEvent("action_click_start_live_stream"));
                        setDialogDismiss();
                    }else{
                        EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint",getContext().getResources().getString(R.string.m_livestrea_url_unusable),true));
                    }
                } else {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint",getContext().getResources().getString(R.string.m_mobile_network_is_not_available),true));
                }
            }
        });
        // Stored fields are restored only while the stored joined address still passes the check.
        // The text watchers are attached after these setText calls, so they do not fire here, and
        // the start button's color has to be set directly in both branches.
        String liveStreamUrlCode = SharedPreferencesUtils.getLiveUrlCode(getContext());
        Log.e("LiveStreamlog","LiveStreamEditorlDialog: urlcode ="+liveStreamUrlCode);
        if (SharedPreferencesUtils.isAvailableRtmpUrl(liveStreamUrlCode)) {
            String liveStreamUrl = SharedPreferencesUtils.getLiveUrl(getContext());
            String liveStreamCode = SharedPreferencesUtils.getLiveCode(getContext());
            if (liveStreamUrl != null) {
                livestreamurledit.setText(liveStreamUrl);
            }
            if (liveStreamCode != null) {
                livestreamcodeedit.setText(liveStreamCode);
            }
            startlivestreamtext.setTextColor(getContext().getResources().getColor(R.color.CF6544D));
        }else{
            startlivestreamtext.setTextColor(getContext().getResources().getColor(R.color.C545458));
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new BroadcastActionEvent("action_right_dialog_show", false));
            }
        });
        // Each watcher takes its own field's new text from s and the other field's text from its
        // EditText, so the color always reflects both current values.
        livestreamurledit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String urlstr = s == null? null:s.toString();
                String codestr = livestreamcodeedit.getText() == null? null:livestreamcodeedit.getText().toString();
                watchEditorString(urlstr,codestr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        livestreamcodeedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String urlstr = livestreamurledit.getText() == null ? null : livestreamurledit.getText().toString();
                String codestr = s == null ? null : s.toString();
                watchEditorString(urlstr, codestr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Recolors the start button from the joined address: one color when it passes
     * isAvailableRtmpUrl and the other when it does not, matching the initial coloring in the
     * constructor.
     */
    private void watchEditorString(String urlstr, String codestr) {
        String urlcode = createUrlCode(urlstr,codestr);
        if(SharedPreferencesUtils.isAvailableRtmpUrl(urlcode)){
            startlivestreamtext.setTextColor(getContext().getResources().getColor(R.color.CF6544D));
        }else{
            startlivestreamtext.setTextColor(getContext().getResources().getColor(R.color.C545458));
        }
    }

    /**
     * Back closes through the slide-out animation instead of the immediate cancel the dialog would
     * otherwise perform.
     */
    @Override
    public void onBackPressed() {
        setDialogDismiss();
    }

    /**
     * Plays the slide-out animation and dismisses only when it ends. That dismissal triggers the
     * dismiss listener, which posts action_right_dialog_show false. The dialog therefore stays
     * showing for the length of the animation after this returns.
     */
    public void setDialogDismiss() {
        AnimationUtil.setViewRightInOut(context, livestreamwholeview, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (livestreamwholeview != null) {
                    livestreamwholeview.setVisibility(View.GONE);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    //    创建url+code的组合
    private String createUrlCode(String urlstr, String codestr) {
        // Returns null when the URL is null. Otherwise it trims both parts and adds one "/"
        // between them only when the URL does not end with one and the code does not start with
        // one. For example, "srv/app" with " key " gives "srv/app/key", and "srv/app/" with "key"
        // gives "srv/app/key". A null code leaves just the trimmed URL, while an empty code after
        // "srv/app" still yields "srv/app/".
        String url = null;
        String code = null;
        String urlcode = null;
        if (urlstr == null) {
            return null;
        } else {
            url = urlstr.trim();
        }
        if (codestr != null) {
            code = codestr.trim();
        }

        if (url.endsWith("/")) {
            if (code != null) {
                urlcode = url + code;
            } else {
                urlcode = url;
            }
        } else {
            if (code != null) {
                if (code.startsWith("/")) {
                    urlcode = url + code;
                } else {
                    urlcode = url + "/" + code;
                }
            } else {
                urlcode = url;
            }
        }
        if (urlcode != null) {
            urlcode = urlcode.trim();
        }
        return urlcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView. The window is then
        // stretched to match the screen and flagged full screen so the status bar is hidden behind
        // the panel.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
