package files

/** Base of the file helpers. */
abstract class BaseFileUtils
