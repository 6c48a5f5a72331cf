package app.breed;

/**
 * Column names of the breed database that the repository and its parser share.
 */
public final class DatabaseColumns {

    private DatabaseColumns() { }

    public static final class NameColumns {
        /** The breed's name in the device language, joined to each breed row. */
        public static final String LOCALIZED_NAME = "localized_name";

        private NameColumns() { }
    }
}
