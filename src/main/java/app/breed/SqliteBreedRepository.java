/*
 * SqliteBreedRepository turns a database cursor row into an ExtendedBreed by reading each column
 * by name, and it supplies the fife code column name and a built-in placeholder breed for unknown
 * results. A row missing any expected column makes getColumnIndexOrThrow throw
 * IllegalArgumentException.
 */
package app.breed;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;

public class SqliteBreedRepository extends BreedRepository {

    protected SqliteBreedRepository(Context context) {
        super(context);
    }

    @Override
    protected ExtendedBreed parseBreed(Cursor cursor) {

        int rowId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        String fifeCode = cursor.getString(cursor.getColumnIndexOrThrow("fife_code"));
        String parentKey = cursor.getString(cursor.getColumnIndexOrThrow("parent_breed_key"));
        // Flags are true only when the stored integer is exactly 1; any other value gives false.
        boolean extinct = cursor.getInt(cursor.getColumnIndexOrThrow("is_extinct")) == 1;
        String wikiLanguage = cursor.getString(cursor.getColumnIndexOrThrow("wiki_page_favorite_language"));
        boolean openWorldClass = cursor.getInt(cursor.getColumnIndexOrThrow("is_open_world_class")) == 1;
        boolean usuallyHasTail = cursor.getInt(cursor.getColumnIndexOrThrow("usually_has_a_tail")) == 1;
        boolean commonPatternOnly =
                cursor.getInt(cursor.getColumnIndexOrThrow("is_common_pattern_only")) == 1;
        String wcfInfo = cursor.getString(cursor.getColumnIndexOrThrow("wcf_info"));
        String gccfInfo = cursor.getString(cursor.getColumnIndexOrThrow("gccf_info"));
        String waccInfo = cursor.getString(cursor.getColumnIndexOrThrow("wacc_info"));
        String ticaInfo = cursor.getString(cursor.getColumnIndexOrThrow("tica_info"));
        String cfaInfo = cursor.getString(cursor.getColumnIndexOrThrow("cfa_info"));

        // Each measurement is checked with isNull first, so missing values stay null instead of
        // becoming a number; the column index is looked up twice per field.
        Float minHeight = cursor.isNull(cursor.getColumnIndexOrThrow("min_height_in_cm")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("min_height_in_cm"));
        Float maxHeight = cursor.isNull(cursor.getColumnIndexOrThrow("max_height_in_cm")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("max_height_in_cm"));
        Float minWeightInKg = cursor.isNull(cursor.getColumnIndexOrThrow("min_weight_in_kg")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("min_weight_in_kg"));
        Float maxWeightInKg = cursor.isNull(cursor.getColumnIndexOrThrow("max_weight_in_kg")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("max_weight_in_kg"));
        Float minLengthInCm = cursor.isNull(cursor.getColumnIndexOrThrow("min_length_in_cm")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("min_length_in_cm"));
        Float maxLengthInCm = cursor.isNull(cursor.getColumnIndexOrThrow("max_length_in_cm")) ? null :
                cursor.getFloat(cursor.getColumnIndexOrThrow("max_length_in_cm"));

        String nameEn = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseColumns.NameColumns.LOCALIZED_NAME));
        // The localized name falls back to the English name, so breeds parsed here always pass a
        // non-null display name and the Breed constructor never needs its alias lookup for them.
        if (displayName == null) {
            displayName = nameEn;
        }

        return new ExtendedBreed(rowId, nameEn, key, parentKey, extinct, wikiLanguage, openWorldClass, displayName, usuallyHasTail, commonPatternOnly, minHeight, maxHeight, minWeightInKg, maxWeightInKg, minLengthInCm, maxLengthInCm, fifeCode, wcfInfo, gccfInfo, waccInfo, ticaInfo, cfaInfo);
    }

    @Override
    protected String getFifeCodeColumn() {
        return "fife_code";
    }

    @Override
    protected ExtendedBreed createUnknownBreed() {
        // The placeholder has row id -1, key "unknown", a tail flag of true and nothing else set;
        // its null display name makes the Breed constructor look up a preferred alias.
        return new ExtendedBreed(-1, MainApp.getAppContext().getString(R.string.unknown_breed_name),
                "unknown", null, false, null, false, null,true, false, null, null, null, null, null, null, null, null, null, null, null, null);
    }
}
