package com.brilevex.motioncamera.communication.ordermodel.myEvent;

import com.brilevex.motioncamera.parameter.AlbumItem;

/**
 * Posted after a single delete in the media viewer, whether or not it succeeded; receivers check
 * deleteSucceed before changing their lists.
 */
public class DelectAlbumItemEvent extends BaseModel {

    private AlbumItem albumItem;
    public boolean deleteSucceed;

    public DelectAlbumItemEvent(AlbumItem albumItem, boolean deleteSucceed) {
        this.albumItem = albumItem;
        this.deleteSucceed = deleteSucceed;
    }

    public AlbumItem getAlbumItem() {
        return albumItem;
    }
}
