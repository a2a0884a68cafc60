// Stand-in for PictureSelector 2.x's PictureSelectionModel (served versions lack this API): opens the system's content picker for a result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectionModel {

    private final Activity mActivity;
    private final int mMimeType;
    private int mMaxSelectNum = 9;

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mMimeType = mimeType;
    }

    /** The system picker offers its own camera entry or none; accepted for API compatibility. */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /** The system picker cannot hide GIFs; accepted for API compatibility. */
    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    /** The system picker has no crop step; accepted for API compatibility. */
    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    /** The system picker has no crop step; accepted for API compatibility. */
    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    /**
     * Starts ACTION_GET_CONTENT for images (ofImage) or images and videos (ofAll); the picked
     * items come back to the activity's onActivityResult, read them with
     * PictureSelector.obtainMultipleResult.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMimeType == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // This only switches multi-select on. The system picker does not cap the count, so more
        // than maxSelectNum items can come back, whereas PictureSelector's own gallery stops at
        // that number.
        if (mMaxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
