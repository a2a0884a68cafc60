// Stand-in for PictureSelector 2.x's PictureSelector (served versions lack this API): gallery via the system picker, previews via ACTION_VIEW.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PictureSelector {

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType);
    }

    /** The preview is the system viewer, so the theme does not apply. */
    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    /**
     * Opens the item at position in the system viewer.
     */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        // Only this one item is shown, with no paging to the others in the list. PictureSelector's
        // own preview lets the user swipe through all of medias from this position.
        LocalMedia media = medias.get(position);
        String type;
        if (media.getMimeType() == 2) {
            type = "video/*";
        } else {
            type = media.getPictureType() != null ? media.getPictureType() : "image/*";
        }
        view(media.getPath(), type);
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }

    /**
     * The items a picker started by forResult returned: the result's ClipData if any, else its
     * data Uri. A file: Uri gives its path, any other Uri its string.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // For a content: Uri the path is the Uri text, not a file path as PictureSelector
            // gives. It has to be opened through a ContentResolver rather than as a File.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT));
            if (type == null && data.getType() != null && !data.getType().endsWith("/*")) {
                type = data.getType();
            }
            LocalMedia media = new LocalMedia(path, 0, false, 0, 0,
                    type != null && type.startsWith("video/") ? 2 : 1);
            media.setPictureType(type);
            result.add(media);
        }
        return result;
    }
}
