package com.brilevex.Vmate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilevex.Vmate.R;
import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.motioncamera.activity.MediaActivity;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's works: the photos and videos kept on the phone, newest first. A tap opens one in
 * MediaActivity, as a work of the phone's to view or edit.
 */
public class MyWorksActivity extends BaseActivity {

    private final ArrayList<AlbumItem> works = new ArrayList<>();
    private GridView grid;
    private View empty;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_my_works_activity);
        grid = findViewById(R.id.shell_works_grid);
        empty = findViewById(R.id.shell_works_empty);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return works.size();
            }

            @Override
            public Object getItem(int position) {
                return works.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(MyWorksActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, grid.getColumnWidth()));
                String path = works.get(position).getFilePath();
                Glide.with(MyWorksActivity.this).load(path == null ? null : new File(path)).centerCrop().into(imageView);
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyWorksActivity.this, MediaActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("currentLocation", UtilFunction.MediaLocation.Local.name());
                intent.putExtra("isStartFromAcitivty", false);
                startActivity(intent);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Answers with action_loacal_file_load_complete once the list is loaded.
        MediaFileUtils.getInstance().getLoacalFileInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent event) {
        if ("action_loacal_file_load_complete".equals(event.getAction())) {
            works.clear();
            works.addAll(MediaFileUtils.getInstance().getLocalfileInfoloList());
            adapter.notifyDataSetChanged();
            empty.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
