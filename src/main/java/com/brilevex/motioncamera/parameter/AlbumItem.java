package com.brilevex.motioncamera.parameter;

/**
 * One photo or video of the album, either on the camera's SD card or on the phone. A camera item
 * carries the camera's relative path, its URL and thumbnail URL, and the local path it downloads
 * to; a phone item carries only the local path. Two items stand for the same file when their local
 * paths agree, so a camera item and the phone item of its download match in indexOf, contains and
 * remove. The grid's placeholder item has no path at all.
 */
public class AlbumItem {

    private String filePath;
    private String relativePath;
    private String url;
    private String thumbnailurl;
    /**
     * null, "waiting", "downloading", "over", "error" or "download_no_memory".
     */
    private String downloadStatus;
    private String mediaFileModel;
    private String mediaFormat;
    /**
     * "-1" marks a size not read yet.
     */
    private String mediaWidth = "-1";
    private String mediaHeight = "-1";
    /**
     * Milliseconds as a decimal integer string; "0" for a still image.
     */
    private String videoDuration;
    private long contentLength;
    private long downloadLength;
    private long lastModifiedTime;
    private boolean video;
    private boolean DNG;
    private boolean existLocal;
    private boolean existYunTai;
    private boolean select;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailurl() {
        return thumbnailurl;
    }

    public void setThumbnailurl(String thumbnailurl) {
        this.thumbnailurl = thumbnailurl;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getMediaFileModel() {
        return mediaFileModel;
    }

    public void setMediaFileModel(String mediaFileModel) {
        this.mediaFileModel = mediaFileModel;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(String mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(String mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isDNG() {
        return DNG;
    }

    public void setDNG(boolean DNG) {
        this.DNG = DNG;
    }

    public boolean isExistLocal() {
        return existLocal;
    }

    public void setExistLocal(boolean existLocal) {
        this.existLocal = existLocal;
    }

    public void setExistYunTai(boolean existYunTai) {
        this.existYunTai = existYunTai;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Items with a local path match on that path alone. Items without one (the grid's placeholder)
     * match only others without one and with the same relative path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumItem)) return false;
        AlbumItem other = (AlbumItem) o;
        if (filePath != null) {
            return filePath.equals(other.filePath);
        }
        if (other.filePath != null) return false;
        return relativePath == null ? other.relativePath == null : relativePath.equals(other.relativePath);
    }

    @Override
    public int hashCode() {
        if (filePath != null) return filePath.hashCode();
        return relativePath == null ? 0 : relativePath.hashCode();
    }
}
