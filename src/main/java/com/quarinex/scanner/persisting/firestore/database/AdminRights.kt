package com.quarinex.scanner.persisting.firestore.database

/**
 * Every right defaults to false, so an instance built without arguments grants nothing.
 */
data class AdminRights(
    val canDeleteAnyPost: Boolean = false,
    val canBlockAnyPost: Boolean = false,
    val canSeeReportsOfAnyPost: Boolean = false,
    val canBlockAnyUser: Boolean = false,
    val canSeeUserBlockade: Boolean = false,
    val canSeeUserReports: Boolean = false,
    val canDeleteAnyUser: Boolean = false
) {
    companion object {
        /** The right that grants all admin rights. */
        private const val RIGHTS_ALL = "all"
        /** The right to see any user reports. */
        private const val CAN_SEE_ANY_USER_REPORTS = "canSeeUserReports"
        /** The right to see the blockade of any user. */
        private const val CAN_SEE_ANY_USER_BLOCKADE = "canSeeAnyUserBlockade"
        /** The right to block any user. */
        private const val CAN_BLOCK_ANY_USER = "canBlockAnyUser"
        /** The right to delete arbitrary user account. */
        private const val CAN_DELETE_ANY_USER = "canDeleteAnyUser"

        /**
         * Entries must match exactly. Unknown entries are ignored, and an empty list yields no
         * rights.
         */
        fun fromAdminRightList(rights: List<String>): AdminRights {
            if (rights.contains(RIGHTS_ALL)) {
                // If the user has the 'ALL' right, they have all possible admin rights.
                return AdminRights(
                    canDeleteAnyPost = true,
                    canBlockAnyPost = true,
                    canSeeReportsOfAnyPost = true,
                    canSeeUserReports = true,
                    canSeeUserBlockade = true,
                    canBlockAnyUser = true,
                    canDeleteAnyUser = true
                )
            }
            // No list entry other than "all" grants the three post rights. The blockade right is
            // read from the entry "canSeeAnyUserBlockade", not the property name.
            return AdminRights(
                canDeleteAnyPost = false,
                canBlockAnyPost = false,
                canSeeReportsOfAnyPost = false,
                canSeeUserReports = rights.contains(CAN_SEE_ANY_USER_REPORTS),
                canSeeUserBlockade = rights.contains(CAN_SEE_ANY_USER_BLOCKADE),
                canBlockAnyUser = rights.contains(CAN_BLOCK_ANY_USER),
                canDeleteAnyUser = rights.contains(CAN_DELETE_ANY_USER)
            )
        }
    }
}
