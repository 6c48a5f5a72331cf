package com.quarinex.scanner.gui

/**
 * The sections of the bottom navigation. [id] (also read as [value]) is what intents carry under
 * "com.quarinex.catscanner.BOTTOM_NAVIGATION_ITEM".
 */
enum class BottomNavItem(@JvmField val id: Int) {
    MAIN_SCANNER(0),
    PROFILE(1);

    val value: Int get() = id
}
