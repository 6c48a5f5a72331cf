/*
 * Robolectric tests of the signed-in social user against the app database: profile edits, username
 * lookups and rules, follow and block lists, reports, admin posting bans and account deletion.
 * Users are created and switched with signInAs, which returns the signed-in user; the suspend
 * calls run under runBlocking, and checks read users back through db.getUserByID to see what was
 * stored rather than the object in memory. Admin actions need makeAdmin on the signed-in admin
 * before adminFunctions returns anything.
 */
package app.entity.wrapper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import app.feedback.BlockStatus
import app.feedback.FollowStatistic
import app.feedback.UsernameCheck
import app.user.currentUser
import app.user.flavorDocument
import app.user.makeAdmin
import app.user.signInAs
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.InvalidUsernameChoice
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.firestore.UserImageStoragePath
import com.quarinex.scanner.signInAnonymously
import com.quarinex.scanner.waitFor
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profiles, usernames, follow, block, report, posting blocks and account deletion. */
@RunWith(RobolectricTestRunner::class)
class FirestoreAuthenticatedUserTest {

    /**
     * A getter, so each use reads the database of the current test's app from MainApp.
     */
    private val db get() = MainApp.instance.database
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Resolves a stored user by id and throws a NullPointerException if none is stored.
     */
    private fun user(id: String): SocialUser = runBlocking { db.getUserByID(id).resolve()!! }

    @Test
    fun profileEditsAreSavedAndReadBack() {
        val me = signInAs("mittens@example.org")
        me.setUsername("Mittens")
        me.setDescription("Naps in boxes")
        // setImage and saveProfile suspend, so they run under runBlocking.
        runBlocking {
            me.setImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
            me.saveProfile()
        }

        val stored = user(me.id)
        assertEquals("Mittens", stored.displayName)
        assertEquals("Naps in boxes", stored.userDescription)
        // The stored document keeps only the image's hash; the bytes are fetched from storage by
        // that hash.
        val hash = (flavorDocument("siwaluUser", me.id).get().result.get("profileImage") as Map<*, *>)["imageHash"] as String
        // Long.MAX_VALUE lifts the size limit getBytes puts on the download.
        assertTrue(UserImageStoragePath.storageRef(hash).getBytes(Long.MAX_VALUE).result.isNotEmpty())
    }

    @Test
    fun usersAreFoundByIdAndNameAndATakenNameIsRefused() {
        val first = signInAs("first@example.org")
        first.setUsername("Socks")
        // Socks is saved before the second user signs in, so the name is already taken for them.
        runBlocking { first.saveProfile() }

        val second = signInAs("second@example.org")
        runBlocking {
            assertEquals("Socks", db.getUserByID(first.id).resolve()!!.displayName)
            assertEquals(listOf(first.id), db.usersByName("Socks").map { it.resolve()!!.id })
            // usernameAllowed reports the name as taken before any save is tried.
            assertTrue(db.usernameAllowed("Socks") is UsernameCheck.UsernameAlreadyExists)
            second.setUsername("Socks")
            try {
                // The save is refused with InvalidUsernameChoice carrying the same check.
                second.saveProfile()
                fail("A taken name was saved")
            } catch (e: InvalidUsernameChoice) {
                assertTrue(e.check is UsernameCheck.UsernameAlreadyExists)
            }
        }
        // After the refused save, Socks still finds only the first user.
        assertEquals(listOf(first.id), runBlocking { db.usersByName("Socks").map { it.resolve()!!.id } })
    }

    @Test
    fun usernameRulesRefuseShortLongAndForbiddenNames() = runBlocking {
        signInAs("rules@example.org")
        // Spaces, an underscore, a digit and a dot are all accepted.
        assertTrue(db.usernameAllowed("Tom Kitten_2.0").isValid)
        // Too short (2 letters), too long (31), and two names with a slash or an @ sign: each
        // fails as a LocalValidationCheck.
        for (name in listOf("ab", "x".repeat(31), "cat/dog", "cat@home")) {
            val check = db.usernameAllowed(name)
            assertTrue(name, check is UsernameCheck.LocalValidationCheck && !check.isValid)
        }
    }

    @Test
    fun followAndUnfollowChangeCountsAndLists() {
        val followed = signInAs("followed@example.org")
        val follower = signInAs("follower@example.org")
        runBlocking {
            follower.followUser(followed)
            assertTrue(follower.isFollowing(followed))
            // The first number counts followers and the second followings: the follower follows
            // one user, the followed user has one follower.
            assertEquals(FollowStatistic(0, 1), follower.followStatistic())
            assertEquals(FollowStatistic(1, 0), user(followed.id).followStatistic())
            // following() and followers() are paginators; one page of 10 holds the single entry.
            assertEquals(listOf(followed.id), follower.following().resolveNext(10).first.map { it.resolve()!!.id })
            assertEquals(listOf(follower.id), user(followed.id).followers().resolveNext(10).first.map { it.resolve()!!.id })

            follower.unfollowUser(followed)
            assertFalse(follower.isFollowing(followed))
            assertEquals(FollowStatistic(0, 0), follower.followStatistic())
            assertTrue(follower.following().resolveNext(10).first.isEmpty())
        }
    }

    @Test
    fun blockAndUnblockChangeTheBlockState() {
        val other = signInAs("noisy@example.org")
        val me = signInAs("quiet@example.org")
        runBlocking {
            // Not blocked at the start.
            assertFalse(me.fetchBlockState(other))
            me.blockUser(other)
            assertTrue(me.fetchBlockState(other))
            assertEquals(listOf(other.id), me.blockedUsers().resolveNext(10).first.map { it.resolve()!!.id })

            me.unblockUser(other)
            assertFalse(me.fetchBlockState(other))
            assertTrue(me.blockedUsers().resolveNext(10).first.isEmpty())
        }
    }

    @Test
    fun reportsReachTheAdminAndAnonymousUsersMayNotReport() {
        val abuser = signInAs("abuser@example.org")
        // Signing out before the anonymous sign-in makes the anonymous user the current one.
        FirebaseAuth.getInstance().signOut()
        signInAnonymously()
        runBlocking {
            try {
                // An anonymous user gets LoginOnlyFeature; the empty catch is the expected
                // outcome.
                currentUser()!!.reportThisUser(abuser, "spam")
                fail("An anonymous user reported")
            } catch (e: LoginOnlyFeature) {
            }
            // This is the only report that counts, as the count of 1 below shows.
            signInAs("reporter@example.org").reportThisUser(abuser, "Posts dog photos only")
        }

        val admin = signInAs("admin@example.org")
        // makeAdmin on the signed-in admin is what makes adminFunctions available for other users.
        makeAdmin(admin.id)
        runBlocking {
            val functions = user(abuser.id).adminFunctions()!!
            // reportCount, reports, forbidPostingUntil and deleteUserPermanently are nullable
            // function values, called after !!.
            assertEquals(1, functions.reportCount!!())
            assertEquals(listOf("Posts dog photos only"), functions.reports!!(true).resolveNext(10).first.map { it.text })
        }
    }

    @Test
    fun adminForbidsPostingUntilADateAndOthersMayNot() {
        val poster = signInAs("poster@example.org")
        // A user who is not an admin gets no adminFunctions at all.
        assertNull(runBlocking { user(poster.id).adminFunctions() })
        assertEquals(BlockStatus.NotBlocked, runBlocking { poster.getPostingState() })

        val admin = signInAs("moderator@example.org")
        makeAdmin(admin.id)
        // A day ahead, so the ban is still running when it is checked.
        val until = Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L)
        runBlocking { user(poster.id).adminFunctions()!!.forbidPostingUntil!!(until) }

        // Signing in as the poster again reads the posting state as that user after the ban was
        // stored.
        val blocked = signInAs("poster@example.org")
        // BlockedUntil carries the same date the admin set.
        assertEquals(BlockStatus.BlockedUntil(until), runBlocking { blocked.getPostingState() })
    }

    @Test
    fun deletedAccountsAreGoneAndLoggedOut() {
        val victim = signInAs("victim@example.org")
        val admin = signInAs("root@example.org")
        makeAdmin(admin.id)
        // After the admin's delete, no user is stored under that id.
        runBlocking { user(victim.id).adminFunctions()!!.deleteUserPermanently!!() }
        assertNull(runBlocking { db.getUserByID(victim.id).resolve() })

        val leaving = signInAs("leaving@example.org")
        leaving.setUsername("Leaving")
        runBlocking {
            leaving.saveProfile()
            // Deleting one's own account also signs the user out, which finishes asynchronously,
            // hence the wait below.
            leaving.deleteAccount(context)
        }
        waitFor { currentUser() == null }
        assertNull(runBlocking { db.getUserByID(leaving.id).resolve() })
        // The username is freed too: a search for it finds nothing.
        assertTrue(runBlocking { db.usersByName("Leaving") }.isEmpty())
    }
}
