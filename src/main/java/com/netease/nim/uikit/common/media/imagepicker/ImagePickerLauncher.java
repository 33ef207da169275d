package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;

/**
 * Opens the system's image picker; the picked images come back to the activity's onActivityResult
 * (SendImageHelper reads them).
 */
public class ImagePickerLauncher {

    public static void selectImage(Activity activity, int requestCode, ImagePickerOption option, int titleId) {
        Intent intent;
        // API 33+ uses ACTION_PICK_IMAGES. Older versions use GET_CONTENT, which has no maximum
        // count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the system photo picker enforces the limit
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // The max extra must exceed 1, so a single pick leaves it out.
            if (option.isMultiMode() && option.getSelectMax() > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, option.getSelectMax());
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.isMultiMode());
        }
        // Wrapped in a chooser titled by titleId. The result comes back to the activity with
        // requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(titleId)), requestCode);
    }
}
