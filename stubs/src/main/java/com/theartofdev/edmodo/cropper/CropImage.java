// Stand-in for the Android Image Cropper library (not served): starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Picks an image and crops it to a centered square, written to a file.
 */
public class CropImage {
    /**
     * Request code of the crop activity.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 0x1203;

    /**
     * Intent extra holding the Uri of the image to crop.
     */
    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";

    /**
     * Result extra holding the Uri of the cropped file.
     */
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    /**
     * Prepare the crop activity.
     *
     * @param uri Image to crop, or null to let the user pick one
     * @return Activity builder
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Read the result of the crop activity.
     *
     * @param data Result intent
     * @return Crop result, or null if there is none
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    /**
     * Starts the crop activity.
     */
    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Start the crop activity, its result going to the fragment under
         * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}.
         *
         * @param context Context
         * @param fragment Fragment receiving the result
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            if (source != null) {
                intent.putExtra(EXTRA_SOURCE, source);
            }
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Result of the crop activity.
     */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * Return the cropped image.
         *
         * @return File Uri of the cropped image
         */
        public Uri getUri() {
            return uri;
        }
    }
}
