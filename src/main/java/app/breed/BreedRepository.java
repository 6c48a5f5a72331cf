package app.breed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.utils.LocaleUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The breeds, their names, aliases and images, read from the breed database that ships as the
 * asset databases/breeds.db (src/main/assets-src/breeds.sql describes it). Breeds are kept once
 * per key, so the lookups each breed caches are made once per process.
 */
public abstract class BreedRepository {

    private static final String DATABASE_NAME = "breeds.db";
    private static final int DATABASE_VERSION = 1;

    private static final String BREED_QUERY = "SELECT b.*, n.name AS " + DatabaseColumns.NameColumns.LOCALIZED_NAME
            + " FROM breeds b LEFT JOIN breed_names n ON n.breed_key = b.key AND n.language = ? ";

    /** Which images of a breed getImages returns. */
    public enum ImageFilter { ONLY_MAIN, EXCEPT_MAIN }

    private static BreedRepository instance;

    private final SQLiteDatabase database;
    private final Map<String, ExtendedBreed> breedsByKey = new ConcurrentHashMap<>();
    private final Map<String, List<BreedAlias>> aliasesByKey = new ConcurrentHashMap<>();
    private ExtendedBreed unknownBreed;

    protected BreedRepository(Context context) {
        SQLiteAssetHelper helper = new SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        // A newer asset replaces the copy an older app version made.
        helper.setForcedUpgrade();
        database = helper.getReadableDatabase();
    }

    protected abstract ExtendedBreed parseBreed(Cursor cursor);

    protected abstract String getFifeCodeColumn();

    protected abstract ExtendedBreed createUnknownBreed();

    /** Opens the breed database on the first call; later calls return the same repository. */
    public static synchronized BreedRepository open() {
        if (instance == null) {
            instance = new SqliteBreedRepository(MainApp.getAppContext());
        }
        return instance;
    }

    public static synchronized boolean isOpen() {
        return instance != null;
    }

    public static BreedRepository getInstance() {
        return open();
    }

    /** The breed with this key, or the unknown breed when the database has none. */
    @NonNull
    public ExtendedBreed getBreedByKey(String key) {
        return getBreedByKey(key, true);
    }

    /**
     * The breed with this key. When the database has none, the unknown breed if
     * orUnknownBreed is set, else null.
     */
    public ExtendedBreed getBreedByKey(String key, boolean orUnknownBreed) {
        ExtendedBreed breed = breedsByKey.get(key);
        if (breed == null) {
            List<ExtendedBreed> found = queryBreeds("WHERE b.key = ?", key);
            breed = found.isEmpty() ? null : found.get(0);
        }
        if (breed == null && orUnknownBreed) {
            return getUnknownBreed();
        }
        return breed;
    }

    /** The breeds descending from the breed with this key, or bred from it, by display name. */
    public List<ExtendedBreed> getBreedsByKey(String parentKey) {
        return queryBreeds("WHERE b.parent_breed_key = ? OR b.key IN "
                + "(SELECT breed_key FROM breed_parents WHERE parent_key = ?)", parentKey, parentKey);
    }

    /** The two breeds a crossbreed was bred from; empty for other breeds. */
    public List<ExtendedBreed> getParentBreeds(ExtendedBreed breed) {
        return queryBreeds("WHERE b.key IN (SELECT parent_key FROM breed_parents WHERE breed_key = ?)",
                breed.getKey());
    }

    /** Every real breed (the closed-world classes), by display name. */
    public ArrayList<ExtendedBreed> getAllBreeds() {
        return queryBreeds("WHERE b.is_open_world_class = 0");
    }

    /** The real breeds the classifier recognises, by display name. */
    public ArrayList<ExtendedBreed> getSupportedClosedWorldBreeds() {
        ArrayList<ExtendedBreed> supported = new ArrayList<>();
        for (ExtendedBreed breed : getAllBreeds()) {
            if (breed.isSupported()) {
                supported.add(breed);
            }
        }
        return supported;
    }

    public void preloadClosedWorldBreeds() {
        getAllBreeds();
    }

    /** Reads the aliases of all breeds at once, so the breed search needs no more queries. */
    public void preloadAliases() {
        Map<String, List<BreedAlias>> aliases = new HashMap<>();
        try (Cursor cursor = database.rawQuery("SELECT * FROM breed_aliases ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                ExtendedBreed breed = getBreedByKey(string(cursor, "breed_key"), false);
                if (breed != null) {
                    if (!aliases.containsKey(breed.getKey())) {
                        aliases.put(breed.getKey(), new ArrayList<BreedAlias>());
                    }
                    aliases.get(breed.getKey()).add(parseAlias(cursor, breed));
                }
            }
        }
        aliasesByKey.putAll(aliases);
    }

    /** All aliases of the breed, in every language, by name. */
    public List<BreedAlias> getAliases(ExtendedBreed breed) {
        List<BreedAlias> aliases = aliasesByKey.get(breed.getKey());
        if (aliases == null) {
            aliases = new ArrayList<>();
            try (Cursor cursor = database.rawQuery("SELECT * FROM breed_aliases WHERE breed_key = ? ORDER BY name",
                    new String[]{breed.getKey()})) {
                while (cursor.moveToNext()) {
                    aliases.add(parseAlias(cursor, breed));
                }
            }
            aliasesByKey.put(breed.getKey(), aliases);
        }
        return aliases;
    }

    /**
     * The alias preferred in this language. A breed without one (the unknown breed) gets its
     * English name as the alias.
     */
    @NonNull
    public BreedAlias getPreferredAlias(ExtendedBreed breed, String languageCode) {
        try (Cursor cursor = database.rawQuery("SELECT * FROM breed_aliases WHERE breed_key = ? AND language = ?"
                + " AND preferred = 1", new String[]{breed.getKey(), languageCode})) {
            if (cursor.moveToFirst()) {
                return parseAlias(cursor, breed);
            }
        }
        return new BreedAlias(-1, breed.getNameEn(), breed, "en", true);
    }

    /** The breed's name in this language, or null when the database has none. */
    @Nullable
    public String getLocalizedName(ExtendedBreed breed, String languageCode) {
        return getNameColumn(breed, languageCode, "name");
    }

    /** The title of the breed's wiki page in this language, or null when there is none. */
    @Nullable
    public String getWikiPageTitle(ExtendedBreed breed, String languageCode) {
        return getNameColumn(breed, languageCode, "wiki_page_title");
    }

    @Nullable
    public String getShortDescription(ExtendedBreed breed, String languageCode) {
        return getNameColumn(breed, languageCode, "short_description");
    }

    /** The breed's images of the filter, by position. */
    public ArrayList<GalleryImage> getImages(ExtendedBreed breed, ImageFilter filter) {
        String role = filter == ImageFilter.ONLY_MAIN ? "role = ?" : "role != ?";
        ArrayList<GalleryImage> images = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT * FROM breed_images WHERE breed_key = ? AND " + role
                        + " ORDER BY position",
                new String[]{breed.getKey(), String.valueOf(GalleryImageRole.MAIN_IMAGE.getCode())})) {
            while (cursor.moveToNext()) {
                images.add(parseImage(cursor));
            }
        }
        return images;
    }

    /** The breed's gallery: every image but the main one, which callers show on its own. */
    public ArrayList<GalleryImage> getAllImages(ExtendedBreed breed) {
        return getImages(breed, ImageFilter.EXCEPT_MAIN);
    }

    private synchronized ExtendedBreed getUnknownBreed() {
        if (unknownBreed == null) {
            unknownBreed = createUnknownBreed();
        }
        return unknownBreed;
    }

    /** The breeds the condition selects, by display name; each key stays one breed object. */
    private ArrayList<ExtendedBreed> queryBreeds(String condition, String... args) {
        String[] queryArgs = new String[args.length + 1];
        queryArgs[0] = LocaleUtils.getLanguageCode();
        System.arraycopy(args, 0, queryArgs, 1, args.length);
        ArrayList<ExtendedBreed> breeds = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(BREED_QUERY + condition, queryArgs)) {
            while (cursor.moveToNext()) {
                ExtendedBreed breed = parseBreed(cursor);
                ExtendedBreed known = breedsByKey.putIfAbsent(breed.getKey(), breed);
                breeds.add(known != null ? known : breed);
            }
        }
        Collections.sort(breeds);
        return breeds;
    }

    @Nullable
    private String getNameColumn(ExtendedBreed breed, String languageCode, String column) {
        try (Cursor cursor = database.rawQuery("SELECT " + column + " FROM breed_names WHERE breed_key = ? AND language = ?",
                new String[]{breed.getKey(), languageCode})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private BreedAlias parseAlias(Cursor cursor, ExtendedBreed breed) {
        return new BreedAlias(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), string(cursor, "name"), breed,
                string(cursor, "language"), cursor.getInt(cursor.getColumnIndexOrThrow("preferred")) == 1);
    }

    private GalleryImage parseImage(Cursor cursor) {
        return new GalleryImage(string(cursor, "title"), cursor.getInt(cursor.getColumnIndexOrThrow("image_index")),
                string(cursor, "file_name"), string(cursor, "offline_file_name"), string(cursor, "breed_key"),
                floatOrNull(cursor, "min_scale"), floatOrNull(cursor, "max_scale"),
                cursor.getFloat(cursor.getColumnIndexOrThrow("rating")), string(cursor, "url"),
                GalleryImageSource.find(cursor.getInt(cursor.getColumnIndexOrThrow("source"))),
                string(cursor, "attribution"), string(cursor, "credit_line"), string(cursor, "license"),
                string(cursor, "photographer"), string(cursor, "timestamp_downloaded"), string(cursor, "page_url"),
                intOrNull(cursor, "width_px"), intOrNull(cursor, "height_px"), intOrNull(cursor, "size_cm"),
                string(cursor, "caption"), intOrNull(cursor, "rank"), string(cursor, "description"),
                string(cursor, "alt_text"), GalleryImageRole.find(cursor.getInt(cursor.getColumnIndexOrThrow("role"))),
                cursor.getInt(cursor.getColumnIndexOrThrow("position")));
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static Float floatOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getFloat(index);
    }

    private static Integer intOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
