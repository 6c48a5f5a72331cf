/*
 * Breed keeps a breed's fixed attributes from its constructor and loads related data, such as
 * images, aliases, parent, children, siblings, names and wiki title, from the BreedRepository
 * singleton on demand. Most lookups happen on the first getter call, are stored in instance fields
 * and are never refreshed, so a breed reflects the repository as it was at that first call. Other
 * lookups (other images, aliases, parents, short description) query the repository on every call.
 * Most repository calls pass this cast to ExtendedBreed, so only ExtendedBreed instances can be
 * used. Special entries are recognised by comparing the key with fixed strings.
 */
package app.breed;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarinex.scanner.activities.BreedPopupActivity;
import com.quarinex.scanner.ai.siwalu.OfflineClassifier;
import com.quarinex.scanner.utils.DeepLinkHelper;
import com.quarinex.scanner.utils.LocaleUtils;

import config.AppConstants;
import config.AppInfo;
import app.stats.VotingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Breed implements Serializable, Comparable {

    /**
     * The tag is always the simple name of ExtendedBreed, whatever the runtime subclass.
     */
    protected static final String TAG = ExtendedBreed.class.getSimpleName();

    private final String nameEn;
    private final boolean openWorldClass;
    private final boolean usuallyHasTail;
    private final boolean commonPatternOnly;
    private final Float minHeightCm;
    private final Float maxHeightCm;
    private final Float minWeightKg;
    private final Float maxWeightKg;
    private final Float minLengthCm;
    private final Float maxLengthCm;
    private final String wikiLanguage;
    private final String displayName;
    private int rowId;
    private ArrayList<GalleryImage> images;
    private GalleryImage mainImage;
    /**
     * The Boolean has three states: null means not looked up yet, and true or false records the
     * lookup's outcome, so a breed without a main image queries the repository only once.
     */
    private Boolean mainImageChecked;
    private String localizedName;
    private boolean localizedNameLoaded;
    private String wikiPageTitle;
    private int priority;
    private GalleryImage headerImage;
    private Boolean headerImageChecked;
    private String key;
    private String parentKey;
    private boolean extinct;
    /**
     * parentBreedLoaded is kept apart from parentBreed so that a null result is cached and not
     * looked up again.
     */
    private ExtendedBreed parentBreed = null;
    private boolean parentBreedLoaded = false;
    private List<ExtendedBreed> breedsByKey = null;
    private List siblingBreeds = null;

    public Breed(int rowId,
                 @NonNull String nameEn,
                 @NonNull String key,
                 @Nullable String parentBreedKey,
                 boolean extinct,
                 @Nullable String wikiLanguage,
                 boolean openWorldClass,
                 @Nullable String displayName,
                 boolean usuallyHasTail,
                 boolean isCommonPatternOnly,
                 @Nullable Float minHeightCm,
                 @Nullable Float maxHeightCm,
                 @Nullable Float minWeightKg,
                 @Nullable Float maxWeightKg,
                 @Nullable Float minLengthCm,
                 @Nullable Float maxLengthCm) {
        this.rowId = rowId;
        this.nameEn = nameEn;
        this.key = key;
        this.parentKey = parentBreedKey;
        this.extinct = extinct;
        this.wikiLanguage = wikiLanguage;
        this.openWorldClass = openWorldClass;
        this.usuallyHasTail = usuallyHasTail;
        this.commonPatternOnly = isCommonPatternOnly;
        this.minHeightCm = minHeightCm;
        this.maxHeightCm = maxHeightCm;
        this.minWeightKg = minWeightKg;
        this.maxWeightKg = maxWeightKg;
        this.minLengthCm = minLengthCm;
        this.maxLengthCm = maxLengthCm;
        // A non-null display name is used as given; for null the preferred alias in the device
        // language is looked up. This runs inside the superclass constructor, before ExtendedBreed
        // has assigned its own fields, and the cast makes any other subclass fail with
        // ClassCastException.
        if (displayName != null) {
            this.displayName = displayName;
        } else {
            BreedAlias alias = BreedRepository.getInstance().getPreferredAlias((ExtendedBreed) this, LocaleUtils.getLanguageCode());
            this.displayName = alias.getAliasName();
        }

        images = null;
        mainImage = null;
        mainImageChecked = null;
        localizedName = null;
        localizedNameLoaded = false;
        wikiPageTitle = null;
        priority = 1;
    }

    public boolean isCommonPatternOnly() {
        return commonPatternOnly;
    }

    public boolean isSelectable() {
        // True only if the offline classifier does not support the breed, it is not extinct, its
        // key is not "unknown" and VotingManager allows voting on it; for example, a living breed
        // the model already supports is never selectable.
        return isUnsupportedByModel() && !isExtinct() && isKnown()
                && VotingManager.getInstance().isVotingAvailable((ExtendedBreed) this);
    }

    public boolean isExtinct() {
        return extinct;
    }
    public boolean isHotDog() {
        return getKey().equals("hot_dog");
    }

    public boolean isKnown() {
        return !getKey().equals("unknown");
    }

    public boolean isCat() {
        return getKey().equals("cat");
    }

    public boolean isDog() {
        return getKey().equals("dog");
    }

    public boolean isHorse() {
        return getKey().equals("horse");
    }

    public boolean isDefaultBreed() {
        return AppInfo.getInstance().getDefaultBreedKey().equals(getKey());
    }

    public boolean isUnsupportedByModel() {
        return !isSupported();
    }

    public boolean isSupported() {
        return OfflineClassifier.isSupportedBreed(this);
    }

    public void openBreedPopup(Activity activity) {
        Intent popupIntent = new Intent(activity, BreedPopupActivity.class);
        // Only the key is put into the intent, not the breed object.
        popupIntent.putExtra("com.quarinex.catscanner.EXTRA_BREED_KEY", this.getKey());
        activity.startActivity(popupIntent);
    }

    public int compareByDisplayName(ExtendedBreed other) {
        // String.compareTo is case-sensitive and compares code points, so "Bengal" sorts before
        // "abyssinian" because uppercase letters have lower values.
        return getDisplayName().compareTo(other.getDisplayName());
    }

    public ArrayList<GalleryImage> getImages() {
        if (images == null) {
            // Loaded once; later calls return the same list object.
            images = BreedRepository.getInstance().getAllImages((ExtendedBreed) this);
        }
        return images;
    }

    @Override
    public int compareTo(Object o) {
        // Any object that is not an ExtendedBreed makes the cast throw ClassCastException.
        return compareByDisplayName((ExtendedBreed) o);
    }

    public List<ExtendedBreed> getBreedsByKey() {
        if (breedsByKey == null) {
            breedsByKey = BreedRepository.getInstance().getBreedsByKey(getKey());
        }
        return breedsByKey;
    }

    public String getNameEn() {
        return nameEn;
    }

    public GalleryImage getHeaderImage() {
        if (headerImageChecked == null) {

            // Header images are searched only among the non-main images, and the first one with
            // the HEADER_IMAGE role wins.
            ArrayList<GalleryImage> arrayList = BreedRepository.getInstance().getImages((ExtendedBreed) this, BreedRepository.ImageFilter.EXCEPT_MAIN);


            if (arrayList != null) {
                for (GalleryImage cur : arrayList) {
                    if (cur.getRole() == GalleryImageRole.HEADER_IMAGE) {
                        headerImage = cur;
                        break;
                    }
                }
            }
            // After the first call the flag is never null, so the search is not repeated even when
            // no header image was found.
            headerImageChecked = headerImage != null;

        }
        return headerImage;
    }

    public int getRowId() {
        return rowId;
    }

    public String getKey() {
        return key;
    }

    public boolean isClosedWorldClass() {
        return !isOpenWorldClass();
    }

    public boolean isCommonOpenWorldClassForRealBreeds() {
        String defaultBreedKey = AppInfo.getInstance().getDefaultBreedKey();
        return getKey().equals(defaultBreedKey);
    }

    public boolean isHuman() {
        return getKey().equals("human_being");
    }

    public boolean isNothing() {
        return getKey().equals("nothing");
    }

    public boolean isOpenWorldClass() {
        return openWorldClass;
    }

    public GalleryImage getMainImage() {
        if (mainImageChecked == null) {

            ArrayList arrayList = BreedRepository.getInstance().getImages((ExtendedBreed) this, BreedRepository.ImageFilter.ONLY_MAIN);

            if (arrayList != null && !arrayList.isEmpty()) {
                // Only the first image of the ONLY_MAIN result is used; any further ones are
                // ignored.
                mainImage = (GalleryImage) arrayList.get(0);
            }
            mainImageChecked = mainImage != null;

        }
        return mainImage;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList getOtherImages() {
        return BreedRepository.getInstance().getImages((ExtendedBreed) this, BreedRepository.ImageFilter.EXCEPT_MAIN);
    }

    public ExtendedBreed getParentBreed() {
        if (hasParentKey() && !parentBreedLoaded) {
            // The lookup runs at most once; the flag is set even when there is no parent key, so
            // such breeds never reach the repository.
            parentBreed = BreedRepository.getInstance().getBreedByKey(getParentKey(), false);
        }
        parentBreedLoaded = true;
        return parentBreed;
    }

    @Nullable
    public String getParentKey() {
        return parentKey;
    }

    @Nullable
    public String getSubtitle() { return null; }

    public List getSiblingBreeds() {
        if (siblingBreeds == null) {
            if (hasParentKey()) {
                // Sibling lookup asks the repository for the list belonging to the parent key and
                // removes this breed by key; for example, with parent "p" returning breeds a, b
                // and this one, the result is a and b.
                List allBreedsWithParent = BreedRepository.getInstance().getBreedsByKey(getParentKey());
                ArrayList siblingBreedsResult = new ArrayList();
                for (Iterator it = allBreedsWithParent.iterator(); it.hasNext(); ) {
                    Breed siblingBreed = (ExtendedBreed) it.next();
                    if (!siblingBreed.getKey().equals(getKey())) {
                        siblingBreedsResult.add(siblingBreed);
                    }
                }
                siblingBreeds = siblingBreedsResult;
            } else {
                // Without a parent key the cached result is an empty list, never null.
                siblingBreeds = new ArrayList();
            }
        }
        return siblingBreeds;
    }

    public String getLocalizedName() {
        if (!localizedNameLoaded) {
            // The "unknown" entry takes its name from AppConstants instead of the repository.
            if (getKey().equals("unknown")) {
                localizedName = AppConstants.getInstance().getUnknownBreedName();
            } else {
                localizedName = BreedRepository.getInstance().getLocalizedName((ExtendedBreed) this, LocaleUtils.getLanguageCode());
                if (localizedName == null) {
                    // Fallback: Get name from english
                    localizedName = BreedRepository.getInstance().getLocalizedName((ExtendedBreed) this, "en");
                }
            }
            // The flag is set even when both the device language and "en" lookups return null, so
            // null is cached and returned from then on.
            localizedNameLoaded = true;
        }
        return localizedName;
    }

    public String getWebUrl() {
        return DeepLinkHelper.breedUrl(this);
    }

    public boolean isUsuallyHasTail() {
        return usuallyHasTail;
    }

    public String getFavoriteWikiLanguage() {
        return wikiLanguage;
    }

    public String getFavoriteWikiPageTitle() {
        // Without a favourite language this returns null on every call. When the lookup fails it
        // throws, and because the field stays null the next call queries the repository again.
        if (wikiPageTitle == null && wikiLanguage != null) {
            wikiPageTitle = BreedRepository.getInstance().getWikiPageTitle((ExtendedBreed) this, wikiLanguage);
            if (wikiPageTitle != null) {
                return wikiPageTitle;
            } else {
                throw new IllegalStateException("Could not find the wiki page title for the configured favorite language " + wikiLanguage
                        + " of " + getKey() + ".");
            }
        }
        return wikiPageTitle;
    }

    public boolean hasBreedsByKey() {
        return !getBreedsByKey().isEmpty();
    }

    public boolean hasParentBreed() {
        return getParentBreed() != null;
    }

    public boolean hasParentKey() {
        // A null or empty parent key both count as having no parent.
        return getParentKey() != null && !getParentKey().equals("");
    }

    public boolean hasLinkedBreeds() {
        // True when the breed has a parent key or the repository lists breeds under its own key.
        return hasParentKey() || hasBreedsByKey();
    }

    public boolean hasSiblingBreeds() {
        return !getSiblingBreeds().isEmpty();
    }

    /** All aliases in every language, by name. */
    public List<BreedAlias> getAliases() {
        return BreedRepository.getInstance().getAliases((ExtendedBreed) this);
    }

    /** The breed this one descends from. */
    @Nullable
    public ExtendedBreed getFather() {
        return getParentBreed();
    }

    public boolean hasFather() {
        return getFather() != null;
    }

    /** The two breeds a crossbreed was bred from; empty for other breeds. */
    public List<ExtendedBreed> getParents() {
        return BreedRepository.getInstance().getParentBreeds((ExtendedBreed) this);
    }

    public boolean hasParents() {
        return !getParents().isEmpty();
    }

    /** The breeds descending from this one or bred from it. */
    public List<ExtendedBreed> getChildren() {
        return getBreedsByKey();
    }

    public boolean hasChildren() {
        return hasBreedsByKey();
    }

    /** A real breed that is no cross of two others. */
    public boolean isPurebred() {
        return isClosedWorldClass() && isKnown() && !hasParents();
    }

    public boolean hasStatusInfo() {
        // Status info exists for purebreds and for any breed that has a father, two parents or
        // children.
        return isPurebred() || hasFather() || hasParents() || hasChildren();
    }

    /** A breed without a wiki page is taken to be rare. */
    public boolean isRare() {
        return getFavoriteWikiLanguage() == null;
    }

    /** A short text about the breed in the device language, else in English, else null. */
    @Nullable
    public String getShortDescription() {
        String description = BreedRepository.getInstance().getShortDescription((ExtendedBreed) this, LocaleUtils.getLanguageCode());
        // At most two repository queries per call; nothing is cached.
        return description != null ? description : BreedRepository.getInstance().getShortDescription((ExtendedBreed) this, "en");
    }
}
