package com.brilevex.motioncamera.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that a player renders into.
 */
public interface IRenderView {
    /**
     * The render view's surface, handed to a player.
     */
    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp);
    }
}
