/*
 * Shows a list of shooting modes, each a background image and a name, with one entry drawn as
 * selected. getView reuses views through a ViewHolder kept as the view's tag, and showData sets
 * each row's look from its item and from whether its index equals selectPosition. Every row's
 * height is fixed to the itemHeight passed to the constructor.
 */
package com.brilevex.motioncamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.parameter.ShootingModelItem;

import java.util.ArrayList;
import java.util.List;

public class ShootingModelAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShootingModelItem> modelItemList = new ArrayList<ShootingModelItem>();
    /**
     * Index of the item drawn as selected; it starts at the first item and is not range-checked,
     * so an index outside the list leaves every item unselected.
     */
    private int selectPosition = 0;
    private int itemHeight = 0;

    public ShootingModelAdapter(Context context, int itemHeight) {
        this.mContext = context;
        selectPosition = 0;
        this.itemHeight = itemHeight;
    }

    /**
     * Redraws so the previously and newly selected rows swap their images and labels.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list and redraws; a null argument throws from
     * addAll.
     */
    public void setData(List<ShootingModelItem> modelItems) {
        if (modelItemList == null) {
            modelItemList = new ArrayList<>();
        }

        modelItemList.clear();
        modelItemList.addAll(modelItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.m_shootingmodeadapterlayout, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        showData(viewHolder, position);

        return view;
    }

    private void showData(ViewHolder viewHolder, int position) {
        ShootingModelItem item = modelItemList.get(position);

        // The divider shows on even positions (0, 2, 4) and hides on odd ones, regardless of
        // selection.
        if (position % 2 == 0) {
            viewHolder.rightline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rightline.setVisibility(View.INVISIBLE);
        }

        // Selected and unselected rows differ in background image and in which of the two labels
        // is visible; both labels get the same name text below, so only their visibility depends
        // on selection.
        if (selectPosition == position) {
            viewHolder.shootingModelbg.setBackgroundResource(item.getSelectImageID());
            viewHolder.shootingModelTvselect.setVisibility(View.VISIBLE);
            viewHolder.shootingModelTvnormal.setVisibility(View.GONE);
        } else {
            viewHolder.shootingModelbg.setBackgroundResource(item.getUnSelectImageID());
            viewHolder.shootingModelTvselect.setVisibility(View.GONE);
            viewHolder.shootingModelTvnormal.setVisibility(View.VISIBLE);
        }

        viewHolder.shootingModelTvselect.setText(mContext.getResources().getString(item.getNameID()));
        viewHolder.shootingModelTvnormal.setText(mContext.getResources().getString(item.getNameID()));
    }

    public class ViewHolder {
        public final View itemview;
        public final ImageView shootingModelbg;
        public final TextView shootingModelTvselect;
        public final TextView shootingModelTvnormal;
        public final ImageView rightline;

        public ViewHolder(View view) {
            itemview = view.findViewById(R.id.itemview);
            shootingModelbg = (ImageView) view.findViewById(R.id.shootingModelbg);
            shootingModelTvselect = (TextView) view.findViewById(R.id.shootingModelTvselect);
            shootingModelTvnormal = (TextView) view.findViewById(R.id.shootingModelTvnormal);
            rightline = (ImageView) view.findViewById(R.id.rightline);

            // The height is applied once, when the holder is created; itemview's parent must be a
            // RelativeLayout, as its layout params are cast to that type.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemview.getLayoutParams();
            layoutParams.height = itemHeight;
            itemview.setLayoutParams(layoutParams);
        }
    }
}
