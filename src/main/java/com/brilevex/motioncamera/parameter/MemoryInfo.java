/*
 * Plain holder of storage figures, each set on its own through a setter with no checking or
 * conversion.
 */
package com.brilevex.motioncamera.parameter;

/**
 * The phone's storage: total and available bytes, and the same as display strings.
 */
public class MemoryInfo {
    private long totalSize;
    private long availableSize;
    /**
     * Defaults to null and is never derived from totalSize, so callers must set both to keep them
     * in step.
     */
    private String totalSizeString;
    private String availableSizeString;

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public void setTotalSizeString(String totalSizeString) {
        this.totalSizeString = totalSizeString;
    }

    public void setAvailableSizeString(String availableSizeString) {
        this.availableSizeString = availableSizeString;
    }
}
