/*
 * Feeds a sticky-header grid of album thumbnails and groups the items under date headers. setData
 * copies the items and appends one blank bottomAlbumItem, so the last position is a spacer that
 * getView and getHeaderView draw invisible. Each cell loads its image through Glide from either a
 * local file path or a thumbnail URL, chosen from mediaLocation and whether the item exists
 * locally. Local files are rotated by their EXIF orientation. Each cell also shows the video
 * length or a DNG label, a media-type icon, selection marks and the download state. Header ids are
 * built from each item's last-modified day, and the download button reports to an
 * AdapterDownloadListener.
 */
package com.brilevex.motioncamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.utils.RotateTransformation;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.SquareDownloadView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class AlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Holds the caller's items plus one trailing spacer, so its size is the item count plus one
     * once data is set.
     */
    private ArrayList<AlbumItem> fileInfo = new ArrayList<>();
    private Context mContext;
    /**
     * One fixed instance, appended after every setData. updateProgress and both view methods use
     * the last index to recognise it.
     */
    private AlbumItem bottomAlbumItem;
    private boolean selectIconVisible;
    private UtilFunction.MediaLocation mediaLocation;
    /**
     * The wall-clock time, in ms, of the last throttled refresh in updateProgress. It starts at 0,
     * so the first update always refreshes.
     */
    private long updatime;
    private AdapterDownloadListener downloadListener;

    public  void setSelectIconVisible(boolean selectIconVisible) {
        this.selectIconVisible = selectIconVisible;
        notifyDataSetChanged();
    }

    public AlbumAdapter(Context context) {
        this.mContext = context;
        bottomAlbumItem = new AlbumItem();

    }

    /**
     * Null input leaves the current data unchanged. Otherwise the adapter's own list is refilled
     * from the caller's list and the spacer is added last. For example, 12 items give a count of
     * 13.
     */
    public void setData(ArrayList<AlbumItem> fileInfo,boolean showIcon,UtilFunction.MediaLocation location) {
            if (fileInfo == null) return;
            if (this.fileInfo == null) this.fileInfo = new ArrayList<>();
            this.fileInfo.clear();
            this.fileInfo.addAll(fileInfo);
            this.fileInfo.add(bottomAlbumItem);
            this.mediaLocation=location;
            this.selectIconVisible = showIcon;
            notifyDataSetChanged();


    }

    /**
     * The item is found with indexOf, so matching depends on AlbumItem's equals. Items not in the
     * list, and the spacer slot at size - 1, are ignored.
     */
    public void updateProgress(AlbumItem albumItem, boolean forcerefresh) {
        int positon = fileInfo.indexOf(albumItem);
        if (positon >= 0&&positon<fileInfo.size()-1) {
            fileInfo.set(positon, albumItem);
            // Limits refreshes to one per second. For example, after a refresh at 5000 ms a call
            // at 5600 skips it and a call at 6100 refreshes.
            if (System.currentTimeMillis() - updatime > 1000) {
                updatime = System.currentTimeMillis();
                notifyDataSetChanged();
            }
            // A forced refresh runs even if the throttled one just ran, so such a call can notify
            // twice.
            if (forcerefresh) {
                notifyDataSetChanged();
            }

        }
    }

    @Override
    public int getCount() {
        // The count includes the trailing spacer.
        if (fileInfo != null && fileInfo.size() > 0) {
            return fileInfo.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AlbumItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the end produce no view.
        if (fileInfo == null || position > fileInfo.size() - 1) return null;
        final AlbumItem albumItem = fileInfo.get(position);
        final ViewHolder holder;
        // A new cell is inflated and its child views are cached in a ViewHolder. A recycled cell
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.m_item_image, null);
            holder.ivImage = convertView.findViewById(R.id.iv_image);
            holder.waveview = convertView.findViewById(R.id.waveview);
            holder.videotime = convertView.findViewById(R.id.videotime);
            holder.selectItme = convertView.findViewById(R.id.selectitem);
            holder.selectviewbg = convertView.findViewById(R.id.selectviewbg);
            holder.mediatype = convertView.findViewById(R.id.mediatype);
            holder.mediadownload = convertView.findViewById(R.id.mediadownload);
            holder.mediadownloadview = convertView.findViewById(R.id.mediadownloadview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The spacer cell is hidden and nothing else is bound to it.
        if (position == fileInfo.size() - 1) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        String key = albumItem.getFilePath();    //文件路径
        String loadSource ;   //实际加载的资源：本地路径或缩略图地址，作为tag避免重复加载同一张图片
        int degree;
        // In local mode, or in remote mode when a local copy exists, the file path is loaded with
        // its EXIF rotation. Otherwise the thumbnail URL is loaded with no rotation.
        if (mediaLocation == UtilFunction.MediaLocation.Local) {
            degree = UtilFunction.getExifOrientation(key);
            loadSource = albumItem.getFilePath();
        } else {
            if (albumItem.isExistLocal()) {
                degree = UtilFunction.getExifOrientation(key);
                loadSource = albumItem.getFilePath();
            } else {
                degree = 0;
                loadSource = albumItem.getThumbnailurl();
            }
        }
        if (fileInfo != null && fileInfo.size() > 0) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.mipmap.loading);
            requestOptions.error(R.mipmap.loading);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.centerCrop();
            requestOptions.dontAnimate();
            // The loaded source stored as a tag on videotime records which image this recycled view
            // already shows, so the same source is not loaded again. A null source always loads.
            if (loadSource== null||!loadSource.equals(holder.videotime.getTag())){
                // A zero angle loads with no transform. Any other angle adds a
                // RotateTransformation for that many degrees to the same options.
                if (degree == 0) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(loadSource)
                            .apply(requestOptions)
                            .into(holder.ivImage );
                } else {
                    requestOptions.transform(new RotateTransformation(degree));
                    Glide.with(mContext)
                            .asBitmap()
                            .load(loadSource)
                            .apply(requestOptions)
                            .into(holder.ivImage );
                }
                // The tag is written only when a load was started, so the next bind of this
                // recycled view can skip the same source.
                holder.videotime.setTag(loadSource);
            }


            // The listener is set on every bind so that it captures the item at this position and
            // not the one from a recycled view.
            holder.mediadownloadview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloadListener != null) {
                        downloadListener.download(albumItem);
                    }
                }
            });
            String videoDuration=albumItem.getVideoDuration();
            if (albumItem.isVideo()) {
                // A missing duration shows "00:00". Otherwise the string is parsed as an integer
                // and formatted by UtilFunction.formatetime.
                if (videoDuration == null) {
                    holder.videotime.setText("00:00");
                } else {
                    holder.videotime.setText(UtilFunction.formatetime(Integer.parseInt(videoDuration)));
                }
                holder.videotime.setVisibility(View.VISIBLE);
            } else {
                // For non-video items the same label view shows "DNG". The type icon is hidden
                // here, but the media-model switch below can show it again.
                if (albumItem.isDNG()) {
                    holder.videotime.setVisibility(View.VISIBLE);
                    holder.videotime.setText("DNG");
                }else {
                    holder.videotime.setVisibility(View.GONE);
                }
                holder.mediatype.setVisibility(View.GONE);
            }
            // Local mode, or an item that already exists locally, hides both the download button
            // and the progress view. Otherwise the button is shown first and the download status
            // decides what happens next.
            if (mediaLocation == UtilFunction.MediaLocation.Local) {
                holder.mediadownloadview.setVisibility(View.GONE);
                holder.waveview.setVisibility(View.GONE);
            } else {
                if (albumItem.isExistLocal()) {
                    holder.mediadownloadview.setVisibility(View.GONE);
                    holder.waveview.setVisibility(View.GONE);
                } else {
                    holder.mediadownload.setBackgroundResource(R.mipmap.icon_sddownload);
                    holder.mediadownloadview.setVisibility(View.VISIBLE);
                    // "waiting" swaps the button for the progress view. "over" fills the progress
                    // to the full length and hides the button.
                    if ("waiting".equals(albumItem.getDownloadStatus())) {
                        holder.mediadownloadview.setVisibility(View.GONE);
                        holder.waveview.setVisibility(View.VISIBLE);
                        holder.waveview.setTotalProgress(albumItem.getContentLength());
                        holder.waveview.setCurrentProgress(albumItem.getDownloadLength());
                    } else if ("over".equals(albumItem.getDownloadStatus())) {
                        holder.waveview.setTotalProgress(albumItem.getContentLength());
                        holder.waveview.setCurrentProgress(albumItem.getContentLength());
                        holder.mediadownloadview.setVisibility(View.GONE);
                    } else if ("downloading".equals(albumItem.getDownloadStatus())) {
                        // With no content length yet, only the progress view is hidden and the
                        // download button stays visible.
                        if (albumItem.getContentLength()==0){
                            holder.waveview.setVisibility(View.GONE);
                        }else {
                            holder.waveview.setVisibility(View.VISIBLE);
                            holder.mediadownloadview.setVisibility(View.GONE);
                            holder.waveview.setTotalProgress(albumItem.getContentLength());
                            holder.waveview.setCurrentProgress(albumItem.getDownloadLength());
                        }

                    } else if ("download_no_memory".equals(albumItem.getDownloadStatus())) {
                        holder.waveview.setVisibility(View.VISIBLE);
                        holder.waveview.setTotalProgress(albumItem.getContentLength());
                        holder.waveview.setCurrentProgress(albumItem.getDownloadLength());
                    } else {
                        holder.waveview.setVisibility(View.GONE);
                    }
                }
            }

            // Null or "unknown" hides the type icon. Of the known models, only PANO, LPSE and SLOW
            // leave it visible. LPA, LFI and NEX set an icon but hide it.
            if (albumItem.getMediaFileModel()!=null&&!albumItem.getMediaFileModel().equals("unknown")){
                holder.mediatype.setVisibility(View.VISIBLE);
                switch (albumItem.getMediaFileModel()){
                    case "LPA":
                        holder.mediatype.setVisibility(View.GONE);
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_lightpainting_album_c);
                        break;
                    case "LFI":
                        holder.mediatype.setVisibility(View.GONE);
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_lightfield_album_c);
                        break;
                    case "PANO":
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_panoramic_album_c);
                        holder.mediatype.setVisibility(View.VISIBLE);
                        break;
                    case "LPSE":
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_delay_album_c);
                        break;
                    case "NEX":
                        holder.mediatype.setVisibility(View.GONE);
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_nightview_album_c);
                        break;
                    case "SLOW":
                        holder.mediatype.setBackgroundResource(R.mipmap.icon_slow_album_c);
                        break;
                    default:
                        holder.mediatype.setVisibility(View.GONE);
                        break;
                }
            }else {
                holder.mediatype.setVisibility(View.GONE);
            }

            // When selection mode is off, both the mark and its background are hidden whatever the
            // item's selected flag says.
            if (selectIconVisible) {
                holder.selectItme.setVisibility(View.VISIBLE);
                if (albumItem.isSelect()) {
                    holder.selectItme.setBackgroundResource(R.mipmap.icon_album_selected_c);
                    holder.selectviewbg.setVisibility(View.VISIBLE);
                } else {
                    holder.selectviewbg.setVisibility(View.GONE);
                    holder.selectItme.setBackgroundResource(R.mipmap.icon_album_unselected_c);
                }
            } else {
                holder.selectItme.setVisibility(View.GONE);
                holder.selectviewbg.setVisibility(View.GONE);
            }
        }
        // A recycled view may have been the hidden spacer cell, so it is made visible again here.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView videotime;
        SquareDownloadView waveview;
        ImageView selectItme;
        ImageView selectviewbg;
        ImageView mediatype;
        ImageView mediadownload;
        View mediadownloadview;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        // Reuses the recycled header view and its cached holder, or inflates a new one.
        HeaderViewHolder mHolder;
        if(view==null){
            mHolder = new HeaderViewHolder();
            view = View.inflate(mContext, R.layout.m_item_time_header, null);
            mHolder.tvTimeHeader = view.findViewById(R.id.tv_time_header);
            view.setTag(mHolder);
        }else{
            mHolder = (HeaderViewHolder) view.getTag();
        }
        // The spacer's header is hidden.
        if (position == fileInfo.size() - 1) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        // The date text is set only for a valid position. If formatting throws, the stack trace is
        // printed and the text left by the recycled view stays.
        if (fileInfo.size()>position&&position>-1){
            AlbumItem item = fileInfo.get(position);
            try {
                mHolder.tvTimeHeader.setText(UtilFunction.getDateString(item.getLastModifiedTime()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Undoes the INVISIBLE state a recycled spacer header may carry.
        view.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Items whose last-modified time falls on the same calendar day get the same id, and items
     * with the same id share a header.
     */
    @Override
    public long getHeaderId(int position) {
        AlbumItem item = fileInfo.get(position);
        return getId(item.getLastModifiedTime());
    }

    /**
     * Packs the date as year*10000 + month*100 + day. For example, day 7 of month 11 in year Y
     * gives Y*10000 + 1107. Calendar.getInstance uses the default time zone, so the day boundary
     * follows the device zone.
     */
    public long getId(long timeMillis){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int days=c.get(Calendar.DAY_OF_MONTH);
        int months=c.get(Calendar.MONTH)+1;//月份是从0开始的所以加1
        int years=c.get(Calendar.YEAR);
        return years*10000+months*100+days;
    }


    class HeaderViewHolder {
        public TextView tvTimeHeader;
    }



    /**
     * Passing null turns off download requests, because the click handler checks for null first.
     */
    public void setAdapterDownloadListener(AdapterDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Called from a cell's download button with that cell's AlbumItem.
     */
    public interface AdapterDownloadListener {
        void download(AlbumItem item);
    }

}
