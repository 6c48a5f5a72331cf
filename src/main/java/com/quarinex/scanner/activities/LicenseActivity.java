package com.quarinex.scanner.activities;

import app.breed.GalleryImage;
import app.breed.ImageLicense;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarinex.scanner.R;
import com.quarinex.scanner.utils.Logger;

/**
 * Shows a gallery image with its source and license details. Each field is written into views
 * found by name.
 */
public class LicenseActivity extends BaseActivity {
    public static String TAG = LicenseActivity.class.getSimpleName();
    protected ImageView imageView;

    public LicenseActivity() {
        super(R.layout.activity_license);
    }

    /**
     * Shows info about the given image.
     *
     * @param galleryImage the Gallery image whose data should be shown
     */
    private void showImageInfo(@NonNull final GalleryImage galleryImage) {
        if (galleryImage == null) {
            throw new IllegalArgumentException("Given image must not be null.");
        }

        // ImageView and preview
        galleryImage.loadIntoActivity(imageView, this, null, null);
        // Subclass hook, called after loadIntoActivity returns and before any field is shown.
        onImageInfoShown();

        // General info
        showField("TimestampDownloaded", galleryImage.getTimestampDownloaded());
        // Photograph info
        String pageUrl = galleryImage.getPageUrl();
        Integer width = galleryImage.getWidthPx();
        // Builds the page URL followed by the width in parentheses, or just one of them. If both
        // are null the string stays empty, and showField leaves the field hidden.
        String userAndResString = "";
        if (pageUrl != null) userAndResString += pageUrl;
        if (width != null) {
            if (pageUrl != null) userAndResString += " ";
            userAndResString += "(" + getString(R.string.resolution) + ": " + width + ")";
        }
        showField("User", userAndResString);
        showField("Url", galleryImage.getUrl());
    }

    /**
     * Shows the information from a license.
     *
     * @param license the license of which the information should be shown
     */
    private void showLicense(@NonNull final ImageLicense license) {
        if (license == null) {
            throw new IllegalArgumentException("Given license must not be null.");
        }

        showField("Artist", license.getArtist());
        showField("Attribution", license.getAttribution());
        showOptionalFlag("AttributionRequired", license.isAttributionRequired());
        showOptionalFlag("Copyrighted", license.isCopyrighted());
        showField("Credit", license.getCredit());
        showField("DateTime", license.getDateTime());
        showField("DateTimeOriginal", license.getDateTimeOriginal());
        showField("LicenseName", license.getLicenseName());
        showField("LicenseShortName", license.getLicenseShortName());
        showField("LicenseUrl", license.getLicenseUrl());
        showField("Permission", license.getPermission());
        showField("Restrictions", license.getRestrictions());
        showField("UsageTerms", license.getUsageTerms());
    }

    /**
     * A null flag leaves the field hidden. true and false show the localized yes or no.
     */
    private void showOptionalFlag(@NonNull final String fieldName, @Nullable final Boolean value) {
        if (value != null) {
            showField(fieldName, value ? getString(R.string.yes) : getString(R.string.no));
        }
    }

    /**
     * Shows a field containing information by setting the text of the corresponding TextView.
     * The associated container (LinearLayout) will be made visible.
     * Any Field has to have an associated Linearlayout containing a TextView.
     * The LinearLayout's id has to have the following pattern:
     * container{InfoName}
     * The TextView's id has to have the following pattern:
     * txt{InfoName}
     * For example (InfoName being 'License'
     * <LinearLayout
     id="@+id/containerLicense"
     android:visibility="gone"
     >
     ...
     <TextView
     id="@+id/txtLicense"
     />
     ...
     </LinearLayout>
     * @param fieldName the name of the field / information / view where the info
     *                  can be found.
     * @param value the content of the information to show. Might be <tt>null</tt>,
     *              if there is no information, in which case the field's container
     *              won't be opened.
     */
    private void showField(
            @NonNull final String fieldName,
            @Nullable final String value
    ) {
        // A missing TextView or container is logged, not thrown, so one bad field name does not
        // stop the other fields.
        try {
            int resId = getResources().getIdentifier("txt" + fieldName, "id", getBaseContext().getPackageName());
            TextView txtView = findViewById(resId);
            if (txtView == null) {
                throw new IllegalArgumentException("Could not show " + fieldName + " (" + value + "), " +
                        "because the required TextView does not exist.");
            }
            resId = getResources().getIdentifier("container" + fieldName, "id", getBaseContext().getPackageName());
            LinearLayout container = findViewById(resId);
            if (container == null) {
                throw new IllegalArgumentException("Could not show " + fieldName + " (" + value + "), " +
                        "because the required container does not exist.");
            }
            if (value == null) return;
            final String trimmedValue = value.trim();
            if (trimmedValue.equals("")) return;
            String decoratedValue = trimmedValue;
            // Only these two fields are wrapped in an anchor. Other values are still parsed by
            // Html.fromHtml.
            if (fieldName.equals("LicenseUrl") || fieldName.equals("Url")) {
                decoratedValue = "<a href=\"" + trimmedValue + "\">" + trimmedValue + "</a>";
            }
            // Needed for the anchor to respond to taps.
            txtView.setMovementMethod(LinkMovementMethod.getInstance());
            txtView.setText(Html.fromHtml(decoratedValue));
            container.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException ex) {
            Logger.error(TAG, ex.getMessage());
            Logger.logException(ex);
        }
    }

    /**
     * Empty by default. Subclasses can override it to react once the image load has been started.
     */
    protected void onImageInfoShown() { }

    @Override
    public boolean showsUpButton() {
        return true;
    }

    @Override
    public Integer getThemeRes() {
        return R.style.AppThemeTransparentDark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageView = findViewById(R.id.imageView);

        // Images data available in the intent
        GalleryImage image = getIntent().getParcelableExtra("com.quarinex.catscanner.EXTRA_IMAGE");
        showImageInfo(image);
        showLicense(image.getCachedLoader());
    }

    @Override
    public boolean isBottomNavEnabled() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_layout;
    }
}
