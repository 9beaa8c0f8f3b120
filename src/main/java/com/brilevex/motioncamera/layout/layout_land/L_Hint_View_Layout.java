/*
 * Runs a chain of one-time hint overlays. Each hint has a panel, a tap target and a text, and sits
 * over a cover that swallows touches while a hint is up. The account's left-hand setting, read in
 * setContentResID, picks the inflated layout and the side each hint zooms from. onCreateView binds
 * and hides everything, then initData shows the first of hints 1 to 7 whose stored flag is still
 * set and clears that flag. Tapping a hint zooms it out and calls initData again for the next
 * pending one, while hints 8 and 9 appear only through the two public methods at the end.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;

/**
 * Listens to its own children: onClick serves every hint panel and tap target, and onTouch is set
 * only on the cover.
 */
public class L_Hint_View_Layout extends AbsLinearView implements View.OnClickListener , View.OnTouchListener{

    /**
     * Tap targets paired with hint panels 1 to 8; each starts INVISIBLE, is shown and hidden
     * together with its panel, and a tap on either one dismisses that hint.
     */
    private ImageView firstinhint1click;
    private ImageView firstinhint2click;
    private ImageView firstinhint3click;
    private ImageView firstinhint4click;
    private ImageView firstinhint5click;
    private ImageView firstinhint6click;
    private ImageView firstinhint7click;
    private ImageView firstinhint8click;
    /**
     * Hint panels, numbered to match their stored flags: getHint1 to getHint7 gate panels 1 to 7
     * in initData, while 8 and 9 only have their flags cleared by the public methods.
     */
    private View firstinhint1;
    private View firstinhint2;
    private View firstinhint3;
    private View firstinhint4;
    private View firstinhint5;
    private View firstinhint6;
    private View firstinhint7;
    private View firstinhint8;

    /**
     * Cover shown with any active hint; its touch listener consumes input so the views beneath
     * cannot be operated until the hint is dismissed.
     */
    private ImageView coverclickview;
    /**
     * Hint texts, filled once in onCreateView from string resources parsed as HTML.
     */
    private TextView firstinhinttext1;
    private TextView firstinhinttext2;
    private TextView firstinhinttext3;
    private TextView firstinhinttext4;
    private TextView firstinhinttext5;
    private TextView firstinhinttext6;
    private TextView firstinhinttext7;
    private TextView firstinhinttext8;

    /**
     * Hint 9's panel, tap target and text, made visible only by
     * rightParameterViewSecondPageHintVisible.
     */
    private View firstinhint9;
    private ImageView firstinhint9click;
    private TextView firstinhinttext9;
    /**
     * Animated images for hints 5 to 7, loaded with Glide only when that hint's branch in initData
     * runs, so a hint never shown never loads its drawable.
     */
    private ImageView firstinhint5gif;
    private ImageView firstinhint6gif;
    private ImageView firstinhint7gif;


    /**
     * Left-hand setting cached in setContentResID and read by initData, onClick and both public
     * methods to mirror zoom directions; it is assigned nowhere else, so until that method runs it
     * stays false and the right-hand animations are used.
     */
    private boolean isLeftHandModel;



    /**
     * Each constructor only forwards to AbsLinearView; view lookup and hint selection happen in
     * onCreateView.
     */
    public L_Hint_View_Layout(Context context) {
        super(context);
    }

    public L_Hint_View_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_Hint_View_Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the left-hand switch from the account singleton when the layout is chosen and caches
     * it, inflating the l variant when true and the r variant otherwise; a later change of the
     * setting is not seen until this runs again.
     */
    @Override
    public int setContentResID() {
        isLeftHandModel = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
        if(isLeftHandModel){
            return R.layout.first_in_hint_layout_l;
        }else {

            return R.layout.first_in_hint_layout_r;
        }
    }

    /**
     * Binds all views, then hides every panel and tap target and removes the cover so nothing
     * shows until initData picks a hint; both layout variants must define each id used here with
     * the cast type, since every result is used without a null check.
     */
    @Override
    public void onCreateView() {
        //第一次进入提示 初始化
        firstinhint1 =  findViewById(R.id.firstinhint1);
        firstinhint2 =  findViewById(R.id.firstinhint2);
        firstinhint3 =  findViewById(R.id.firstinhint3);
        firstinhint4 =  findViewById(R.id.firstinhint4);
        firstinhint5 =  findViewById(R.id.firstinhint5);
        firstinhint5gif = (ImageView) findViewById(R.id.firstinhint5gif);
        firstinhint6 =  findViewById(R.id.firstinhint6);
        firstinhint6gif = (ImageView) findViewById(R.id.firstinhint6gif);
        firstinhint7 =  findViewById(R.id.firstinhint7);
        firstinhint7gif = (ImageView) findViewById(R.id.firstinhint7gif);
        firstinhint8 =  findViewById(R.id.firstinhint8);

        firstinhint9 =  findViewById(R.id.firstinhint9);
        coverclickview= (ImageView) findViewById(R.id.coverclickview);
        firstinhint1click = (ImageView) findViewById(R.id.firstinhint1click);
        firstinhint2click = (ImageView) findViewById(R.id.firstinhint2click);
        firstinhint3click = (ImageView) findViewById(R.id.firstinhint3click);
        firstinhint4click = (ImageView) findViewById(R.id.firstinhint4click);
        firstinhint5click = (ImageView) findViewById(R.id.firstinhint5click);
        firstinhint6click = (ImageView) findViewById(R.id.firstinhint6click);
        firstinhint7click = (ImageView) findViewById(R.id.firstinhint7click);
        firstinhint8click = (ImageView) findViewById(R.id.firstinhint8click);
        firstinhint9click = (ImageView) findViewById(R.id.firstinhint9click);


        // Panels and tap targets go INVISIBLE, keeping their space, while the cover goes GONE;
        // initData flips only the pieces of the one hint it shows.
        firstinhint1click.setVisibility(INVISIBLE);
        firstinhint2click.setVisibility(INVISIBLE);
        firstinhint3click.setVisibility(INVISIBLE);
        firstinhint4click.setVisibility(INVISIBLE);
        firstinhint5click.setVisibility(INVISIBLE);
        firstinhint6click.setVisibility(INVISIBLE);
        firstinhint7click.setVisibility(INVISIBLE);
        firstinhint8click.setVisibility(INVISIBLE);
        firstinhint9click.setVisibility(INVISIBLE);
        firstinhint1.setVisibility(INVISIBLE);
        firstinhint2.setVisibility(INVISIBLE);
        firstinhint3.setVisibility(INVISIBLE);
        firstinhint4.setVisibility(INVISIBLE);
        firstinhint5.setVisibility(INVISIBLE);
        firstinhint6.setVisibility(INVISIBLE);
        firstinhint7.setVisibility(INVISIBLE);
        firstinhint8.setVisibility(INVISIBLE);
        firstinhint9.setVisibility(INVISIBLE);
        coverclickview.setVisibility(GONE);


        firstinhinttext1= (TextView) findViewById(R.id.firstinhinttext1);
        firstinhinttext2= (TextView) findViewById(R.id.firstinhinttext2);
        firstinhinttext3= (TextView) findViewById(R.id.firstinhinttext3);
        firstinhinttext4= (TextView) findViewById(R.id.firstinhinttext4);
        firstinhinttext5= (TextView) findViewById(R.id.firstinhinttext5);
        firstinhinttext6= (TextView) findViewById(R.id.firstinhinttext6);
        firstinhinttext7= (TextView) findViewById(R.id.firstinhinttext7);
        firstinhinttext8= (TextView) findViewById(R.id.firstinhinttext8);
        firstinhinttext9 = (TextView) findViewById(R.id.firstinhinttext9);


        //带有HTML的资源
        firstinhinttext1.setText(Html.fromHtml(context.getString(R.string.m_first_in_hint_a)));
        firstinhinttext2.setText(Html.fromHtml(context.getString(R.string.m_first_in_hint_b)));
        firstinhinttext3.setText(Html.fromHtml(context.getString(R.string.m_first_in_hint_c)));
        firstinhinttext4.setText(Html.fromHtml(context.getString(R.string.m_first_in_d)));
        firstinhinttext5.setText(Html.fromHtml(context.getString(R.string.m_first_in_e)));
        firstinhinttext6.setText(Html.fromHtml(context.getString(R.string.m_first_in_f)));
        firstinhinttext7.setText(Html.fromHtml(context.getString(R.string.m_first_in_g)));
        firstinhinttext8.setText(Html.fromHtml(context.getString(R.string.m_first_in_h)));
        firstinhinttext9.setText(Html.fromHtml(context.getString(R.string.m_first_in_i)));


        // The cover's touch listener returns true for every event, so touches on it stop there.
        coverclickview.setOnTouchListener(this);

        // Panel and tap target of each hint share onClick, which maps both ids to the same
        // dismissal branch.
        firstinhint1.setOnClickListener(this);
        firstinhint2.setOnClickListener(this);
        firstinhint3.setOnClickListener(this);
        firstinhint4.setOnClickListener(this);
        firstinhint5.setOnClickListener(this);
        firstinhint6.setOnClickListener(this);
        firstinhint7.setOnClickListener(this);
        firstinhint8.setOnClickListener(this);
        firstinhint9.setOnClickListener(this);

        coverclickview.setOnClickListener(this);


        firstinhint1click.setOnClickListener(this);
        firstinhint2click.setOnClickListener(this);
        firstinhint3click.setOnClickListener(this);
        firstinhint4click.setOnClickListener(this);
        firstinhint5click.setOnClickListener(this);
        firstinhint6click.setOnClickListener(this);
        firstinhint7click.setOnClickListener(this);
        firstinhint8click.setOnClickListener(this);
        firstinhint9click.setOnClickListener(this);

        // Runs last, after all listeners are attached, so a hint shown now can already be
        // dismissed.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starting from GONE means that when no flag from 1 to 7 is still set, the whole layout
        // stays hidden; each branch below turns it back on.
        this.setVisibility(GONE);
        //依次显示第一个尚未显示过的提示
        if (SharedPreferencesUtils.getHint1(context)) {
            this.setVisibility(VISIBLE);
            // setDuration overrides the loaded animation's length: 350 ms with repeat count 1
            // plays the zoom once and repeats it once, about 700 ms in all. Left-handed picks
            // zoom_left_in for this hint, right-handed zoom_right_in.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint1.startAnimation(operatingAnim);

            firstinhint1.setVisibility(View.VISIBLE);
            firstinhint1click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);

            // Clearing the flag right after showing makes this hint one-time: the next initData
            // call, made from onClick on dismissal, falls through to hint 2.
            SharedPreferencesUtils.saveHint1(context, false);
        }
        else if (SharedPreferencesUtils.getHint2(context)) {
            this.setVisibility(VISIBLE);
            // Hints 2 and 3 zoom from the side opposite hint 1: left-handed gives zoom_right_in
            // here, right-handed zoom_left_in.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_right_in:R.anim.zoom_left_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint2.startAnimation(operatingAnim);
            firstinhint2.setVisibility(View.VISIBLE);
            firstinhint2click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);
            SharedPreferencesUtils.saveHint2(context, false);
        }else if (SharedPreferencesUtils.getHint3(context)) {
            this.setVisibility(VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_right_in:R.anim.zoom_left_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint3.startAnimation(operatingAnim);
            firstinhint3.setVisibility(View.VISIBLE);
            firstinhint3click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);
            SharedPreferencesUtils.saveHint3(context, false);
        }else if (SharedPreferencesUtils.getHint4(context)) {
            this.setVisibility(VISIBLE);
            // Here the cover is shown before the hint panel.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint4.startAnimation(operatingAnim);
            coverclickview.setVisibility(VISIBLE);
            firstinhint4.setVisibility(View.VISIBLE);
            firstinhint4click.setVisibility(VISIBLE);
            SharedPreferencesUtils.saveHint4(context, false);
        }else if(SharedPreferencesUtils.getHint5(context)) {

            this.setVisibility(VISIBLE);
            // Hints 4, 5 and 6 use the same direction choice as hint 1.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint5.startAnimation(operatingAnim);
            firstinhint5.setVisibility(View.VISIBLE);
            firstinhint5click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);

            // The animated drawable is loaded only on this path, after the panel is made visible
            // and before the flag is cleared.
            Glide.with(context). load(R.drawable.gifhinta)
                    .into(firstinhint5gif);

            SharedPreferencesUtils.saveHint5(context, false);
        }else if(SharedPreferencesUtils.getHint6(context)) {
            this.setVisibility(VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint6.startAnimation(operatingAnim);
            firstinhint6.setVisibility(View.VISIBLE);
            firstinhint6click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);

            Glide.with(context). load(R.drawable.gifhintb)
                    .into(firstinhint6gif);
            SharedPreferencesUtils.saveHint6(context, false);
        }else if(SharedPreferencesUtils.getHint7(context)) {
            this.setVisibility(VISIBLE);
            // Hint 7 ignores the hand setting and always zooms from the top; it is the last flag
            // in the chain, so once it is cleared initData has nothing more to show.
            Animation operatingAnim = AnimationUtils.loadAnimation(context,  R.anim.zoom_top_in);
            operatingAnim.setDuration(350);
            operatingAnim.setRepeatCount(1);
            firstinhint7.startAnimation(operatingAnim);
            firstinhint7.setVisibility(View.VISIBLE);
            firstinhint7click.setVisibility(VISIBLE);
            coverclickview.setVisibility(VISIBLE);

            Glide.with(context). load(R.drawable.gifhintc)
                    .into(firstinhint7gif);
            SharedPreferencesUtils.saveHint7(context, false);
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;

    }


    @Override
    public void onClick(View v) {
        Animation operatingAnim;
        int id = v.getId();
        if (id == R.id.firstinhint1 || id == R.id.firstinhint1click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint1.startAnimation(operatingAnim);
                firstinhint1.setVisibility(View.GONE);
                firstinhint1click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint1.setClickable(false);
                firstinhint1click.setClickable(false);
                 // Calling initData here advances the chain: this hint's flag was cleared when it
                 // was shown, so the next still-set flag, if any, is picked, otherwise the layout
                 // goes GONE.
                 initData();
        } else if (id == R.id.firstinhint2 || id == R.id.firstinhint2click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_right_out:R.anim.zoom_left_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint2.startAnimation(operatingAnim);
                firstinhint2.setVisibility(View.GONE);
                firstinhint2click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint2.setClickable(false);
                firstinhint2click.setClickable(false);
                 initData();
        } else if (id == R.id.firstinhint3 || id == R.id.firstinhint3click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_right_out:R.anim.zoom_left_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint3.startAnimation(operatingAnim);
                firstinhint3.setVisibility(View.GONE);
                firstinhint3click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint3.setClickable(false);
                firstinhint3click.setClickable(false);
                 initData();
        } else if (id == R.id.firstinhint4 || id == R.id.firstinhint4click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint4.startAnimation(operatingAnim);
                firstinhint4.setVisibility(View.GONE);
                firstinhint4click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint4.setClickable(false);
                firstinhint4click.setClickable(false);
                 initData();
        } else if (id == R.id.firstinhint5 || id == R.id.firstinhint5click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint5.startAnimation(operatingAnim);
                firstinhint5.setVisibility(View.GONE);
                firstinhint5click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint5.setClickable(false);
                firstinhint5click.setClickable(false);
                 initData();
        } else if (id == R.id.firstinhint6 || id == R.id.firstinhint6click) {
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint6.startAnimation(operatingAnim);
                firstinhint6.setVisibility(View.GONE);
                firstinhint6click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint6.setClickable(false);
                firstinhint6click.setClickable(false);
                 initData();
        } else if (id == R.id.firstinhint7 || id == R.id.firstinhint7click) {
                // Hint 7 leaves toward the top, matching its zoom_top_in entry.
                operatingAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_top_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint7.startAnimation(operatingAnim);
                firstinhint7.setVisibility(View.GONE);
                firstinhint7click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint7.setClickable(false);
                firstinhint7click.setClickable(false);
                 initData();
                // initData first sets the layout GONE and, if no flag from 1 to 7 is still set,
                // leaves it so; this turns the layout back on before the completion toast is
                // shown.
                setVisibility(VISIBLE);
                UtilFunction.showToastYellow(this.getContext().getResources().getString(R.string.m_boot_and_boot_complete_hint), getContext());
        } else if (id == R.id.firstinhint8 || id == R.id.firstinhint8click) {
                // Hints 8 and 9 do not call initData, so dismissing them neither shows another
                // hint nor hides the layout itself.
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint8.startAnimation(operatingAnim);
                firstinhint8.setVisibility(View.GONE);
                firstinhint8click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint8.setClickable(false);
                firstinhint8click.setClickable(false);
        } else if (id == R.id.firstinhint9 || id == R.id.firstinhint9click) {
                // Same dismissal as hint 8, for the second-page hint.
                operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_out:R.anim.zoom_right_out);
                operatingAnim.setDuration(350);
                operatingAnim.setRepeatCount(1);
                firstinhint9.startAnimation(operatingAnim);
                firstinhint9.setVisibility(View.GONE);
                firstinhint9click.setVisibility(GONE);
                coverclickview.setVisibility(GONE);
                firstinhint9.setClickable(false);
                firstinhint9click.setClickable(false);
        }
    }



    /**
     * Shows hint 8 without reading its stored flag; the flag and the first-page field in
     * Communication are only cleared here, so any check of them must come before this call. Repeat
     * count 2 plays the zoom three times, about 1050 ms at 350 ms each, longer than every other
     * hint.
     */
    public void rightParameterViewFirstPageHintVisible() {
        setVisibility(VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
        operatingAnim.setDuration(350);
        operatingAnim.setRepeatCount(2);
        firstinhint8.startAnimation(operatingAnim);
        firstinhint8.setVisibility(View.VISIBLE);
        firstinhint8click.setVisibility(VISIBLE);
        // The cover is shown together with the panel, so the screen below stays blocked until hint
        // 8 is dismissed through onClick.
        coverclickview.setVisibility(VISIBLE);
        SharedPreferencesUtils.saveHint8(context, false);
        //设置第一页不是第一次进入
        Communication.getInstance().showHintParameterFirstPageIsFirst = false;

    }

    /**
     * Same as the first-page method but for hint 9, with repeat count 1 (about 700 ms) and the
     * second-page field in Communication.
     */
    public void rightParameterViewSecondPageHintVisible() {
        setVisibility(VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, isLeftHandModel ?R.anim.zoom_left_in:R.anim.zoom_right_in);
        operatingAnim.setDuration(350);
        operatingAnim.setRepeatCount(1);
        firstinhint9.startAnimation(operatingAnim);
        firstinhint9.setVisibility(View.VISIBLE);
        firstinhint9click.setVisibility(VISIBLE);
        // As with hint 8, dismissing this hint in onClick hides the cover again but does not run
        // initData.
        coverclickview.setVisibility(VISIBLE);
        SharedPreferencesUtils.saveHint9(context, false);
        //设置第二页不是第一次进入
        Communication.getInstance().showHintParameterSecondPageIsFirst = false;

    }
}
