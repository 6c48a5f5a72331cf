-- The breed database (assets/databases/breeds.db) that app.breed.BreedRepository opens through
-- SQLiteAssetHelper. make-assets.sh beside this file rebuilds it and the breed thumbnails.
-- Flags are 0/1. Keys are the classifier's labels (closed world: cat breeds; open world: cat, dog,
-- horse, human_being, nothing) plus three breeds the model does not know, which users can vote for.
PRAGMA user_version = 1;

CREATE TABLE breeds (
    _id INTEGER PRIMARY KEY,
    key TEXT NOT NULL UNIQUE,
    name_en TEXT NOT NULL,
    fife_code TEXT,
    parent_breed_key TEXT,                      -- the breed this one descends from
    is_extinct INTEGER NOT NULL DEFAULT 0,
    wiki_page_favorite_language TEXT,           -- null: no wiki page
    is_open_world_class INTEGER NOT NULL DEFAULT 0,
    usually_has_a_tail INTEGER NOT NULL DEFAULT 1,
    is_common_pattern_only INTEGER NOT NULL DEFAULT 0,
    wcf_info TEXT, gccf_info TEXT, wacc_info TEXT, tica_info TEXT, cfa_info TEXT,
    min_height_in_cm REAL, max_height_in_cm REAL,
    min_weight_in_kg REAL, max_weight_in_kg REAL,
    min_length_in_cm REAL, max_length_in_cm REAL
);

-- The two breeds a crossbreed was bred from.
CREATE TABLE breed_parents (breed_key TEXT NOT NULL, parent_key TEXT NOT NULL);

-- Per language: the breed's name, the title of its wiki page and a short description.
CREATE TABLE breed_names (
    _id INTEGER PRIMARY KEY,
    breed_key TEXT NOT NULL,
    language TEXT NOT NULL,
    name TEXT NOT NULL,
    wiki_page_title TEXT,
    short_description TEXT,
    UNIQUE (breed_key, language)
);

CREATE TABLE breed_aliases (
    _id INTEGER PRIMARY KEY,
    breed_key TEXT NOT NULL,
    name TEXT NOT NULL,
    language TEXT NOT NULL,
    preferred INTEGER NOT NULL DEFAULT 0
);

-- The fields of app.breed.GalleryImage. source: 1 WIKI, 2 FLICKR, 3 SIWALU; role: 0 NONE,
-- 1 MAIN_IMAGE, 2 HEADER_IMAGE. An empty url means the image is shown from its offline file
-- breed_thumbs/role_<role>/<variant folder>/<offline_file_name> only.
CREATE TABLE breed_images (
    _id INTEGER PRIMARY KEY,
    breed_key TEXT NOT NULL,
    title TEXT,
    image_index INTEGER NOT NULL,
    file_name TEXT NOT NULL,
    offline_file_name TEXT,
    min_scale REAL, max_scale REAL,
    rating REAL NOT NULL,
    url TEXT NOT NULL DEFAULT '',
    source INTEGER NOT NULL,
    attribution TEXT, credit_line TEXT, license TEXT, photographer TEXT,
    timestamp_downloaded TEXT NOT NULL,
    page_url TEXT,
    width_px INTEGER, height_px INTEGER, size_cm INTEGER,
    caption TEXT, rank INTEGER, description TEXT, alt_text TEXT,
    role INTEGER NOT NULL,
    position INTEGER NOT NULL
);

INSERT INTO breeds (_id, key, name_en, fife_code, parent_breed_key, wiki_page_favorite_language,
        is_open_world_class, is_common_pattern_only, tica_info, cfa_info, min_weight_in_kg, max_weight_in_kg) VALUES
    (1, 'abyssinian', 'Abyssinian', 'ABY', NULL, 'en', 0, 0, 'ABY', 'Abyssinian', 3, 5),
    (2, 'bengal', 'Bengal', 'BEN', NULL, 'en', 0, 0, 'BG', NULL, 4, 7),
    (3, 'british_shorthair', 'British Shorthair', 'BSH', NULL, 'en', 0, 0, 'BS', 'British Shorthair', 4, 8),
    (4, 'european_shorthair', 'European Shorthair', 'EUR', NULL, 'de', 0, 0, NULL, NULL, 3, 6),
    (5, 'maine_coon', 'Maine Coon', 'MCO', NULL, 'en', 0, 0, 'MC', 'Maine Coon Cat', 5, 9),
    (6, 'norwegian_forest_cat', 'Norwegian Forest Cat', 'NFO', NULL, 'en', 0, 0, 'NF', 'Norwegian Forest Cat', 4, 8),
    (7, 'persian', 'Persian', 'PER', NULL, 'en', 0, 0, 'PS', 'Persian', 3, 6),
    (8, 'ragdoll', 'Ragdoll', 'RAG', NULL, 'en', 0, 0, 'RD', 'Ragdoll', 4, 9),
    (9, 'russian_blue', 'Russian Blue', 'RUS', NULL, 'en', 0, 0, 'RB', 'Russian Blue', 3, 5),
    (10, 'scottish_fold', 'Scottish Fold', NULL, NULL, 'en', 0, 0, 'SF', 'Scottish Fold', 3, 6),
    (11, 'siamese', 'Siamese', 'SIA', NULL, 'en', 0, 0, 'SI', 'Siamese', 3, 5),
    (12, 'sphynx', 'Sphynx', 'SPH', NULL, 'en', 0, 0, 'SX', 'Sphynx', 3, 5),
    (13, 'himalayan', 'Himalayan', NULL, 'persian', 'en', 0, 1, NULL, 'Himalayan', 3, 6),
    (14, 'exotic_shorthair', 'Exotic Shorthair', 'EXO', NULL, 'en', 0, 0, 'EX', 'Exotic', 3, 6),
    (15, 'british_longhair', 'British Longhair', 'BLH', 'british_shorthair', NULL, 0, 0, 'BL', NULL, 4, 8),
    (16, 'cat', 'Cat', NULL, NULL, 'en', 1, 0, NULL, NULL, NULL, NULL),
    (17, 'dog', 'Dog', NULL, NULL, 'en', 1, 0, NULL, NULL, NULL, NULL),
    (18, 'horse', 'Horse', NULL, NULL, 'en', 1, 0, NULL, NULL, NULL, NULL),
    (19, 'human_being', 'Human', NULL, NULL, 'en', 1, 0, NULL, NULL, NULL, NULL),
    (20, 'nothing', 'Nothing', NULL, NULL, NULL, 1, 0, NULL, NULL, NULL, NULL);
UPDATE breeds SET usually_has_a_tail = 0 WHERE key IN ('human_being', 'nothing');
UPDATE breeds SET min_height_in_cm = 23, max_height_in_cm = 41, min_length_in_cm = 48, max_length_in_cm = 100
    WHERE key = 'maine_coon';

INSERT INTO breed_parents (breed_key, parent_key) VALUES
    ('exotic_shorthair', 'persian'), ('exotic_shorthair', 'british_shorthair');

INSERT INTO breed_names (breed_key, language, name, wiki_page_title, short_description) VALUES
    ('abyssinian', 'en', 'Abyssinian', 'Abyssinian cat', 'A slender, active shorthaired cat with a ticked coat.'),
    ('abyssinian', 'de', 'Abessinier', 'Abessinier (Katze)', 'Eine schlanke, lebhafte Kurzhaarkatze mit geticktem Fell.'),
    ('bengal', 'en', 'Bengal', 'Bengal cat', 'A spotted shorthair bred from the Asian leopard cat.'),
    ('bengal', 'de', 'Bengal', 'Bengalkatze', 'Eine getupfte Kurzhaarkatze, gezüchtet aus der Asiatischen Leopardkatze.'),
    ('british_shorthair', 'en', 'British Shorthair', 'British Shorthair', 'A sturdy cat with a dense, plush coat.'),
    ('british_shorthair', 'de', 'Britisch Kurzhaar', 'Britisch Kurzhaar', 'Eine kräftige Katze mit dichtem, plüschigem Fell.'),
    ('european_shorthair', 'en', 'European Shorthair', 'European Shorthair', 'A robust shorthair close to the domestic cat of Europe.'),
    ('european_shorthair', 'de', 'Europäisch Kurzhaar', 'Europäisch Kurzhaar', 'Eine robuste Kurzhaarkatze, nah an der Hauskatze Europas.'),
    ('maine_coon', 'en', 'Maine Coon', 'Maine Coon', 'A large longhaired cat from North America.'),
    ('maine_coon', 'de', 'Maine Coon', 'Maine Coon', 'Eine große Langhaarkatze aus Nordamerika.'),
    ('norwegian_forest_cat', 'en', 'Norwegian Forest Cat', 'Norwegian Forest cat', 'A large semi-longhair with a water-repellent coat.'),
    ('norwegian_forest_cat', 'de', 'Norwegische Waldkatze', 'Norwegische Waldkatze', 'Eine große Halblanghaarkatze mit wasserabweisendem Fell.'),
    ('persian', 'en', 'Persian', 'Persian cat', 'A longhaired cat with a round face and short muzzle.'),
    ('persian', 'de', 'Perser', 'Perserkatze', 'Eine Langhaarkatze mit rundem Gesicht und kurzer Nase.'),
    ('ragdoll', 'en', 'Ragdoll', 'Ragdoll', 'A large, calm colourpoint cat with blue eyes.'),
    ('ragdoll', 'de', 'Ragdoll', 'Ragdoll', 'Eine große, ruhige Point-Katze mit blauen Augen.'),
    ('russian_blue', 'en', 'Russian Blue', 'Russian Blue', 'A shorthair with a silver-blue coat and green eyes.'),
    ('russian_blue', 'de', 'Russisch Blau', 'Russisch Blau', 'Eine Kurzhaarkatze mit silberblauem Fell und grünen Augen.'),
    ('scottish_fold', 'en', 'Scottish Fold', 'Scottish Fold', 'A cat whose ears fold forward.'),
    ('scottish_fold', 'de', 'Scottish Fold', 'Scottish Fold', 'Eine Katze mit nach vorn gefalteten Ohren.'),
    ('siamese', 'en', 'Siamese', 'Siamese cat', 'A slim colourpoint cat from Thailand.'),
    ('siamese', 'de', 'Siamkatze', 'Siamkatze', 'Eine schlanke Point-Katze aus Thailand.'),
    ('sphynx', 'en', 'Sphynx', 'Sphynx cat', 'A cat known for its lack of coat.'),
    ('sphynx', 'de', 'Sphynx', 'Sphynx-Katze', 'Eine Katze, die für ihr fehlendes Fell bekannt ist.'),
    ('himalayan', 'en', 'Himalayan', 'Himalayan cat', 'The colourpoint pattern of the Persian.'),
    ('himalayan', 'de', 'Himalaya-Katze', 'Colourpoint-Perser', 'Die Point-Zeichnung der Perserkatze.'),
    ('exotic_shorthair', 'en', 'Exotic Shorthair', 'Exotic Shorthair', 'A shorthaired version of the Persian.'),
    ('exotic_shorthair', 'de', 'Exotic Shorthair', 'Exotic Shorthair', 'Eine kurzhaarige Form der Perserkatze.'),
    ('british_longhair', 'en', 'British Longhair', NULL, NULL),
    ('cat', 'en', 'Cat', 'Cat', NULL),
    ('cat', 'de', 'Katze', 'Hauskatze', NULL),
    ('dog', 'en', 'Dog', 'Dog', NULL),
    ('dog', 'de', 'Hund', 'Haushund', NULL),
    ('horse', 'en', 'Horse', 'Horse', NULL),
    ('horse', 'de', 'Pferd', 'Hauspferd', NULL),
    ('human_being', 'en', 'Human', 'Human', NULL),
    ('human_being', 'de', 'Mensch', 'Mensch', NULL),
    ('nothing', 'en', 'Nothing', NULL, NULL),
    ('nothing', 'de', 'Nichts', NULL, NULL);

INSERT INTO breed_aliases (breed_key, name, language, preferred) VALUES
    ('abyssinian', 'Abyssinian', 'en', 1), ('abyssinian', 'Aby', 'en', 0), ('abyssinian', 'Abessinier', 'de', 1),
    ('bengal', 'Bengal', 'en', 1), ('bengal', 'Bengal cat', 'en', 0), ('bengal', 'Bengal', 'de', 1),
    ('british_shorthair', 'British Shorthair', 'en', 1), ('british_shorthair', 'British Blue', 'en', 0),
    ('british_shorthair', 'BKH', 'de', 0), ('british_shorthair', 'Britisch Kurzhaar', 'de', 1),
    ('european_shorthair', 'European Shorthair', 'en', 1), ('european_shorthair', 'Celtic Shorthair', 'en', 0),
    ('european_shorthair', 'Europäisch Kurzhaar', 'de', 1),
    ('maine_coon', 'Maine Coon', 'en', 1), ('maine_coon', 'Maine Cat', 'en', 0), ('maine_coon', 'Maine Coon', 'de', 1),
    ('norwegian_forest_cat', 'Norwegian Forest Cat', 'en', 1), ('norwegian_forest_cat', 'Wegie', 'en', 0),
    ('norwegian_forest_cat', 'Skogkatt', 'en', 0), ('norwegian_forest_cat', 'Norwegische Waldkatze', 'de', 1),
    ('persian', 'Persian', 'en', 1), ('persian', 'Persian Longhair', 'en', 0), ('persian', 'Perser', 'de', 1),
    ('ragdoll', 'Ragdoll', 'en', 1), ('ragdoll', 'Ragdoll', 'de', 1),
    ('russian_blue', 'Russian Blue', 'en', 1), ('russian_blue', 'Archangel Blue', 'en', 0),
    ('russian_blue', 'Russisch Blau', 'de', 1),
    ('scottish_fold', 'Scottish Fold', 'en', 1), ('scottish_fold', 'Scottish Fold', 'de', 1),
    ('siamese', 'Siamese', 'en', 1), ('siamese', 'Meezer', 'en', 0), ('siamese', 'Siamkatze', 'de', 1),
    ('sphynx', 'Sphynx', 'en', 1), ('sphynx', 'Canadian Hairless', 'en', 0), ('sphynx', 'Nacktkatze', 'de', 0),
    ('sphynx', 'Sphynx', 'de', 1),
    ('himalayan', 'Himalayan', 'en', 1), ('himalayan', 'Colourpoint Persian', 'en', 0),
    ('himalayan', 'Himalaya-Katze', 'de', 1),
    ('exotic_shorthair', 'Exotic Shorthair', 'en', 1), ('exotic_shorthair', 'Exotic', 'en', 0),
    ('exotic_shorthair', 'Exotic Shorthair', 'de', 1),
    ('british_longhair', 'British Longhair', 'en', 1), ('british_longhair', 'Britisch Langhaar', 'de', 1),
    ('cat', 'Cat', 'en', 1), ('cat', 'Katze', 'de', 1), ('dog', 'Dog', 'en', 1), ('dog', 'Hund', 'de', 1),
    ('horse', 'Horse', 'en', 1), ('horse', 'Pferd', 'de', 1), ('human_being', 'Human', 'en', 1),
    ('human_being', 'Mensch', 'de', 1), ('nothing', 'Nothing', 'en', 1), ('nothing', 'Nichts', 'de', 1);

-- Three placeholder images per breed: the main image (offline in both variants), the header image
-- and one more gallery photo.
INSERT INTO breed_images (breed_key, title, image_index, file_name, offline_file_name, rating, source,
        credit_line, license, photographer, timestamp_downloaded, width_px, height_px, role, position)
    SELECT key, name_en || r.suffix, _id * 10 + r.role, key || '_' || r.name || '.png',
           key || '_' || r.name || '.png', 5 - r.position, 3, 'Placeholder image', 'CC0 1.0',
           'Breed Scanner', '2020-03-26', 64, 64, r.role, r.position
    FROM breeds, (SELECT 1 AS role, 0 AS position, 'main' AS name, '' AS suffix
                  UNION ALL SELECT 2, 1, 'header', ' (header)'
                  UNION ALL SELECT 0, 2, 'photo', ' (photo)') AS r;

-- Six more gallery photos (shown from the photo's placeholder file) for three breeds, so that their
-- pages have more photos than the photos section shows and open the gallery for all of them.
INSERT INTO breed_images (breed_key, title, image_index, file_name, offline_file_name, rating, source,
        credit_line, license, photographer, timestamp_downloaded, width_px, height_px, role, position)
    SELECT key, name_en || ' (photo ' || n.number || ')', _id * 10 + 2 + n.number, key || '_photo_' || n.number || '.png',
           key || '_photo.png', 3, 3, 'Placeholder image', 'CC0 1.0',
           'Breed Scanner', '2020-03-26', 64, 64, 0, 2 + n.number
    FROM breeds, (SELECT 1 AS number UNION ALL SELECT 2 UNION ALL SELECT 3
                  UNION ALL SELECT 4 UNION ALL SELECT 5 UNION ALL SELECT 6) AS n
    WHERE key IN ('bengal', 'maine_coon', 'persian');
