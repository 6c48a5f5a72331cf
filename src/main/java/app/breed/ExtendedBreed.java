/*
 * ExtendedBreed adds optional registry details to Breed: a code that marks a breed as official and
 * several extra info strings. Each of them is stored as null when absent or empty, so the has
 * methods answer every presence check. getDescription picks one of three localized texts depending
 * on whether the breed is official or supported by the model.
 */
package app.breed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;

import java.io.Serializable;

public class ExtendedBreed extends Breed implements Serializable {

    private final String fifeCode;
    private final String wcfInfo;
    private final String gccfInfo;
    private final String waccInfo;
    private final String ticaInfo;
    private final String cfaInfo;

    public ExtendedBreed(int rowId,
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
                         @Nullable Float maxLengthCm,
                         @Nullable String fifeCode,
                         @Nullable String wcfInfo,
                         @Nullable String gccfInfo,
                         @Nullable String waccInfo,
                         @Nullable String ticaInfo,
                         @Nullable String cfaInfo) {
        // The superclass constructor runs before the fields below are assigned, so any alias
        // lookup it performs sees them all still null.
        super(rowId, nameEn, key, parentBreedKey, extinct,
                wikiLanguage,
                openWorldClass,
                displayName, usuallyHasTail, isCommonPatternOnly, minHeightCm, maxHeightCm, minWeightKg, maxWeightKg, minLengthCm, maxLengthCm);
        // Empty strings become null and other values are kept; a fife code of "" therefore makes
        // the breed unofficial, as does a null one.
        this.fifeCode = fifeCode == null || (!fifeCode.isEmpty()) ? fifeCode : null ;
        this.wcfInfo = wcfInfo == null || !wcfInfo.isEmpty() ?  wcfInfo : null;
        this.gccfInfo = gccfInfo == null || !gccfInfo.isEmpty() ? gccfInfo : null;
        this.waccInfo = waccInfo == null || !waccInfo.isEmpty() ? waccInfo : null;
        this.ticaInfo = ticaInfo == null || !ticaInfo.isEmpty() ? ticaInfo : null;
        this.cfaInfo = cfaInfo == null || !cfaInfo.isEmpty() ? cfaInfo : null;
    }

    public String getDescription() {
        // Being official takes precedence, so an official breed gets the registry text even when
        // the model does not support it.
        if (isOfficial()) { // official breed
            String text = MainApp.getAppContext().getString(R.string.fife_breed_infotext, requireFifeCode());
            String subtitle = getSubtitle();
            if (subtitle != null) {
                // The subtitle goes on its own line; Breed.getSubtitle returns null, so nothing is
                // appended unless a subclass overrides it.
                text += "\n" + subtitle;
            }
            return text;
        } else if (isUnsupportedByModel()) {
            return MainApp.getAppContext().getString(R.string.unsupported_breed_infotext);
        } else { // Unofficial breed (a custom one), we create a text
            return MainApp.getAppContext().getString(R.string.unofficial_breed_infotext);
        }
    }

    @Nullable
    public String getCfaInfo() {
        return cfaInfo;
    }

    @Nullable
    public String getFifeCode() {
        return fifeCode;
    }

    @Nullable
    public String getGccfInfo() {
        return gccfInfo;
    }

    @NonNull
    public String requireFifeCode() {
        // Official means the fife code is non-null, so the returned value is never null; for
        // unofficial breeds this throws IllegalStateException.
        if (isOfficial()) {
            return getFifeCode();
        }
        throw new IllegalStateException("You should not request the official id of an unofficial breed.");
    }

    @Nullable
    public String getTicaInfo() {
        return ticaInfo;
    }

    @Nullable
    public String getWaccInfo() {
        return waccInfo;
    }

    @Nullable
    public String getWcfInfo() {
        return wcfInfo;
    }

    public boolean hasCfaInfo() {
        return getCfaInfo() != null;
    }

    public boolean hasFifeCode() {
        return fifeCode != null;
    }

    public boolean hasGccfInfo() {
        return getGccfInfo() != null;
    }

    public boolean isOfficial() {
        return hasFifeCode();
    }

    /**
     * The fife code is not part of this check; only the five registry info strings count.
     */
    public boolean hasAnyExtraInfo() {
        return hasWcfInfo() || hasGccfInfo() || hasWaccInfo() || hasTicaInfo() || hasCfaInfo();
    }

    public boolean hasTicaInfo() {
        return getTicaInfo() != null;
    }

    public boolean hasWaccInfo() {
        return getWaccInfo() != null;
    }

    public boolean hasWcfInfo() {
        return getWcfInfo() != null;
    }
}
