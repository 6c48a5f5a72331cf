package app.validation;

import androidx.annotation.Nullable;

import kotlin.text.Regex;

/**
 * The rules a text entered by a user must follow.
 */
public final class ValidationRules {

    private ValidationRules() {
    }

    /**
     * Limits of a text: its length (null for no limit) and a pattern of what it must not contain
     * (null when anything is allowed).
     */
    public static final class Validation {
        @Nullable private final Integer minLength;
        @Nullable private final Integer maxLength;
        @Nullable private final Regex forbiddenPattern;

        public Validation(@Nullable Integer minLength, @Nullable Integer maxLength, @Nullable Regex forbiddenPattern) {
            this.minLength = minLength;
            this.maxLength = maxLength;
            this.forbiddenPattern = forbiddenPattern;
        }

        @Nullable
        public Integer getMinLength() {
            return minLength;
        }

        @Nullable
        public Integer getMaxLength() {
            return maxLength;
        }

        @Nullable
        public Regex getForbiddenPattern() {
            return forbiddenPattern;
        }
    }
}
