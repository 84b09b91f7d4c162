/*
 * Mutable holder for one downloaded-file category: an image name, a type string, a file count and
 * a total size.
 */
package com.garralia.nathan.android_browser.javaBean;

/**
 * No constructor is declared, so a new instance starts with null strings and both numbers at zero
 * until the setters run.
 */
public class FileDownLoadedTypeBean {

    private String imageName;
    private String type;
    private int totalCount;
    /**
     * Stored as an int, so values above 2147483647 cannot be held.
     */
    private int totalSize;

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getImageName() {
        return imageName;
    }

    public String getType() {
        return type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "FileDownLoadedTypeBean{" +
                "imageName='" + imageName + '\'' +
                ", type='" + type + '\'' +
                ", totalCount=" + totalCount +
                ", totalSize=" + totalSize +
                '}';
    }
}
