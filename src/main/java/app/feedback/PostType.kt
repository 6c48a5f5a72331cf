package app.feedback

/** The kinds of posts of the social feed. */
enum class PostType {
    CompletePost, HistoryEntryPost, Comment
}
