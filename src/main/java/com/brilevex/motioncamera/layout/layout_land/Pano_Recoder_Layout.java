/*
 * Shows panorama capture progress as a remaining-shots label plus one dot per shot, using the
 * layout from setContentResID and the views bound in onCreateView. updatePoint is the entry point.
 * It builds or rebuilds the dots through initAddPointContainer whenever the list is missing or its
 * size differs from the shot total, then marks which shots are taken. imageViewList keeps the dots
 * in shot order however they are nested, and clearView drops it so the next update rebuilds.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;

import java.util.ArrayList;

/**
 * 全景拍摄进度布局
 */
public class Pano_Recoder_Layout extends AbsLinearView {
    private static final String TAG = "Pano_Recoder_Layout";

    private TextView remainpanocnt;
    private LinearLayout add_PointContainer;
    /**
     * Dots in shot order. It is null before the first build and after clearView, and updatePoint
     * uses that null to decide to rebuild.
     */
    private ArrayList<ImageView> imageViewList;


    public Pano_Recoder_Layout(Context context) {
        super(context);
    }

    public Pano_Recoder_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pano_Recoder_Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int setContentResID() {
        return R.layout.pano_recoder_view;
    }

    @Override
    public void onCreateView() {
        remainpanocnt = findViewById(R.id.remainpanocnt);
        add_PointContainer = findViewById(R.id.add_PointContainer);
    }


    /**
     * Rebuilds the dots from scratch, so repeated calls leave no stale views; it needs
     * add_PointContainer already bound by onCreateView. A total of 9 gets a 3x3 grid, any other
     * total gets one line of dots, and a total of zero or less adds no dots.
     */
    public void initAddPointContainer(int panoTotal) {
        add_PointContainer.removeAllViews();
        if (imageViewList == null) {
            imageViewList = new ArrayList<>();
        }
        imageViewList.clear();

        // Three vertical columns side by side, each 6dp from the one before.
        if (panoTotal == 9){
            LinearLayout linearLayout_1 = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout_1.setOrientation(LinearLayout.VERTICAL);
            layoutParams1.leftMargin = UtilFunction.dip2px(getContext(), 6);
            linearLayout_1.setLayoutParams(layoutParams1);
            add_PointContainer.addView(linearLayout_1);

            LinearLayout linearLayout_2 = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout_2.setOrientation(LinearLayout.VERTICAL);
            layoutParams2.leftMargin = UtilFunction.dip2px(getContext(), 6);
            linearLayout_2.setLayoutParams(layoutParams2);
            add_PointContainer.addView(linearLayout_2);

            LinearLayout linearLayout_3 = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout_3.setOrientation(LinearLayout.VERTICAL);
            layoutParams3.leftMargin = UtilFunction.dip2px(getContext(), 6);
            linearLayout_3.setLayoutParams(layoutParams3);
            add_PointContainer.addView(linearLayout_3);

            for (int i = 0 ; i < 9; i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = UtilFunction.dip2px(getContext(), 4);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.drawable.pano_point_bg);
                // Dot i goes to column i % 3, so reading the grid row by row follows list order:
                // the top row holds shots 0, 1, 2, the next row 3, 4, 5, the last 6, 7, 8.
                if (i == 0 || i ==3 || i == 6){
                    linearLayout_1.addView(imageView);
                }else if (i == 1 || i == 4 || i == 7){
                    linearLayout_2.addView(imageView);
                }else {
                    linearLayout_3.addView(imageView);
                }
                // Added in i order, not column order, so the list index equals the shot index in
                // both branches.
                imageViewList.add(imageView);
            }
        }else {
            // Any total other than 9 puts the dots straight into the container, each with a 6dp
            // leading margin.
            for (int i = 0; i < panoTotal; i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = UtilFunction.dip2px(getContext(), 6);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.drawable.pano_point_bg);
                imageViewList.add(imageView);
                add_PointContainer.addView(imageView);
            }
        }
    }

    /**
     * Empties the container and nulls the list so the next updatePoint call rebuilds through
     * initAddPointContainer.
     */
    public void clearView() {
        if (imageViewList != null) {
            imageViewList.clear();
        }

        add_PointContainer.removeAllViews();
        imageViewList = null;
    }


    /**
     * 更新拍点信息
     * @param panoTotal 一圈拍照张数
     * @param remainPont 剩余拍照张数
     */
    public void updatePoint(int panoTotal, int remainPont) {
        Log.d(TAG, "updatePoint: count =" + panoTotal + ",remain =" + remainPont);
        // First call, or first call after clearView: build the dots for this total.
        if (imageViewList == null) {
            initAddPointContainer(panoTotal);
        }

        // A changed total, e.g. going from 9 to 12, rebuilds so the dot count matches the total
        // again.
        if (imageViewList.size() != panoTotal) {
            clearView();
            initAddPointContainer(panoTotal);
        }

        remainpanocnt.setText(getContext().getResources().getString(R.string.m_remain_take_cnt) + remainPont);
        // Shots taken = panoTotal - remainPont. With 9 total and 3 remaining, indices 0 to 5 get
        // the taken image and 6 to 8 the empty one, which fills the top two grid rows.
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            if (i < (panoTotal - remainPont)) {
                imageView.setBackgroundResource(R.mipmap.pano_pic);
            } else {
                imageView.setBackgroundResource(R.mipmap.pano_nopic);
            }
        }
    }
}
