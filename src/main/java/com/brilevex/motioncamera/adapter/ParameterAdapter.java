/*
 * Feeds a ListView of parameter rows, each a label and a scroll picker, plus footer rows whose
 * spacer height depends on how many items are listed. Each LLParameter's getType picks its layout:
 * 0 for a picker row, 1 for a footer. The adapter keeps the list, the index of the highlighted row
 * (cureentOperation) and the picker last bound at that index, so touching another row can move the
 * highlight before the list redraws. Picks are written back into the LLParameter and, with touches
 * and footer clicks, passed to the registered OnParameterAdapterListener.
 */
package com.brilevex.motioncamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.parameter.LLParameter;
import com.brilevex.motioncamera.view.MyScrollPickerViewInt;
import com.brilevex.motioncamera.view.ParameterScrollPicker;

import java.util.ArrayList;
import java.util.List;

public class ParameterAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Item type values; every item's getType must return one of them, matching the two types
     * reported by getViewTypeCount.
     */
    private final int PICK_TYPE = 0;
    private final int FOOTER_TYPE = 1;

    private List<LLParameter> llParameters = new ArrayList<LLParameter>();
    /**
     * Picker bound at the highlighted row during the latest getView pass; touchDown uses it to
     * clear the old highlight at once.
     */
    private ParameterScrollPicker lastTouchListScrollPick = null;
    private OnParameterAdapterListener listener;
    private int cureentOperation = 0;
    private int VIWE_TYPE_COUNT = 2;

    public ParameterAdapter(Context context) {
        this.mContext = context;

    }

    /**
     * Copies the given items into the adapter's own list and redraws; a null argument throws from
     * addAll.
     */
    public  void setData(List<LLParameter> items){
        if(llParameters == null) {
            llParameters = new ArrayList<>();
        }
        llParameters.clear();
        llParameters.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return llParameters.size();
    }

    @Override
    public Object getItem(int position) {
        return llParameters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIWE_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return llParameters.get(position).getType();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int listPosition, View convertView, ViewGroup parent) {
        LLParameter parameter = llParameters.get(listPosition);
        int type = parameter.getType();
        ListViewHolder viewHolder = null;
        View view = convertView;
        // Only picker rows get a holder here; a footer view is built in the second switch.
        if (view == null) {
            switch (type) {
                case PICK_TYPE:
                    view = View.inflate(mContext, R.layout.m_parameteritem, null);
                    viewHolder = new ListViewHolder(view);
                    view.setTag(viewHolder);
                    break;
            }
        } else {
            switch (type) {
                case PICK_TYPE:
                    viewHolder = (ListViewHolder) view.getTag();
                    break;
            }
        }

        switch (type) {
            case PICK_TYPE:
                if (null != viewHolder) {
                    viewHolder.describe.setText(parameter.getDescribeText());
                    // Binding from the model on every call restores each row's stored selection
                    // when a recycled view is reused for another row.
                    viewHolder.scrollPicker.setData(parameter.getListPicker(), parameter.getSelectPosition());
                    // The highlight follows cureentOperation, not the touch state left on the
                    // recycled view.
                    if (listPosition == cureentOperation) {
                        viewHolder.scrollPicker.setCurrentTouch(true);
                        lastTouchListScrollPick = viewHolder.scrollPicker;
                    } else {
                        viewHolder.scrollPicker.setCurrentTouch(false);
                    }

                    viewHolder.scrollPicker.setOnSelectedListener(new MyScrollPickerViewInt.OnSelectedListener() {

                        @Override
                        public void onMoveSelected(MyScrollPickerViewInt scrollPicker, int position) {

                        }

                        @Override
                        public void onSelected(MyScrollPickerViewInt scrollPicker, int position) {
                            // Saving the pick in the model keeps it across later rebinds, such as
                            // the redraw that touchUp triggers.
                            llParameters.get(listPosition).setSelectPosition(position);
                            if (listener != null) {
                                listener.onSelected(llParameters.get(listPosition).getDescribeText(), position, listPosition);
                            }
                        }

                        @Override
                        public void touchDown(MyScrollPickerViewInt scrollPicker) {
                            // Gives immediate feedback: the old highlighted picker is cleared and
                            // the touched one lit without waiting for a redraw.
                            if (lastTouchListScrollPick != null) {
                                if (listPosition != cureentOperation) {
                                    lastTouchListScrollPick.setCurrentTouch(false);
                                    scrollPicker.setCurrentTouch(true);
                                }
                            }
                        }

                        @Override
                        public void touchUp(MyScrollPickerViewInt scrollPicker) {
                            // Only a change of row triggers a full redraw and an onTouch call;
                            // touching the already highlighted row just stores the same index
                            // again.
                            if (listPosition != cureentOperation) {
                                notifyDataSetChanged();
                                cureentOperation = listPosition;
                                if (listener != null) {
                                    listener.onTouch(listPosition);
                                }
                            }
                            cureentOperation = listPosition;
                        }


                        @Override
                        public void onShowSelected(MyScrollPickerViewInt scrollPicker, int position, boolean isSlide) {

                        }

                    });
                }
                break;
            case FOOTER_TYPE:
                // the footer is inflated anew on every call, even when a view is passed in
                view = View.inflate(mContext, R.layout.m_parameterfooter, null);
                // The footer's spacer height is computed in BottomHolder from the list size at the
                // time of this call.
                BottomHolder bottomHolder = new BottomHolder(view);
                view.setTag(bottomHolder);
                bottomHolder.list_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickMore();
                        }
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Converts dp to pixels, rounding to nearest: 80 dp at density 2.0 gives 80*2.0+0.5 = 160.5,
     * cast to 160. Without a context the value comes back unchanged.
     */
    private int dip2px(Context context, int dipValue) {
        if (context == null) {
            return dipValue;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setOnParameterAdapterListener(OnParameterAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the highlight to the given row and redraws so every visible picker's highlight is
     * recomputed.
     */
    public void setCureentOperation(int cureentOperation) {
        this.cureentOperation = cureentOperation;
        notifyDataSetChanged();
    }

    public int getCureentOperation() {
        return cureentOperation;
    }

    public class ListViewHolder {
        public final ParameterScrollPicker scrollPicker;
        public final TextView describe;
        public final View list_item;

        public ListViewHolder(View rootView) {
            describe = (TextView) rootView.findViewById(R.id.describe);
            scrollPicker = (ParameterScrollPicker) rootView.findViewById(R.id.scrollPicker);
            list_item = rootView.findViewById(R.id.list_item);
        }
    }

    @SuppressWarnings("deprecation")
    public class BottomHolder {
        public final View root;
        public final View list_item;
        public final View footermoreview;

        /**
         * Assumes footermoreview sits in a LinearLayout, since its layout params are cast to that
         * type.
         */
        public BottomHolder(View view) {
            list_item = view.findViewById(R.id.list_item);
            footermoreview = view.findViewById(R.id.footermoreview);
            this.root = view;
            int height = Communication.getInstance().getScreenHeight();

            // With fewer than six items the spacer takes the screen height left after one 80 dp
            // slot for each of size - 1 items: a 1920 px screen, 4 items and density 3 give 1920 -
            // 3*240 = 1200 px. A result under 60 px is raised to 80 px.
            if (llParameters.size() < 6) {
                int h = height - (llParameters.size() - 1) * dip2px(mContext, 80);
                if (h < 60) {
                    h = 80;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footermoreview.getLayoutParams();
                layoutParams.height = h;
                footermoreview.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footermoreview.getLayoutParams();
                layoutParams.height = 150;
                footermoreview.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * onClickMore reports a footer tap, onSelected a row's label with the picked index and row
     * index, and onTouch the row index when a touch ends on a row other than the highlighted one.
     */
    public interface OnParameterAdapterListener {
        void onClickMore();

        void onSelected(String describeTxt, int position, int listPosition);

        void onTouch(int listPosition);
    }
}
