// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper): shows the source
// image (extra CropImage.CROP_IMAGE_EXTRA_SOURCE) in a CropImageView with the options CropImage's builder
// set, and a crop button. The button writes the part inside the crop window as a JPEG to the output uri
// (by default a new file in the cache folder) and returns it (see CropImage). Needs a manifest entry.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropImageView;
    private Uri source;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        CharSequence title = options.getCharSequence(CropImage.OPTION_ACTIVITY_TITLE);
        if (title != null) {
            setTitle(title);
        }
        cropImageView = new CropImageView(this);
        cropImageView.setAspectRatio(options.getInt(CropImage.OPTION_ASPECT_RATIO_X, 1),
                options.getInt(CropImage.OPTION_ASPECT_RATIO_Y, 1));
        cropImageView.setFixedAspectRatio(options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO));
        // The crop action here is a plain button under the image, while the library's activity
        // offers it as an item in the action bar menu.
        Button cropButton = new Button(this);
        cropButton.setText(options.getCharSequence(CropImage.OPTION_CROP_BUTTON_TITLE, "Crop"));
        cropButton.setOnClickListener(v -> cropAndFinish());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton);
        setContentView(layout);
        // The image is decoded at full size on the main thread, whereas the library loads it in
        // the background and samples large images down.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void cropAndFinish() {
        Uri output = options.getParcelable(CropImage.OPTION_OUTPUT_URI);
        try {
            if (output == null) {
                output = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            }
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null) {
                throw new IOException("The crop window is empty");
            }
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Could not write " + output);
                }
            }
            finishWith(RESULT_OK, output, null);
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, output, e);
        }
    }

    private void finishWith(int resultCode, Uri output, Exception error) {
        CropImage.ActivityResult result = new CropImage.ActivityResult(source, output, error,
                cropImageView.getCropRect(), cropImageView.getWholeImageRect());
        setResult(resultCode, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        finish();
    }
}
