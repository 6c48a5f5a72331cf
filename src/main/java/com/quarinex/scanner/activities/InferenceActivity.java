/*
 * Runs the scanning screen, which hosts a headless InferenceFragment that is kept across
 * configuration changes and looked up by tag. The activity also drives the neural-network
 * animation with the images of the fragment's history entry. Analyzed images are decoded on a
 * single background thread and then appended on the UI thread to a shared list, which is pushed to
 * the animation view. When a result exists, sendResult records user stats and XP, then either
 * returns the entry timestamp to the caller or opens the empty-result or result screen. onCreate
 * must run first, because it binds the views, the fragment and the back dialog that the other
 * methods use.
 */
package com.quarinex.scanner.activities;

import media.InputImageOrVideo;

import ads.AdBanner;
import inference.InferenceFragment;

import app.achievements.PlayerAchievement;
import app.notification.AppSettings;
import app.user.AuthUser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.quarinex.scanner.R;
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition;
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed;
import com.quarinex.scanner.gui.BottomNavItem;
import com.quarinex.scanner.gui.InferenceProgressHintView;
import com.quarinex.scanner.gui.NeuralNetworkAnimationView;
import com.quarinex.scanner.gui.PopupManager;
import com.quarinex.scanner.gui.RewardAnimation;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.history.HistoryStore;
import com.quarinex.scanner.utils.FileHandler;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.MemoryMonitor;
import com.quarinex.scanner.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InferenceActivity extends BaseActivityWithAds {

    private static String TAG = InferenceActivity.class.getSimpleName();

    private AlertDialog backDialog;
    private InferenceFragment inferenceFragment;
    private NeuralNetworkAnimationView animationView;
    private TextView hintText;

    /**
     * Decoded analyzed images in classifiable-image order; its size is the index of the next image
     * to load, and it is only changed on the UI thread.
     */
    private final List analyzedPhotos = new ArrayList<>();
    /**
     * One worker thread, so bitmap loads run one batch at a time; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Once true, showAnalyzedMedia(false) no longer recomputes the expected count from the input
     * media.
     */
    private boolean expectedCountSet = false;
    /**
     * Keeps a second load from starting while a batch is still decoding; it is cleared on the UI
     * thread when the batch finishes.
     */
    private boolean loadingAnalyzedPhotos = false;
    private InferenceProgressHintView progressHintView;
    /**
     * Makes vibrateOnce act only on its first call per activity instance.
     */
    private boolean hapticTriggered = false;
    /**
     * Taken from the intent in every onCreate, including after a configuration change.
     */
    private boolean shouldReturnResult = false;

    public InferenceActivity() {
        super(R.layout.activity_inference);
    }

    /**
     * Guesses how many images the animation should expect: reruns and entries without input media
     * use the entry's classifiable count, otherwise one per input. For example, 3 photos give 3,
     * but 2 photos plus a video give the configured frame count.
     */
    private void updateExpectedPhotoCount(HistoryEntry entry) {
        int expectedCount;
        InputImageOrVideo[] inputs = entry.getOriginalInputMedia();
        if (inferenceFragment.isRerun() || inputs == null || inputs.length == 0) {
            expectedCount = entry.getNClassifiableImages();
        } else {
            // A single video among the inputs means the configured number of frames is analyzed.
            expectedCount = inputs.length;
            for (InputImageOrVideo input : inputs) {
                if (input.isVideo()) {
                    expectedCount = AppSettings.getInstance().getFramesNumber();
                    break;
                }
            }
        }
        // A count of 0 or less leaves expectedCountSet false, so a later showAnalyzedMedia call
        // tries again.
        if (expectedCount <= 0) return;
        animationView.setExpectedPhotoCount(expectedCount);
        expectedCountSet = true;
    }

    /**
     * Collects paths from the first not-yet-loaded index up to the first missing file: with 2
     * loaded, 5 expected and files 2 and 3 present but not 4, it loads 2 and 3 at up to 256x256.
     */
    private void loadNewAnalyzedPhotos(HistoryEntry entry) {
        if (loadingAnalyzedPhotos) return;
        int analyzedCount = analyzedPhotos.size();
        int totalExpected = entry.getNClassifiableImages();
        List paths = new ArrayList<>();
        for (int i = analyzedCount; i < totalExpected && entry.bitmapClassifiableExists(i); i++) {
            paths.add(entry.getBitmapClassifiablePath(i));
        }
        if (paths.isEmpty()) return;
        // Set before submitting, so any call made during decoding returns at the guard above.
        loadingAnalyzedPhotos = true;
        executor.execute(() -> {
            List bitmaps = new ArrayList<>();
            for (String path : (List<String>) paths) {
                try {
                    bitmaps.add(FileHandler.loadBitmapFromPath(path, 256, 256));
                } catch (Exception e) {
                    Logger.warn(TAG, "Could not load an analyzed image for the animation: " + e);
                    // Stopping at the first failure keeps the loaded bitmaps contiguous, so list
                    // index still matches classifiable index; the rest is retried on the next
                    // call.
                    break;
                }
            }
            runOnUiThread(() -> {
                // Cleared before the destroyed check, so the flag cannot stay stuck.
                loadingAnalyzedPhotos = false;
                if (isDestroyed()) return;
                // The batch is appended only if no other batch changed the list since this one
                // began, which would otherwise duplicate or misorder images.
                if (analyzedCount == analyzedPhotos.size()) {
                    analyzedPhotos.addAll(bitmaps);
                    // The view gets a fresh copy, so later appends do not alter the list it holds.
                    animationView.setAnalyzedPhotos(new ArrayList<>(analyzedPhotos));
                }
                try {
                    // Checks again for images written while this batch decoded; the chain stops
                    // once no new file paths are found.
                    loadNewAnalyzedPhotos(getHistoryEntry());
                } catch (Exception e2) {
                    Logger.warn(TAG, "Could not check for further analyzed images: " + e2);
                }
            });
        });
    }

    /**
     * Falls back to a tag lookup when the field is null, as it is after onDestroy; if neither
     * yields a fragment, this throws NullPointerException.
     */
    private HistoryEntry getHistoryEntry() {
        InferenceFragment fragment = inferenceFragment != null ? inferenceFragment : (InferenceFragment) getSupportFragmentManager().findFragmentByTag("com.quarinex.catscanner.TAG_FRAGMENT_INFERENCE");
        return fragment.getHistoryEntry();
    }

    // null allowed
    public static HistoryEntry getEntryFromIntent(Intent intent) {
        // sendResult stores the entry timestamp under this key, and -1 marks a missing extra.
        long resultId = intent.getLongExtra("inference_result", -1L);
        if (resultId < 0L) {
            return null;
        } else {
            return HistoryStore.getInstance().getEntry(resultId);
        }
    }

    /**
     * Built once per onCreate and shown by onBackPressed; "yes" cancels the run with reason USER,
     * and "no" only closes the dialog.
     */
    private void createBackDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Theme_Catapp_AlertDialog);

        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                inferenceFragment.cancel(InferenceFragment.CancelReason.USER);
            }
        });

        b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) { /* Do nothing*/ }

        });

        b.setTitle(R.string.cancel2).setMessage(R.string.sure_cancel);
        backDialog = b.create();
    }


    /**
     * Starts the inference activity with the purpose of rerunning the given history entry.
     *
     * @param callingActivity activity in which context the activity should be run.
     * @param originalHistoryEntryTimestamp timestamp of the History entry to rerun.
     */
    public static void startRerun(BaseActivity callingActivity, long originalHistoryEntryTimestamp) {
        Preconditions.checkNotNull(callingActivity, "Can not start the InferenceActivity without a given callingActivity.");
        Logger.info(TAG, "Rerunning an older history entry.");

        // The rerun is counted here, at start, because saveStats skips reruns.
        if (AuthUser.getCurrentUser() != null) AuthUser.getCurrentUser().getStats().recordRerun(callingActivity);
        Intent intent = new Intent(callingActivity, InferenceActivity.class);
        // onCreate copies these extras into the fragment's arguments.
        intent.putExtra("com.quarinex.catscanner.EXTRA_RERUN", true);
        intent.putExtra("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", originalHistoryEntryTimestamp);

        callingActivity.startActivity(intent);
    }


    /**
     * Updates the logged-in user's stats for a finished non-rerun scan and saves them once at the
     * end. It records the scan, and records recognitions unless nothing was found, then counts
     * breeds and adds XP in that order.
     */
    private void saveStats(ClassificationResultFiltered result) {
        Preconditions.checkNotNull(result, "The given result must not be null");
        final AuthUser user = AuthUser.getCurrentUser();
        if (user == null) {
            Logger.error(TAG, "The current run is not used for the stats, because no logged-in user is available.");
            return;
        }

        // We don't count reruns
        if (inferenceFragment.isRerun()) {
            Logger.warn(TAG, "The current run is not used for the stats, because it's a rerun of an old history entry.");
            return;
        }

        Logger.info(TAG, "Saving stats.");
        final BaseActivity context = this;

        user.getStats().recordScan(context);
        // Stats
        if (!result.isNothing()) {
            user.getStats().recordRecognition(context,
                    result.getNumberOfRecognitions(), result.getBestGuess().getBreed());
            if (result.getBestGuess().isHuman()) user.getStats().recordHuman(context);
        }
        // New breeds stats
        if (result.getBestGuess().isHuman()) {
            // A human best guess adds only its own key and never earns the new-breed XP below.
            user.getStats().addScannedBreed(result.getBestGuess().getBreedKey());
        } else {
            final int prevBreeds = user.getStats().getScannedBreeds().size();
            for (ClassificationRecognition e : result.getRecognitions()) {
                // Open-world recognitions are always added; others need confidence of at least
                // 0.2, and the negated comparison also skips a NaN confidence.
                if (!e.isOpenWorldClass() && !(e.getConfidence() >= 0.2)) {
                    Logger.warn(TAG, "Not logging the " + e.getBreedKey() + ", because the confidence of " + e.getConfidence() + " is less than " + 0.2);
                    continue;
                }
                user.getStats().addScannedBreed(e.getBreedKey());
            }
            final int currentBreeds = user.getStats().getScannedBreeds().size();
            // New breeds are the growth of the scanned-breeds collection: from 4 to 6 gives 2,
            // which earns 2 * 50 = 100 XP.
            final int nNewBreedsForXp = currentBreeds - prevBreeds;
            if (nNewBreedsForXp > 0) {
                Logger.info(TAG, "The user has scanned " + nNewBreedsForXp + " new closed-world breeds for the first time.");
                final int xpForNewBreeds = nNewBreedsForXp * 50;
                user.getGamingProfile().addXP(xpForNewBreeds);
                final PlayerAchievement scannedFirstBreedAchievement = user.getGamingProfile().getAchievements().get("scanFirstClosed");
                // The reward popup only appears once the first-closed-breed achievement exists and
                // is unlocked.
                if(scannedFirstBreedAchievement!=null && scannedFirstBreedAchievement.isUnlocked()) {
                    // Show the popup for new breeds if the user already unlocked the first breed scanning achievement.
                    final PlayerAchievement scannedAllBreedsAchievement = user.getGamingProfile().getAchievements().get("scanAllClosed");
                    PopupManager.getInstance().showPopup(this, new RewardAnimation(scannedAllBreedsAchievement, xpForNewBreeds), false);
                }
            }
        }

        // XP
        if (result.getBestGuess().isHuman()) {
            // A human best guess and a closed-world best guess each add 5 XP.
            user.getGamingProfile().addXP(5);
        }
        if (result.getBestGuess().isClosedWorldClass()) {
            user.getGamingProfile().addXP(5);
        }
        // Execute achievement tasks and check for unlocked achievements.
        user.getGamingProfile().unlockAndNotify(this, true, false, true);

        // Persists every change above in one save.
        user.save();
    }


    /**
     * Starts the InferenceActivity with the intention to show the result of a history entry
     * that has been saved before.
     *
     * @param parentActivity      The activity which will start this activity.
     * @param historyEntry        the entry specifying the result to show.
     * @param fromBottomNavButton Indicates if the user pressed a navigation bar button to trigger the start of this activity.
     *                            If this activity should not be started due to a navigation button press, <tt>null</tt> is allowed.
     * @param requestCode         the request code passed to startActivityForResult.
     */
    public static void startForEntry(Activity parentActivity, HistoryEntry historyEntry, BottomNavItem fromBottomNavButton, int requestCode) {
        // The flag makes sendResult return RESULT_OK with the timestamp to the caller instead of
        // opening another screen.
        Intent intent = new Intent(parentActivity, InferenceActivity.class);
        intent.putExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", historyEntry.getTimestamp());
        intent.putExtra("inference_should_have_a_result", true);
        if (fromBottomNavButton != null) intent.putExtra("com.quarinex.catscanner.BOTTOM_NAVIGATION_ITEM", fromBottomNavButton.id);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected AdBanner createAdBanner() {
        return new AdBanner(this, "ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void loadAdsIfNeeded() {
        // Ads are skipped entirely while memory is low.
        if(!MemoryMonitor.getInstance().isLowMemory()) super.loadAdsIfNeeded();
    }

    public void openErrorActivity(ClassificationFailed ex) {
        Preconditions.checkNotNull(ex, "In order to show the error activity, you need to specify an exception != null");
        Logger.info(TAG, "Opening the inference error activity");
        Intent intent = new Intent(this, InferenceErrorActivity.class);
        // ClassificationFailed is a Throwable and so Serializable, which lets it travel as an
        // intent extra.
        intent.putExtra("com.quarinex.catscanner.EXTRA_CLASSIFICATION_FAILED_EXCEPTION", ex);
        intent.putExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", getHistoryEntry().getTimestamp());
        startActivity(intent);
        // Finishing removes this screen, so back from the error screen does not return to a dead
        // scan.
        finish();
    }

    /**
     * Skips the onBackPressed override, which only shows the confirm dialog, and runs the base
     * back handling.
     */
    public void finishBackPressedDefault() {
        super.onBackPressed();
    }

    public void showOutOfMemoryDialog() {
        Logger.error(TAG, "OutOfMemoryError occurred. Trying to inform the user.");
        // Opening dialog on top of activity_inference. After dialog is closed app will be closed too
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Catapp_AlertDialog);
        AlertDialog ofmDialog = builder.create();
        ofmDialog.setTitle(getString(R.string.out_of_memory_error));
        ofmDialog.setMessage(getString(R.string.out_of_memory_error_try_reopen));
        ofmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

        // The OK button dismisses, so it reaches this listener, as does any other dismissal.
        ofmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.error(TAG, "Closing OutOfMemoryError dialog end closing the app.");
                // Thrown on the UI thread, this error ends the process unless something catches
                // it.
                throw new OutOfMemoryError("Closing OutOfMemoryError dialog end closing the app.");
            }
        });

        ofmDialog.show();
    }

    /**
     * Requires the entry to have a result, or throws IllegalStateException. Stats are saved before
     * any navigation, and every branch finishes this activity.
     */
    public void sendResult() {
        if (!getHistoryEntry().hasResult()) {
            throw new IllegalStateException("Can't send result, because the associated history entry does not provide a result (yet).");
        }
        saveStats(getHistoryEntry().getResult());

        // Set from the intent in onCreate; it is true only when the activity was started through
        // startForEntry.
        if (shouldReturnResult) {
            Intent result = new Intent();
            result.putExtra("inference_result", getHistoryEntry().getTimestamp());
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            // If nothing was found, we call back the MainActivity.
            if (getHistoryEntry().getResult().isNothing()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("com.quarinex.catscanner.EXTRA_EMPTY_RESULT_FOR_HISTORY_ENTRY_TIMESTAMP", getHistoryEntry().getTimestamp());
                startActivity(intent);
                finish();
                // Fade out.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            // If there is a result, we call back ResultActivity.
            else {
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", getHistoryEntry().getTimestamp());
                startActivity(intent);
                finish();
                // Fade out.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Shows the analyzed media in the animation and synchronizes the expected photo count with the
     * number of images of the given entry.
     *
     * @param updateExpectedPhotoCount <tt>true</tt> if the expected media count should be updated with every call, i.e. every new photo result; <tt>false</tt> if the expected photo has to be only set once.
     */
    public void showAnalyzedMedia(boolean updateExpectedPhotoCount) {
        // Under low memory no images are decoded for the animation.
        if (MemoryMonitor.getInstance().isLowMemory()) return;
        try {
            HistoryEntry entry = getHistoryEntry();
            if (updateExpectedPhotoCount) {
                // With true, the count follows the entry's classifiable images on every call, e.g.
                // as each photo result arrives.
                animationView.setExpectedPhotoCount(entry.getNClassifiableImages());
                expectedCountSet = true;
            } else if (!expectedCountSet) {
                updateExpectedPhotoCount(entry);
            }
            loadNewAnalyzedPhotos(entry);
        } catch (Exception ex) {
            // Failures are only logged, so the scan continues without the animation update.
            Logger.warn(TAG, "Could not show the analyzed media in the animation: " + ex);
        }
    }

    public void showHint() {
        // Replaces the animation with the lightbulb hint only while the entry has no result yet.
        HistoryEntry entry = getHistoryEntry();

        if (entry.getResult() == null) {
            animationView.setVisibility(View.GONE);
            hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightbulb, 0, 0, 0);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the animation duration on the first call and 0 afterwards. Haptic feedback fires
     * only when that duration is positive.
     */
    public long vibrateOnce() {
        if (hapticTriggered) {
            return 0L;
        }
        hapticTriggered = true;
        long duration = animationView.getAnimationDuration();
        if (duration > 0L) {
            int constant;
            // CONFIRM exists only from API 30 (R), so older devices use CONTEXT_CLICK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                constant = HapticFeedbackConstants.CONFIRM;
            } else {
                constant = HapticFeedbackConstants.CONTEXT_CLICK;
            }
            animationView.performHapticFeedback(constant);
        }
        return duration;
    }

    @Override
    public Integer getThemeRes() {
        return R.style.AppThemeTransparent;
    }

    @Override
    public SpannableString getTitleSpannable() {
        String catappName = getString(R.string.scanning2);
        SpannableString s = new SpannableString(catappName);
        // Bold covers the whole title, from 0 to its length.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, catappName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Show the alert dialog when the action is being cancelled.
     */
    @Override
    public void onBackPressed() {
        // Back never finishes directly; the dialog's "yes" cancels the fragment instead.
        backDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hintText = findViewById(R.id.hintText);
        animationView = findViewById(R.id.animationView);
        progressHintView = findViewById(R.id.progressHintView);
        // Each completed animation cycle moves the progress hint to its next text.
        animationView.setOnCycleCompleted(() -> progressHintView.advanceHint());

        FragmentManager fragmentManager = getSupportFragmentManager();
        inferenceFragment = (InferenceFragment) fragmentManager
                .findFragmentByTag("com.quarinex.catscanner.TAG_FRAGMENT_INFERENCE");

        // Read on every create, since a retained fragment skips the branch below.
        this.shouldReturnResult = getIntent().getBooleanExtra("inference_should_have_a_result", false);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (inferenceFragment == null) {
            Logger.debug(TAG, "Creating new fragment");
            inferenceFragment = new InferenceFragment();

            Intent intent = getIntent();
            // Missing extras default to false and 0.
            final boolean isRerun = intent.getBooleanExtra("com.quarinex.catscanner.EXTRA_RERUN", false);
            final long rerunOriginalTimestamp = intent.getLongExtra("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", 0L);
            final long historyEntryTimestamp = intent.getLongExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", 0L);

            // add the arguments for the InferenceFragment
            Bundle args = new Bundle();
            args.putBoolean("com.quarinex.catscanner.EXTRA_RERUN", isRerun);
            args.putLong("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", rerunOriginalTimestamp);
            args.putLong("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", historyEntryTimestamp);
            inferenceFragment.setArguments(args);

            // Added without a view container under the tag that getHistoryEntry and onCreate look
            // up.
            fragmentManager.beginTransaction()
                    .add(inferenceFragment, "com.quarinex.catscanner.TAG_FRAGMENT_INFERENCE").commit();
        }

        createBackDialog();
    }


    @Override
    protected void onDestroy() {
        Logger.info(TAG, "InferenceActivity ondestroy");
        // Cancelling avoids leaving the dialog's window attached to a destroyed activity.
        backDialog.cancel();
        backDialog = null;
        // Clearing the field makes getHistoryEntry fall back to the fragment manager lookup.
        inferenceFragment = null;
        // shutdown lets a running load finish; its UI callback then returns early because
        // isDestroyed() is true.
        executor.shutdown();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        Logger.info(TAG, getClass().getName() + " onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, getClass().getName() + " onResume");
        super.onResume();
        // Each return to the foreground refreshes the animation; the expected count is only
        // guessed if it is not yet set.
        showAnalyzedMedia(false);
        getBottomNavigationController().refresh();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_layout;
    }
}
