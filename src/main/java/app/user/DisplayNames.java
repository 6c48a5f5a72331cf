package app.user;

import androidx.annotation.NonNull;

import app.breed.BreedRepository;
import app.breed.ExtendedBreed;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds fallback display names from a resource tag and a breed name, and picks a short random
 * breed for new users.
 */
public abstract class DisplayNames {

    @NonNull
    public static String describe(@NonNull AuthUser user) {

        // The tag string is chosen by the user's anonymous flag; the result is tag, a space, then
        // the breed's display name.
        String anonymousTag = user.isAnonymous()
                ? MainApp.getAppContext().getString(R.string.not_logged_in_yet)
                : MainApp.getAppContext().getString(R.string.anonymous);
        String description = anonymousTag + " ";
        description += user.getGimmickBreed().getDisplayName();

        return description;
    }

    @NonNull
    public static ExtendedBreed pickRandomBreed() {
        // Pick the breed with the shortest name among four random ones.
        Random random = new Random();
        // Four draws with replacement, keeping the earlier breed on equal lengths; an empty list
        // makes nextInt throw IllegalArgumentException.
        ArrayList<ExtendedBreed> breeds = BreedRepository.getInstance().getAllBreeds();
        ExtendedBreed breed = breeds.get(random.nextInt(breeds.size())); // 1st random breed

        for (int i = 0; i < 3; i++) { // 3 additional random breeds
            ExtendedBreed secondBreed = breeds.get(random.nextInt(breeds.size()));
            if (secondBreed.getDisplayName().length() < breed.getDisplayName().length()) {
                breed = secondBreed;
            }
        }

        return breed;
    }
}
