// Stand-in for PictureSelector 2.x's LocalMedia (served versions lack this API): one picked or previewed media item.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    /** 1 image, 2 video. */
    private final int mimeType;
    private String pictureType;

    /** duration, checked, position and num only matter to the library's own gallery screens. */
    public LocalMedia(String path, long duration, boolean checked, int position, int num, int mimeType) {
        // duration, checked, position and num are dropped in this stub, while the real LocalMedia
        // keeps them.
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
