package app.feedback

/** How many users follow a user, and how many users it follows. */
data class FollowStatistic(val followers: Int, val following: Int)
