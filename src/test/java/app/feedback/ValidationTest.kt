/*
 * Checks the text rules for posts, comments and usernames, and that a username already held by a
 * user document is refused. Post and comment checks go through the drafts' own validation, and
 * username checks go through the configured rule set. The taken-name check goes through the app
 * database after a user document is written directly.
 */
package app.feedback

import app.validation.ValidationRules.Validation
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.firestore.FirestoreUsersRoot
import com.quarinex.scanner.persisting.firestore.documentReference
import config.AppConfig
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules for the texts users write: posts, comments and usernames. */
@RunWith(RobolectricTestRunner::class)
class ValidationTest {

    /**
     * Wraps the text in a complete post with a 1×1 bitmap and no breeds; since a null text passes,
     * the text alone decides the outcome in these cases.
     */
    private fun postText(text: String?) =
        PostDraft.NewCompletePost(text, null, PostDraft.NewCompletePost.ImageBreedCombo(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), emptySet())).validatePost()

    @Test
    fun postAndCommentTexts() {
        assertTrue(postText(null).isValid())
        assertTrue(postText("").isValid())
        // An empty comment fails even though an empty post text passes; validateText returns a
        // nullable result, which is asserted non-null here.
        assertFalse(NewComment("", null).validateText()!!.isValid())
        assertTrue(NewComment("Nice cat!", null).validateText()!!.isValid())
        assertFalse(postText("x".repeat(1001)).isValid())
        // Twenty-one lines joined by line breaks are refused even though the text is short.
        assertFalse(postText((1..21).joinToString("\n")).isValid())
        // Seven line breaks in a row are refused.
        assertFalse(postText("a\n\n\n\n\n\n\nb").isValid())
        assertFalse(postText("What a bitch").isValid())
    }

    @Test
    fun usernames() {
        val rules: Validation = AppConfig.USERNAME_VALIDATION_REQUIREMENTS
        assertEquals(ValidationResult.Valid, rules.validateUsername("Cat Lover_1"))
        assertEquals(ValidationResult.Invalid, rules.validateUsername(" Cat"))
        // TooShort and TooLong carry the given length first and the limit second: 2 against a
        // minimum of 3, and 31 against a maximum of 30.
        assertEquals(ValidationResult.TooShort(2, 3), rules.validateUsername("ab"))
        assertEquals(ValidationResult.TooLong(31, 30), rules.validateUsername("x".repeat(31)))
        assertEquals(ValidationResult.Empty, rules.validateUsername("cat\$lover"))

        runBlocking {
            val db = MainApp.getInstance().getDatabase()
            assertTrue(db.usernameAllowed("Whiskers").isValid)
            // Writing a document named after the username under the users root is enough for the
            // same name to be reported as taken.
            documentReference(FirestoreUsersRoot, "Whiskers").set(mapOf("userID" to listOf("u1"))).await()
            assertEquals(UsernameCheck.UsernameAlreadyExists("Whiskers"), db.usernameAllowed("Whiskers"))
        }
    }
}
