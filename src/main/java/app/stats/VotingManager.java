/*
 * Records at most one vote entry per breed in a dedicated SharedPreferences file, keyed by breed
 * key, with the number of votes as the value. voteForBreed requires the breed to be unsupported,
 * not extinct, not yet voted on and selectable. It then stores 5 votes for premium users or 1
 * otherwise, calls AppConstants.syncVotes and, in release builds, sends one analytics event per
 * vote.
 */
package app.stats;

import android.content.SharedPreferences;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.activities.BaseActivity;
import com.quarinex.scanner.shopping.BillingHelperProvider;
import com.quarinex.scanner.utils.Preconditions;

import app.breed.ExtendedBreed;
import config.AppConstants;

/**
 * Manages and persists breed votes.
 */
public class VotingManager {
    private SharedPreferences votesPreferences;
    private static VotingManager instance;

    private VotingManager() {
        votesPreferences = MainApp.getAppContext().getSharedPreferences(
                "com.quarinex.catscanner.Voting.SHARED_PREFERENCES_FILE_NAME", 0);
    }

    public static VotingManager getInstance() {
        if (instance == null) {
            instance = new VotingManager();
        }
        return instance;
    }

    public boolean isVotingAvailable(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed, "Can not check vote availability for a null breed");
        // Availability depends only on whether the key exists, whatever count is stored under it.
        return !votesPreferences.contains(breed.getKey());
    }

    /**
     * Casts a vote for the given breed. Premium users cast several votes at once.
     * @param breed a breed which is not yet supported.
     */
    public void voteForBreed(ExtendedBreed breed, BaseActivity callingActivity) {
        Preconditions.checkNotNull(breed, "Can not vote for a null breed");
        Preconditions.checkNotNull(callingActivity, "Can not vote using a null context");

        // The checks run in this order, and the first failure throws IllegalArgumentException
        // before anything is written.
        if (breed.isSupported()) {
            throw new IllegalArgumentException("Can not vote for a breed which is already supported.");
        }
        if (breed.isExtinct()) {
            throw new IllegalArgumentException("Can not vote for an extinct breed.");
        }
        if (!VotingManager.getInstance().isVotingAvailable(breed)) {
            throw new IllegalArgumentException("Can not vote multiple times for the same breed.");
        }

        if (!breed.isSelectable()) {
            throw new IllegalArgumentException("The given breed (" + breed.getKey() + ") is not eligible for voting for some unknown reason.");
        }

        // premium users receive more votes
        boolean premiumUser = BillingHelperProvider.getInstance().isPremium();

        // calculated number of votes to apply
        final int numVotes = premiumUser ? 5 : 1;

        SharedPreferences.Editor prefEditor = votesPreferences.edit();
        // The stored value is the vote count, for example 5 for a premium user, not a flag.
        prefEditor.putInt(breed.getKey(), numVotes);
        prefEditor.commit();
        // By this point commit has already stored the vote synchronously.
        AppConstants.syncVotes();
        if (!AppConstants.isDebugBuild()) {
            // only log the votes in release builds
            for (int i = 0; i < numVotes; i++) {
                callingActivity.getAnalyzer().logBreedVote(breed);
            }
        }
    }
}
