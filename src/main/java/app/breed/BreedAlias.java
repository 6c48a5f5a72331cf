/*
 * BreedAlias is one name of a breed in one language, validated on construction so that it always
 * has a breed, a language code and a non-empty name. Equality and hash code use only the
 * lowercased name, while ordering compares names case-sensitively.
 */
package app.breed;

import com.quarinex.scanner.utils.LocaleUtils;
import com.quarinex.scanner.utils.Preconditions;

import java.io.Serializable;

public class BreedAlias implements Serializable, Comparable {

    private String aliasName;
    private boolean preferred;
    private final ExtendedBreed breed;
    private final String languageCode;
    private final int rowId;


    public BreedAlias(int rowId, String aliasName, ExtendedBreed breed, String languageCode, boolean preferred) {
        // Construction fails through Preconditions when the breed is null or the language code is
        // empty, and setAliasName then applies the same checks to the name.
        Preconditions.checkNotNull(breed, "Alias breed must not be null!");
        Preconditions.checkNotEmpty(languageCode, "language iso code");

        this.rowId = rowId;
        setAliasName(aliasName);
        this.breed = breed;
        this.languageCode = languageCode;
        this.preferred = preferred;
    }

    public int compareByAliasName(BreedAlias other) {
        return this.getAliasName().compareTo(other.getAliasName());
    }

    public String getDisplayName() {
        String languageCode = LocaleUtils.getLanguageCode();

        String displayName = "";
        displayName += this.getAliasName();

        // Aliases in a language other than the device's get their code appended; with the device
        // in "de", an English alias "Maine Coon" shows as "Maine Coon (en)".
        if (!languageCode.equals(this.getLanguageCode())) {
            // mark aliases in another language with their language code
            displayName += " (" + getLanguageCode() + ")";
        }

        return displayName;
    }

    @Override
    public int compareTo(Object o) {
        return compareByAliasName((BreedAlias) o);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getAliasName() {
        return aliasName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof BreedAlias) {
            // Breed and language are ignored, so "Sphynx" in English equals "sphynx" in German and
            // a hash set keeps only one of them.
            return this.getAliasName().toLowerCase().equals(((BreedAlias)o).getAliasName().toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getAliasName().toLowerCase().hashCode();
    }

    /**
     * Because the hash code is derived from the name, renaming an alias that sits in a hash-based
     * collection changes its hash.
     */
    public void setAliasName(String aliasName) {
        Preconditions.checkNotNull(aliasName, "Alias name must not be null!");
        Preconditions.checkNotEmpty(aliasName, "alias name");

        this.aliasName = aliasName;
    }
}
