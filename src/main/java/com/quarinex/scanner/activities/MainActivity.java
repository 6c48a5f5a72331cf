/*
 * Main camera screen that collects input media and turns it into a HistoryEntry. The media can
 * come from the camera, the system photo picker, images shared by other apps, or a failed
 * classification retried after a manual crop. A new entry is handed to InferenceActivity by its
 * timestamp, or first to a square crop screen whose result comes back through onActivityResult and
 * historyEntryBeingCropped. onCreate wires it all up in order: window insets, picker registration,
 * database preload, the failed-prediction dialog, shared-URI parsing, duplicate-instance check and
 * intro. skipCameraPause is shared state set before leaving for another screen, so the next
 * onPause leaves the camera controller alone. controlViews holds the camera buttons that are
 * disabled while the camera is busy.
 */
package com.quarinex.scanner.activities;

import ads.AdBanner;

import app.user.AuthUser;

import app.breed.BreedRepository;

import config.AppConstants;

import media.ImageInput;
import media.InputImageOrVideo;
import media.InputSource;
import media.VideoInput;

import app.stats.MainProcessStats;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;
import com.quarinex.scanner.camera.CameraController;
import com.quarinex.scanner.gui.BottomNavItem;
import com.quarinex.scanner.gui.Notifications;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.history.HistoryStore;
import com.quarinex.scanner.services.ClassificationService;
import com.quarinex.scanner.services.LazyPendingRequestSenderService;
import com.quarinex.scanner.utils.AppVersionProvider;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.MemoryMonitor;
import com.quarinex.scanner.utils.PermissionUtils;
import com.quarinex.scanner.utils.Preconditions;
import com.quarinex.scanner.utils.ViewUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This activity starts the camera
 * <p>
 * It receives images (from camera, gallery or other apps) or video (via camera) or a previously failed prediction (to manually crop the given image and retry the classification).
 */
public class MainActivity extends BaseActivityWithAds {

    /**
     * Tag passed to every Logger call in this class; it is public, static and not final, so other
     * code can read or reassign it.
     */
    public static String TAG = "MainActivity";

    /**
     * Set to true before this activity hands off to another screen or finishes; onPause then skips
     * cameraController.onPause and clears it, and while it stays true onResume also skips
     * cameraController.onResume.
     */
    private boolean skipCameraPause;
    /**
     * The most recent failed-prediction dialog, kept so onDestroy can cancel it.
     */
    private AlertDialog alertDialog;
    /**
     * Raw list of the camera control views, rebuilt by updateControlViews; entries can be null
     * when a view is missing from the current layout, and enableControls and disableControls skip
     * those.
     */
    private List controlViews;
    /**
     * True from the moment the failed-prediction dialog is shown until one of its buttons is
     * pressed; onSaveInstanceState stores it so a recreated activity knows whether to show the
     * dialog again.
     */
    private boolean awaitingDialogAction;
    /**
     * One background thread, so the preload steps queued by openDatabaseAndPreload run one after
     * another, away from the main thread.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    // Photo Picker launcher. Multi-selection max == AppConstants.getMaxSelectionCount().
    private ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher;

    /* Handle processed image path from cropping */
    private HistoryEntry historyEntryBeingCropped = null;

    /* Handle image selection from other apps */
    private static ArrayList foreignAppUris = null;
    /**
     * Created in onCreate; onBackPressed and updateUiForCameraPermission check it for null, while
     * the lifecycle and click handlers use it directly.
     */
    private CameraController cameraController;
    /**
     * Null until updateUiForCameraPermission first runs; after that it holds the permission state
     * the camera UI was last set up for.
     */
    private Boolean lastPermissionState = null;

    /**
     * Passes the outer activity layout to the base class; the inner content layout comes from
     * getContentLayoutResId.
     */
    public MainActivity() {
        super(R.layout.activity_main);
    }


    /**
     * Turns on edge-to-edge drawing, then installs two inset listeners that keep the app bar below
     * the status bar and the bottom navigation above the navigation bar.
     */
    private void applyWindowInsets() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Top inset
        AppBarLayout appBar = findViewById(R.id.app_bar);
        ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, windowInsets) -> {

            // Taking the union with the display cutout also clears a notch that reaches lower than
            // the status bar.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // Assumes the app bar sits directly in a LinearLayout; any other parent would make
            // this cast throw when insets arrive.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) appBar.getLayoutParams();

            appBar.setPadding(
                    appBar.getPaddingLeft(),
                    Build.VERSION.SDK_INT >= 35 ? insets.top : 0, // content of the app bar is pushed down by the inset on SDK >= 35
                    appBar.getPaddingRight(),
                    appBar.getPaddingBottom()
            );

            // Exactly one of padding and margin receives the inset. With a top inset of 80 on SDK
            // 34, padding is 0 and the margin is 80. On SDK 35 padding is 80 and the margin is 0,
            // so the app bar background also fills the area behind the status bar.
            lp.topMargin = Build.VERSION.SDK_INT >= 35 ? 0 : insets.top; // below SDK 35 the whole app bar is moved down instead

            appBar.setLayoutParams(lp);

            // The insets are returned unconsumed so the root container's listener below still
            // receives them.
            return windowInsets;
        });

        // Bottom inset
        final LinearLayout rootContainer = findViewById(R.id.root_container);
        final View bottomNavigation = findViewById(R.id.my_navigation_bar);
        // Read once at setup, so every inset dispatch adds the inset to the original padding
        // instead of piling up. With a base padding of 8 and an inset of 48, each pass sets 56,
        // never 104.
        final int NAVIGATION_BAR_PADDING = bottomNavigation.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Assumes the root container's parent is a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootContainer.getLayoutParams();

            // Apply the insets paddings to the view.
            bottomNavigation.setPadding(
                    bottomNavigation.getPaddingLeft(),
                    bottomNavigation.getPaddingTop(),
                    bottomNavigation.getPaddingRight(),
                    NAVIGATION_BAR_PADDING + (Build.VERSION.SDK_INT >= 35 ? insets.bottom : 0)
            );

            // Below SDK 35 the whole root container is lifted by a margin, and the navigation bar
            // keeps only its base padding.
            params.bottomMargin = Build.VERSION.SDK_INT >= 35 ? 0 : insets.bottom;
            rootContainer.setLayoutParams(params);

            // Return CONSUMED if you don't want want the window insets to keep being passed
            // down to descendant views.
            return windowInsets;
        });

        // Colours the bars that now extend behind the system bars.
        applySystemBarColors();
    }


    /**
     * Needs controlViews to be non-null; onCreate sets it to an empty list before anything can
     * call this.
     */
    private void disableControls() {
        Logger.debug(TAG, "Disabling " + controlViews.size() + " control elements");
        for (Object obj : controlViews)
            if (obj != null)
                ((View) obj).setEnabled(false);
    }


    /**
     * Chooses between two dialogs. A crop-and-retry dialog is offered only for an entry whose
     * representing media came from the gallery, whose original media holds exactly one item, and
     * which has not been cropped automatically or manually. Anything else gets the general failure
     * dialog.
     */
    private void showFailedPredictionDialog(final HistoryEntry entry) {
        // Set before the dialog is shown so that a save of instance state while it is open records
        // it as pending.
        awaitingDialogAction = true;
        final InputImageOrVideo representingImage = entry.getRepresentingInputImageOrVideo();
        if (representingImage != null
                && entry.getOriginalInputMedia() != null
                && representingImage.getSource() == InputSource.GALLERY
                && entry.getOriginalInputMedia().length == 1 // manual cropping is only possible for single images
                && !representingImage.isCropped()
                && !((ImageInput) representingImage).isManuallyCropped()) {

            Logger.info(TAG, "inform the user about failure, and let him/her crop the image manually");

            getUsageTracker().onManualCropOffered();

            alertDialog = new AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog_Alert).create();
            alertDialog.setTitle(getString(R.string.btn_crop));
            alertDialog.setMessage(getString(R.string.predictFailedAfterCropInfo));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    awaitingDialogAction = false;

                    // The failed entry is removed before a fresh one is built from the same
                    // original media.
                    entry.delete();

                    // Passing false sends the new entry to the crop screen instead of inference.
                    // For one gallery image this sets historyEntryBeingCropped and opens a 1:1
                    // cropper.
                    createHistoryEntry(entry.getOriginalInputMedia(), false);
                }
            });
            alertDialog.show();

        } else {
            Logger.info(TAG, "inform the user about the total failure and ask for another image");
            // The two strings are joined with a single space into one message.
            String message = getString(R.string.text_failed_prediction) + " " + getString(R.string.see_tips_and_tricks);
            alertDialog = new AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog_Alert).create();
            alertDialog.setTitle(getString(R.string.predict_fail_heading));
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.see_tips), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "User wants to see some tips.");
                    dialog.dismiss();
                    awaitingDialogAction = false;
                    // Each button clears the pending flag and deletes the failed entry; this one
                    // also opens the tips screen.
                    entry.delete();
                    openTipsActivity();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    awaitingDialogAction = false;
                    entry.delete();
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Undoes the busy message that openGallery shows. It runs when the picker returns, including
     * on cancel, and when the picker cannot be launched.
     */
    private void resetPickerState() {
        showContent();
    }


    /**
     * The preload is queued only when the repository was not already open, so a later onCreate in
     * the same process skips both steps. If open() throws, the error is logged and the preload is
     * still queued.
     */
    private void openDatabaseAndPreload() {
        if (!BreedRepository.isOpen()) {
            Logger.info(TAG, "Opening database.");
            try {
                BreedRepository.open();
                Logger.info(TAG, "Database loading finished.");
            } catch (Exception e) {
                Logger.error(TAG, "Could not open database.");
                Logger.logException(e);
            }

            //noinspection NullableProblems
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "Pre-loading all closed-world breeds.");
                    // Each preload step goes through BreedRepository.open() again, on the
                    // background thread.
                    BreedRepository.open().preloadClosedWorldBreeds();

                    Logger.info(TAG, "Pre-loading all aliases.");
                    BreedRepository.open().preloadAliases();

                    Logger.info(TAG, "Finished dataset pre-loading.");
                }
            });
        } else {
            Logger.info(TAG, "Database is already initialized. Skipping further actions.");
        }

    }


    /**
     * Uses the theme's surface colour for the app bar, the bottom navigation and both system bars,
     * so the areas drawn behind the bars match.
     */
    private void applySystemBarColors() {

        int backgroundColor = ViewUtils.getThemeColor(this, R.attr.colorSurface);

        // Top inset
        AppBarLayout appBar = findViewById(R.id.app_bar);
        appBar.setBackgroundColor(backgroundColor);

        // Bottom inset
        final View bottomNavigation = findViewById(R.id.my_navigation_bar);
        bottomNavigation.setBackgroundColor(backgroundColor);

        ViewUtils.setSystemBarColor(this, backgroundColor);
        Window window = this.getWindow();
        window.setNavigationBarColor(backgroundColor);
    }


    /**
     * Checks for apps that sent the user here with image(s) and handles them.
     */
    private void handleForeignAppUris() {

        // These steps run on every onCreate, whether or not anything was shared; under low memory
        // the classification service is shut down first.
        AppVersionProvider.initialize();

        if(MemoryMonitor.getInstance().isLowMemory()) {
            ClassificationService.shutDown();
        }

        /* check if we have a image shared from another app*/
        if (foreignAppUris != null) {

            // Inference is started below, so the pause that this hand-off causes must not stop the
            // camera controller.
            skipCameraPause = true;

            getUsageTracker().trackEvent("foreign_app_uri");

            int numberImages = foreignAppUris.size();

            final int MAX_SELECTION_COUNT = AppConstants.getInstance().getMaxSelectionCount();

            InputImageOrVideo[] inputMedia;

            // Extra images are dropped, not rejected. With 15 shared URIs and a maximum of 10, the
            // array holds 10 slots and the loop fills them from the first 10 URIs.
            if (numberImages > MAX_SELECTION_COUNT) {
                inputMedia = new ImageInput[MAX_SELECTION_COUNT];

                String message;
                if (com.quarinex.scanner.shopping.BillingHelperProvider.getInstance().isPremium()) {
                    message = String.format(getString(R.string.warning_max_images_selected_premium), MAX_SELECTION_COUNT);
                } else if (com.quarinex.scanner.shopping.BillingHelperProvider.getInstance().isSubscribed()) {
                    message = String.format(getString(R.string.warning_max_images_selected_subscription), MAX_SELECTION_COUNT);
                } else {
                    message = String.format(getString(R.string.warning_max_images_selected_premium), MAX_SELECTION_COUNT);
                }
                Toast.makeText(MainApp.getAppContext(), message, Toast.LENGTH_LONG).show();
            } else {
                inputMedia = new InputImageOrVideo[numberImages];
            }

            for (int i = 0; i < inputMedia.length; i++) {
                // foreignAppUris is a raw list, so each element is cast to Uri here.
                inputMedia[i] = new ImageInput((Uri) foreignAppUris.get(i), InputSource.OTHER_APP);
            }

            /* start the process work */
            createHistoryEntry(inputMedia, true);

            /* reset the shared images flag */
            foreignAppUris = null;

            // Because the static field has just been cleared, the next onCreate parses its own
            // intent instead of reusing these URIs.
            Logger.logState(TAG, "Reset STATE_FOREIGN_APP_URIS", false);

        } else {
            // Runs only when no images were shared.
            LazyPendingRequestSenderService.enqueueProcessing();
        }

    }


    /* Checks the given selected URIs and handles them. */
    private void handleGallerySelection(@NonNull List<Uri> uris) {
        // The picker returns an empty list when the user backs out or selects nothing.
        if (uris.isEmpty()) {
            // Photo Picker cancelled (back button or empty selection).
            Logger.warning(TAG, "User cancelled gallery image selection.");
            return;
        }

        try {
            int numberImages = uris.size();
            Logger.info(TAG, "User selected " + numberImages + " image(s) from gallery");

            // The rating request is shown only when a user is signed in.
            if (AuthUser.getCurrentUser() != null) {
                AuthUser.getCurrentUser().getStats().showRatingRequest(this);
            }

            final int MAX_SELECTION_COUNT = AppConstants.getInstance().getMaxSelectionCount();

            ImageInput[] inputMedia;

            // Capped the same way as shared images: 12 picks with a maximum of 10 keep the first
            // 10 and show a message.
            if (numberImages > MAX_SELECTION_COUNT) {
                inputMedia = new ImageInput[MAX_SELECTION_COUNT];
                String message;
                if (com.quarinex.scanner.shopping.BillingHelperProvider.getInstance().isPremium()) {
                    message = String.format(getString(R.string.warning_max_images_selected_premium), MAX_SELECTION_COUNT);
                } else {
                    message = String.format(getString(R.string.warning_max_images_selected_subscription), MAX_SELECTION_COUNT);
                }
                Notifications.showMessage(this, message);
            } else {
                inputMedia = new ImageInput[numberImages];
            }

            for (int i = 0; i < inputMedia.length; i++) {
                inputMedia[i] = new ImageInput(uris.get(i), InputSource.GALLERY);
            }

            // Set just before createHistoryEntry starts InferenceActivity, so the coming pause
            // leaves the camera alone.
            skipCameraPause = true;

            /* start the process work */
            createHistoryEntry(inputMedia, true);
        } catch (Exception e) {
            // Any failure while building the inputs is logged, and the selection is dropped.
            Logger.error(TAG, "Failed to process selected gallery image(s): " + e);
            Logger.logException(e);
        }
    }


    private void handleCropResult(final int resultCode, @Nullable Intent data) {
        try {
            // Read before the result code is checked so both branches can use it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                if (historyEntryBeingCropped == null) {// If this result is received without a corresponding manual cropping attempt (indicated by the `historyEntryBeingCropped` being non-null), we treat it as a programming error.
                    throw new IllegalStateException("Coming back from image cropping, but do not have the required historyEntryBeingCropped attribute.");
                }

                Uri croppedPath = result.getUri();
                Preconditions.checkNotNull(croppedPath, "We've just cropped an image, so we must have the path by now.");
                // Safe to treat as an image because the crop flow is reached only from a single
                // gallery image.
                ImageInput croppedImage = (ImageInput) historyEntryBeingCropped.getRepresentingInputImageOrVideo();
                croppedImage.setCroppedUri(croppedPath);
                // Persisted before inference because startInference passes only the entry's
                // timestamp, not the entry itself.
                historyEntryBeingCropped.persist(); // to persist the cropped image
                skipCameraPause = true;
                startInference(historyEntryBeingCropped);

            } else if (resultCode == 204) { // cropping failed
                Exception error = result.getError();
                throw error;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to receive cropped image:" + e);
            Logger.logException(e);
        }
        // Cleared on every path, so a later crop result with no new crop attempt fails the check
        // above.
        historyEntryBeingCropped = null;
    }


    /* Parses the pictures shared from other apps when opening this activity. */
    private ArrayList parseSharedImageUris(@NonNull Intent intent) {
        // Returns null unless the intent carries an image MIME type with ACTION_SEND or
        // ACTION_SEND_MULTIPLE; onCreate treats null as nothing shared.
        String action = intent.getAction();
        String type = intent.getType();

        if (type != null && type.startsWith("image/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                ArrayList<Uri> singleSharedImageUri = new ArrayList<>();
                // A single share is wrapped in a one-element list so the caller handles both
                // actions alike.
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                singleSharedImageUri.add(imageUri);
                return singleSharedImageUri;

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // getParcelableArrayListExtra returns null when the extra is absent.
                return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
        }
        return null;
    }


    /**
     * Only the entry's timestamp goes into the intent. A failure to start the activity is logged
     * and not rethrown.
     */
    private void startInference(@NonNull HistoryEntry entry) {
        try {
            Logger.info(TAG, "Sending images or video for classification to the InferenceActivity.");

            Intent resultsIntent = new Intent(this, InferenceActivity.class);
            resultsIntent.putExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", entry.getTimestamp());
            startActivity(resultsIntent);

        } catch (Exception e) {
            Logger.error(TAG, "Failed to send pictures or video to the classifier.");
            Logger.logException(e);
        }
    }


    /* Updates the UI and informs the user that the app is busy. */
    private void showBusyMessage() {
        showProgress(true, false, getString(R.string.busy_mode));
    }


    /* Updates the camera UI if the camera permission state has changed since the last call. */
    private void updateUiForCameraPermission() {
        // Called from onResume and after every permission result; the camera UI is rebuilt only on
        // the first call or when the permission has changed.
        Logger.info(TAG, "updateUiBasedOnPermission");

        if (cameraController == null) {
            Logger.error(TAG, "cameraController has not been initialized yet, but is required in updateUiBasedOnPermission");
            return;
        }

        boolean firstTime = lastPermissionState == null;

        if (firstTime) {
            Logger.info(TAG, "updateUiBasedOnPermission first time");
        }

        boolean cameraPermissionGiven = PermissionUtils.hasCameraPermission();

        // For example: the first call with permission starts the preview and stores true. Later
        // resumes that still have permission do nothing. If the permission is revoked, the next
        // call sees false, which differs from the stored true, and shows the no-permission state.
        if (firstTime || lastPermissionState != cameraPermissionGiven) {
            Logger.info(TAG, "updateUiBasedOnPermission actually");
            if (cameraPermissionGiven) {
                cameraController.startPreview();
                lastPermissionState = true;
            } else {
                cameraController.showNoPermissionState(true, false);
                lastPermissionState = false;
            }
        }
    }

    @Override
    protected AdBanner createAdBanner() {
        return new AdBanner(this, "YOUR_ADMOB_AD_UNIT_ID");
    }

    @Override
    protected void initAds() {
        // The container can be absent when the permission layout is shown instead of the camera
        // content.
        if (getAdContainer() != null) {
            super.initAds();
        } else {
            Logger.warning(TAG, "Skipping ad initialization in the main activity, because the inner container does not exist (yet). This is the expected behavior if permissions have not yet been granted.");
        }
    }

    public void enableControls() {
        Logger.debug(TAG, "Enabling " + controlViews.size() + " control elements");
        for (Object obj : controlViews)
            if (obj != null)
                ((View) obj).setEnabled(true);
    }


    /**
     * Rebuilds the list from the current layout on every call, so views swapped in since the last
     * call are picked up. It also retries ad setup first. Passing true enables the controls and
     * false disables them.
     */
    public void updateControlViews(final boolean initialSetup) {
        Logger.debug(TAG, "MainActivity GUI changed");

        initAds();

        // find views
        View btnCapture = findViewById(R.id.captureButton);
        View btnToggleFlash = findViewById(R.id.flashToggleButton);
        View btnToggleCam = findViewById(R.id.cameraToggleButton);
        View btnGalery = findViewById(R.id.galeryButton);
        View btnRecordToggle = findViewById(R.id.videoModeToggleButton);
        View btnCrop = findViewById(R.id.cropLastCameraImageButton);

        // store in list
        controlViews = new LinkedList();
        controlViews.add(btnCapture);
        controlViews.add(btnGalery);
        controlViews.add(btnToggleFlash);
        controlViews.add(btnToggleCam);
        controlViews.add(btnRecordToggle);
        controlViews.add(btnCrop);

        // enable, disable
        if (initialSetup)
            enableControls();
        else
            disableControls();
    }


    public void openIntroIfNeeded() {

        // When the intro has not been completed, the intro activity is opened on top and the
        // camera is not paused for that hand-off.
        boolean appIntroCompleted = MainProcessStats.getInstance().isIntroCompleted();
        if (!appIntroCompleted) {
            Logger.info(TAG, "Opening the app intro activity");
            skipCameraPause = true;
            Intent introIntent = new Intent(this, IntroActivity.class);
            startActivity(introIntent);
        }
    }


    /** Shows the controls again for the capture mode the camera is in now. */
    public void refreshCaptureMode() {
        updateControlViews(true);
    }


    public void openTipsActivity() {
        Logger.info(TAG, "Opening the tips activity");
        Intent intent = new Intent(this, TipsActivity.class);
        startActivity(intent);
    }


    /**
     * Builds a new entry and logs where its media came from. With startInference true it opens
     * InferenceActivity; otherwise it stores the entry in historyEntryBeingCropped and opens a
     * square cropper.
     */
    public void createHistoryEntry(InputImageOrVideo[] inputMedia, boolean startInference) {

        Logger.info(TAG, "Creating a brand-new history entry.");

        HistoryEntry entry = new HistoryEntry(inputMedia);

        // Stays empty and is logged as such when the source matches none of the cases below.
        String lastImageSource = "";

        InputImageOrVideo representingMedia = entry.getRepresentingInputImageOrVideo();
        // Without representing media nothing is logged or launched, and the new entry is not used.
        if (representingMedia == null) {
            return;
        }

        InputSource mediaSource = representingMedia.getSource();
        // Camera video maps to "camcorder", a camera image to "camera", and gallery or other-app
        // media to "gallery".
        if (mediaSource == InputSource.CAMERA) {
            if (representingMedia instanceof VideoInput) {
                lastImageSource = "camcorder";
            } else if (representingMedia instanceof ImageInput) {
                lastImageSource = "camera";
            }
        } else if (mediaSource == InputSource.GALLERY || mediaSource == InputSource.OTHER_APP) {
            lastImageSource = "gallery";
        }

        Logger.logString("LAST_IMG_SRC", lastImageSource);

        if (startInference) {
            startInference(entry);
        } else {
            historyEntryBeingCropped = entry;  // Save the processed entry, to identify it in the onActivityResult.
            Uri imagePath = representingMedia.getUri();
            Logger.info(TAG, "Let the user crop the given image manually");
            // The crop result returns through onActivityResult, which routes request code 203 to
            // handleCropResult.
            CropImage.activity(imagePath).setFixAspectRatio(true).setAspectRatio(1, 1).setCropMenuCropButtonTitle(getString(R.string.btn_crop)).start(this);
        }
    }


    @NonNull
    @Override
    public BottomNavItem getBottomNavItem() {
        return BottomNavItem.MAIN_SCANNER;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Receiving activity result");
        // super runs first; in AndroidX it also dispatches results to launchers registered with
        // registerForActivityResult.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 203) { // crop image request
            handleCropResult(resultCode, data);

        } else {
            Logger.debug(TAG, "Ignoring activity result for unhandled request code " + requestCode + ". Associated result code: " + resultCode);
        }
    }


    @Override
    public void onBackPressed() {
        // While recording, back stops the recording instead of leaving the screen.
        if (cameraController != null && cameraController.isRecording()) {
            cameraController.setRecording(false);
        } else {
            super.onBackPressed();
        }
    }


    public void onCaptureClick(@NonNull View view) {
        if (cameraController.isRecording()) {
            cameraController.setRecording(false);
        } else {
            // Controls are disabled while the capture runs; this method does not re-enable them.
            disableControls();
            cameraController.capture();
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super, since it looks up the app bar and navigation views.
        applyWindowInsets();

        // Reset the class attributes
        skipCameraPause = false;
        alertDialog = null;
        awaitingDialogAction = false;
        controlViews = new LinkedList();

        // Register the Photo Picker launcher, capped at the maximum selection count.
        final MainActivity self = this;
        // Launchers must be registered before the activity is started, which is why this happens
        // in onCreate. The picker's selection limit comes from the contract's maximum count.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(AppConstants.getInstance().getMaxSelectionCount()),
                uris -> {
                    // Resets the busy UI before handling the result, so even an empty selection
                    // restores the content.
                    self.resetPickerState();
                    self.handleGallerySelection(uris);
                }
        );

        openDatabaseAndPreload();

        Intent intent = getIntent();

        // Check if we were started because the classification of a picture failed.
        boolean failedPredictionKey = intent.hasExtra("com.quarinex.catscanner.EXTRA_EMPTY_RESULT_FOR_HISTORY_ENTRY_TIMESTAMP");
        // On a first launch savedInstanceState is null and the dialog is shown. After recreation
        // it is shown again only if the saved flag says it was still open; for example, a dialog
        // answered before a rotation is not repeated.
        if (failedPredictionKey && savedInstanceState != null && !savedInstanceState.getBoolean("STATE_AWAITING_DIALOG_ACTION")) {
            Logger.info(TAG, "Re-received an old failedPredictionIntent after activity recreation. Skipping it.");
            failedPredictionKey = false; // If the activity was destroyed and recreated, the key may have still been present. Showing the failed prediction dialog again would annoy the user.
        }
        Logger.logBoolean("received_failed_prediction_in_main_activity", failedPredictionKey);
        if (failedPredictionKey) {
            // The entry is loaded from the timestamp extra.
            HistoryEntry historyEntry = HistoryStore.loadFromIntent(intent, "com.quarinex.catscanner.EXTRA_EMPTY_RESULT_FOR_HISTORY_ENTRY_TIMESTAMP");
            showFailedPredictionDialog(historyEntry);
        }


        cameraController = new CameraController(this);

        // The field is static, so it outlives this instance; it is read from the intent only when
        // it has been cleared.
        if (foreignAppUris == null) { // Reset after handling, to avoid duplicate queueing of pictures shared by other apps.
            Logger.logState(TAG, "Parsing STATE_FOREIGN_APP_URI", false);
            foreignAppUris = parseSharedImageUris(intent);
        }
        Logger.logBoolean("received_foreign_app_uri", foreignAppUris != null);

        // If images were shared, inference starts from here during onCreate.
        handleForeignAppUris();

        // Finish a duplicate launcher instance that is not the task root
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // This instance is finishing, so its pause must not touch the camera.
            skipCameraPause = true;

            Logger.warning(TAG, "Finish MainActivity duplicate.");
            finish();
        }

        // Still runs when finish() was called above.
        openIntroIfNeeded();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        Logger.info(TAG, "MainActivity onDestroy");
        if (alertDialog != null) {
            // Cancelling the dialog keeps it from outliving the activity window.
            alertDialog.cancel();
        }
        super.onDestroy();
        cameraController.cancel();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu item opens its screen and reports the event as handled; any other id goes to
        // super.
        if (id == R.id.action_moreActivites) {
            Intent openMoreTabsResponseIntent = new Intent(this, MoreTabsActivity.class);
            startActivity(openMoreTabsResponseIntent);
            return true;
        }
        if (id == R.id.action_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        if (id == R.id.action_social_feed) {
            startActivity(new Intent(this, SocialFeedActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        Logger.info(TAG, this.getClass().getName() + " onPause");
        // The flag is used once: it is cleared after this check, so only the first pause after it
        // was set skips the camera.
        if (!skipCameraPause) {
            cameraController.onPause();
        }
        skipCameraPause = false;
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 103 is logged and tracked, but the camera UI is refreshed for every
        // result code.
        if (requestCode == 103) { // camera permission request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info(TAG, "User granted camera permissions");
                getUsageTracker().onCameraPermissionGranted();
            } else {
                Logger.warning(TAG, "User denied camera permissions");
                getUsageTracker().onCameraPermissionDenied();
            }
        }
        updateUiForCameraPermission();
    }


    @Override
    protected void onResume() {
        Logger.info(TAG, this.getClass().getName() + " onResume");
        super.onResume();

        // Refresh UI
        updateUiForCameraPermission();

        if (!skipCameraPause) {
            cameraController.onResume();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to decide whether to show the failed-prediction dialog again after
        // recreation.
        outState.putBoolean("STATE_AWAITING_DIALOG_ACTION", awaitingDialogAction);
        super.onSaveInstanceState(outState);
    }


    public void onToggleCameraClick(@NonNull View view) {
        Logger.info(TAG, "toggling the camera");
        // Controls are disabled while the camera switches.
        disableControls();
        cameraController.toggleCamera();
    }


    public void onToggleFlashClick(@NonNull View view) {
        Logger.info(TAG, "toggling flash");
        cameraController.toggleFlash();
    }


    public void onToggleVideoModeClick(@NonNull View view) {

        // Controls are disabled before the toggle only when the device does not support video.
        if (!CameraController.Capabilities.isVideoSupported()) {
            disableControls();
        }

        cameraController.toggleVideoMode();
    }


    /**
     * Order matters: controls are disabled and the busy message is shown before the picker opens,
     * and the picker callback registered in onCreate undoes the busy state. The picker shows only
     * images.
     */
    public void openGallery(@SuppressWarnings("unused") View view) {
        disableControls();
        showBusyMessage();
        Logger.info(TAG, "Opening the gallery");

        getUsageTracker().onGalleryOpened();

        prepareForExternalActivity();

        // Launch the Photo Picker.
        try {
            galleryLauncher.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
        } catch (ActivityNotFoundException e) {
            // No activity can handle the picker. Restore controls and tell the user.
            Logger.warningWithCause(TAG, "No activity available to pick an image from the gallery", e);
            // If no activity can handle the picker, the busy state and controls are restored here,
            // since the picker callback will not run.
            resetPickerState();
            enableControls();
            Notifications.showToast(this, R.string.no_gallery_app_warning);
        }
    }


    @Override
    protected int getContentLayoutResId() {
        return R.layout.content_main;
    }


    public void retryCameraLoading(View view) {
        // Recreating the activity runs onCreate again from the start, including building a new
        // camera controller.
        recreate();
    }


    public void retryPermissionRequest(View view) {
        // shouldShowRequestPermissionRationale is false when the system no longer shows the
        // prompt. In that case the user is pointed to the app settings; otherwise the permission
        // is requested again.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Only present the hint to the device specific settings where the user can enable permissions again if the user has denied permissions twice.
            // Otherwise os could skip asking again.
            Notifications.showError(this, R.string.camera_permissions_app_settings_hint);
        } else {
            PermissionUtils.requestCameraPermission(this);
        }
    }
}
