// Stand-in for PictureSelector 2.x's PictureMimeType (served versions lack this API): the media kinds a gallery can be opened for.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }
}
