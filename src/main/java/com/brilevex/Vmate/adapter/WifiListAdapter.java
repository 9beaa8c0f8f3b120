package com.brilevex.Vmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilevex.Vmate.R;

import java.util.ArrayList;

/**
 * The names of the cameras found, one row each.
 */
public class WifiListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<String> data = new ArrayList<>();

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shell_wifi_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.shell_wifi_name)).setText(data.get(position));
        return convertView;
    }
}
