/*
 * Lists seven breed result categories, three prefixed CW_ and four prefixed OW_, and keeps a
 * Kotlin EnumEntries view of all values.
 */
package com.quarinex.scanner.ai.siwalu;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum BreedResultCategory {

    CW_PURE_BREED_EXACTLY,
    CW_PURE_BREED_ALMOST,
    CW_MIXED_BREED_WITHOUT_MAJOR,

    OW_NOTHING,
    OW_HUMAN_WITH_SIMILAR_CW,
    OW_OTHER_FLAVOR,
    OW_MISC;

    private static final EnumEntries<BreedResultCategory> entries = EnumEntriesKt.enumEntries(BreedResultCategory.values());

}
