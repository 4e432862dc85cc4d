// Stand-in for the Android Image Cropper library (not served): picks an image, crops it to a centered square JPEG file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity without a view: lets the user pick an image with the system picker unless one is
 * given, crops it to its centered square, writes it as a JPEG file in the cache folder and
 * returns that file's Uri.
 */
public class CropImageActivity extends Activity {
    /**
     * Request code of the image picker.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    /**
     * Largest side of the cropped image (px).
     */
    private static final int MAX_SIZE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the picker
        if (savedInstanceState != null) {
            return;
        }

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Crop the image and finish with the cropped file, or cancel if the image can't be read.
     *
     * @param source Image Uri
     */
    private void crop(Uri source) {
        try {
            Bitmap bitmap = decode(source);
            if (bitmap == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            if (side > MAX_SIZE) {
                square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
            }

            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream outputStream = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } finally {
                outputStream.close();
            }

            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decode the image, subsampled so that its smaller side stays near {@link #MAX_SIZE}.
     *
     * @param source Image Uri
     * @return Bitmap, or null if the content isn't an image
     * @throws IOException If the content can't be read
     */
    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = openInputStream(source);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        inputStream = openInputStream(source);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    private InputStream openInputStream(Uri source) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(source);
        if (inputStream == null) {
            throw new IOException("Cannot open " + source);
        }
        return inputStream;
    }
}
