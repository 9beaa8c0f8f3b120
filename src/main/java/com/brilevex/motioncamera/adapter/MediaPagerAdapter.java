/*
 * Serves a ViewPager from the adapter's own copy of album items: each position gets a freshly
 * inflated page whose clicks and player events go to one OnPlayViewListener set through
 * setOnItemClick. Because getItemPosition answers POSITION_NONE for every page, setData makes the
 * pager throw away and rebuild every live page from the new copy. setPrimaryItem records the page
 * in front so the activity can reach it through getmCurrentView, and destroyItem clears that
 * record when that same page is removed. The listener is read at each click or event, so it may be
 * set after pages have been built.
 */
package com.brilevex.motioncamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.activity.MediaActivity;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.view.CustomIjkPlayView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages of the media viewer, one per album item. A photo page shows the picture. A video page
 * shows its thumbnail with a play button over a CustomIjkPlayView; the play button, or
 * MediaActivity starting the page's player, hides the thumbnail once the video is prepared.
 * Files on the phone are shown from their path, camera files from their URLs.
 */
public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Callbacks the pages raise; every call site checks for a null listener first, so leaving it
     * unset just drops the events.
     */
    public interface OnPlayViewListener {
        void pictureThumbnailClick();

        void videoThumbnailClick();

        /**
         * Receives the player's three flags in the order the player gives them, although the
         * player names the last two isControlShowing and isShowControlView.
         */
        void videoViewClick(boolean isPlaying, boolean isClickPlayImage, boolean isNeedSetVideoDetailView);

        void videoStartPlay();

        void videoPausePlay(CustomIjkPlayView customIjkPlayView, boolean isEndPlay);

        void videoResumePlay();

        void videoPlayComplete();
    }

    private Context context;
    private MediaActivity mediaActivity;
    /**
     * The adapter's own copy: the pager sees a change to the activity's list only when setData
     * hands it over.
     */
    private ArrayList<AlbumItem> mediaList;
    /**
     * The page last passed to setPrimaryItem; null before the pager's first call and after that
     * page is destroyed.
     */
    private View mCurrentView;
    private OnPlayViewListener onPlayViewListener;

    public MediaPagerAdapter(Context context, MediaActivity mediaActivity, ArrayList<AlbumItem> mediaList) {
        this.context = context;
        this.mediaActivity = mediaActivity;
        this.mediaList = new ArrayList<>(mediaList);
    }

    public void setData(ArrayList<AlbumItem> mediaList) {
        this.mediaList = new ArrayList<>(mediaList);
        notifyDataSetChanged();
    }

    public View getmCurrentView() {
        return mCurrentView;
    }

    public void setOnItemClick(OnPlayViewListener onPlayViewListener) {
        this.onPlayViewListener = onPlayViewListener;
    }

    @Override
    public int getCount() {
        // Counts the private copy, so an empty list gives a pager with no pages.
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Every page is built again after setData, so a deleted item's page goes away.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this again on each settle, and the object is the page View that
        // instantiateItem returned.
        mCurrentView = (View) object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position must be inside the copy; setData is what keeps the two in step.
        AlbumItem albumItem = mediaList.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.m_media_pager_item, container, false);
        final View thumbnailImageLayout = page.findViewById(R.id.thumbnailImageLayout);
        ImageView image = page.findViewById(R.id.media_pager_image);
        ImageView play = page.findViewById(R.id.media_pager_play);
        final CustomIjkPlayView playerview = page.findViewById(R.id.playerview);
        // The same string is also handed to the player below as its cover image.
        String thumb = albumItem.isExistLocal() ? albumItem.getFilePath() : albumItem.getThumbnailurl();
        Glide.with(mediaActivity).load(thumb).into(image);
        if (albumItem.isVideo()) {
            String source = albumItem.isExistLocal() ? albumItem.getFilePath() : albumItem.getUrl();
            playerview.setVisibility(View.VISIBLE);
            playerview.setShowControlView(true);
            // The player gets the source, the thumbnail and 0, with its control view turned on.
            playerview.setPlayUrl(source, thumb, 0);
            // Each page gets its own listener bound to its own thumbnail layout, so one page's
            // player never hides or shows another page's thumbnail.
            playerview.setPlayLisener(new PagePlayLisener(thumbnailImageLayout));
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumbnail stays until the player reports onPrepared, which hides it.
                    playerview.startPlay(true);
                }
            });
            // On a video page a tap on the picture does not start playback; it only reports
            // videoThumbnailClick.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPlayViewListener != null) {
                        onPlayViewListener.videoThumbnailClick();
                    }
                }
            });
        } else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPlayViewListener != null) {
                        onPlayViewListener.pictureThumbnailClick();
                    }
                }
            });
        }
        // The returned object is the page View itself, which is why isViewFromObject compares by
        // identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View page = (View) object;
        // Cleared so getmCurrentView never returns a page that is no longer in the pager.
        if (page == mCurrentView) {
            mCurrentView = null;
        }
        // Leaving the window releases the page's player.
        container.removeView(page);
    }

    /**
     * Hands a page player's events on to the activity. The page's thumbnail goes away when the
     * video is prepared and comes back when it ends or fails.
     */
    private class PagePlayLisener implements CustomIjkPlayView.PlayLisener {
        /**
         * The cover over this page's player, toggled by the player's events.
         */
        private final View thumbnailImageLayout;

        PagePlayLisener(View thumbnailImageLayout) {
            this.thumbnailImageLayout = thumbnailImageLayout;
        }

        @Override
        public void videoViewClick(boolean isPlaying, boolean isControlShowing, boolean isShowControlView) {
            // The flags pass through unchanged.
            if (onPlayViewListener != null) {
                onPlayViewListener.videoViewClick(isPlaying, isControlShowing, isShowControlView);
            }
        }

        @Override
        public void videoPlayComplete(CustomIjkPlayView customIjkPlayView) {
            // The cover returns before the listener hears of the end.
            thumbnailImageLayout.setVisibility(View.VISIBLE);
            if (onPlayViewListener != null) {
                onPlayViewListener.videoPlayComplete();
            }
        }

        @Override
        public void videoResumePlay(CustomIjkPlayView customIjkPlayView) {
            if (onPlayViewListener != null) {
                onPlayViewListener.videoResumePlay();
            }
        }

        @Override
        public void videoPausePlay(CustomIjkPlayView customIjkPlayView, boolean isEndPlay) {
            if (onPlayViewListener != null) {
                onPlayViewListener.videoPausePlay(customIjkPlayView, isEndPlay);
            }
        }

        @Override
        public void videoPlayError(CustomIjkPlayView customIjkPlayView) {
            // Only the cover comes back here; no listener method is called on an error.
            thumbnailImageLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared(CustomIjkPlayView customIjkPlayView) {
            // The cover is hidden first, then the activity is told playback has started.
            thumbnailImageLayout.setVisibility(View.GONE);
            if (onPlayViewListener != null) {
                onPlayViewListener.videoStartPlay();
            }
        }

        @Override
        public void clickThumail() {
            // A tap on the player's thumbnail is reported the same way as a tap on the page's
            // picture.
            if (onPlayViewListener != null) {
                onPlayViewListener.videoThumbnailClick();
            }
        }
    }
}
