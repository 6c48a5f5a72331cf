// Part of the Functions replacement in stubs/ (stands in for the server side of firebase-functions): the
// callables the app names, carried out on the Firestore replacement as the signed-in user of the Auth
// stand-in. Each call needs a signed-in user and the argument "flavor", whose documents live under
// R = flavors/{flavor}. The documents each callable reads and writes (the app's readers use the same):
//   follow counts       R/follow/{uid}                          totalFollowing, totalFollowers
//   follow documents    R/follow/{uid}/following/{other}        timestamp
//                       R/follow/{uid}/followedBy/{other}       timestamp
//   blocks              R/siwaluUser/{uid}/blockedUsers/{other} blocking_date
//   user-report summary R/index/users/reports/{uid}             totalDistinctReports, lastUpdate
//   user-report entries R/siwaluUser/{uid}/reports/{reporter}   timestamp, reportText, active
//   user statistic      R/statistic/{uid}                       nextPostTime, pushTokens, lastAlivePing
//   admin rights (read) R/adminInfo/{uid}                       rights
//   username index      R/usernames/{displayName}               userID (list of uids)
//   users, posts        R/siwaluUser/{uid} (with history/), R/posts/{id} (creatorID, deleted)
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctionsException.Code;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Callables {
    private Callables() {
    }

    static Object call(String name, Map<?, ?> data) throws FirebaseFunctionsException {
        Request r;
        switch (name) {
            case "followUser":
            case "unfollowUser":
                r = new Request(data);
                follow(r, r.otherUser("followUID"), name.equals("followUser"));
                return null;
            case "blockUser":
                r = new Request(data);
                DocumentReference block = blockDocument(r, r.otherUser("uidToBlock"));
                if (!result(block.get()).exists()) {
                    result(block.set(Map.of("blocking_date", Timestamp.now())));
                }
                return null;
            case "unblockUser":
                r = new Request(data);
                result(blockDocument(r, r.otherUser("uidToUnblock")).delete());
                return null;
            case "reportUser":
                r = new Request(data);
                report(r, r.otherUser("abuserUID"), data.get("reportText") instanceof String ? (String) data.get("reportText") : "");
                return null;
            case "blockUserPosting":
                r = new Request(data);
                r.requireRight("canBlockAnyUser");
                result(statistic(r.root, r.string("uidToBlock")).set(
                        Map.of("nextPostTime", new Timestamp(new Date(r.number("blockTimestampMS")))), SetOptions.merge()));
                return null;
            case "adminDeleteUser":
                r = new Request(data);
                r.requireRight("canDeleteAnyUser");
                deleteUserData(r.root, r.string("uidToDelete"));
                return null;
            case "deleteUserAccount":
                r = new Request(data);
                deleteUserData(r.root, r.caller);
                return null;
            case "registerPNDevice":
            case "unregisterPNDevice":
                r = new Request(data);
                String token = r.string("token");
                DocumentReference statistic = statistic(r.root, r.caller);
                Object registered = result(statistic.get()).get("pushTokens");
                List<Object> tokens = registered instanceof List ? new ArrayList<>((List<?>) registered) : new ArrayList<>();
                tokens.remove(token);
                if (name.equals("registerPNDevice")) {
                    tokens.add(token);
                }
                result(statistic.set(Map.of("pushTokens", tokens), SetOptions.merge()));
                return null;
            case "alivePing":
                r = new Request(data);
                result(statistic(r.root, r.caller).set(Map.of("lastAlivePing", Timestamp.now()), SetOptions.merge()));
                return null;
            default:
                throw new FirebaseFunctionsException("NOT_FOUND: no callable named " + name, Code.NOT_FOUND, null);
        }
    }

    /** A call by the signed-in user, with its arguments and the root document R of its flavor. */
    private static final class Request {
        final Map<?, ?> data;
        final String caller;
        final DocumentReference root;

        Request(Map<?, ?> data) throws FirebaseFunctionsException {
            this.data = data;
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                throw new FirebaseFunctionsException("UNAUTHENTICATED: the function must be called while signed in", Code.UNAUTHENTICATED, null);
            }
            caller = user.getUid();
            root = FirebaseFirestore.getInstance().collection("flavors").document(string("flavor"));
        }

        String string(String key) throws FirebaseFunctionsException {
            Object value = data.get(key);
            if (!(value instanceof String) || ((String) value).isEmpty() || ((String) value).contains("/")) {
                throw invalid("argument '" + key + "' must be a non-empty string without '/'");
            }
            return (String) value;
        }

        long number(String key) throws FirebaseFunctionsException {
            Object value = data.get(key);
            if (!(value instanceof Number)) {
                throw invalid("argument '" + key + "' must be a number");
            }
            return ((Number) value).longValue();
        }

        /** A user id argument naming another user than the caller. */
        String otherUser(String key) throws FirebaseFunctionsException {
            String uid = string(key);
            if (uid.equals(caller)) {
                throw invalid("argument '" + key + "' must name another user than the caller");
            }
            return uid;
        }

        void requireRight(String right) throws FirebaseFunctionsException {
            Object rights = result(root.collection("adminInfo").document(caller).get()).get("rights");
            if (!(rights instanceof List) || !(((List<?>) rights).contains("all") || ((List<?>) rights).contains(right))) {
                throw new FirebaseFunctionsException("PERMISSION_DENIED: the caller lacks the admin right " + right, Code.PERMISSION_DENIED, null);
            }
        }

        private static FirebaseFunctionsException invalid(String message) {
            return new FirebaseFunctionsException("INVALID_ARGUMENT: " + message, Code.INVALID_ARGUMENT, null);
        }
    }

    private static void follow(Request r, String other, boolean follow) throws FirebaseFunctionsException {
        DocumentReference mine = r.root.collection("follow").document(r.caller);
        DocumentReference theirs = r.root.collection("follow").document(other);
        DocumentReference following = mine.collection("following").document(other);
        DocumentReference followedBy = theirs.collection("followedBy").document(r.caller);
        if (!follow) {
            result(following.delete());
            result(followedBy.delete());
        } else if (!result(following.get()).exists()) {
            Timestamp now = Timestamp.now();
            result(following.set(Map.of("timestamp", now)));
            result(followedBy.set(Map.of("timestamp", now)));
        }
        recount(mine, "following", "totalFollowing");
        recount(theirs, "followedBy", "totalFollowers");
    }

    private static DocumentReference blockDocument(Request r, String other) {
        return r.root.collection("siwaluUser").document(r.caller).collection("blockedUsers").document(other);
    }

    private static void report(Request r, String abuser, String text) throws FirebaseFunctionsException {
        DocumentReference user = r.root.collection("siwaluUser").document(abuser);
        Timestamp now = Timestamp.now();
        result(user.collection("reports").document(r.caller).set(Map.of("timestamp", now, "reportText", text, "active", true)));
        int reporters = result(user.collection("reports").get()).size();
        result(userReportSummary(r.root, abuser).set(Map.of("totalDistinctReports", reporters, "lastUpdate", now), SetOptions.merge()));
    }

    private static DocumentReference statistic(DocumentReference root, String uid) {
        return root.collection("statistic").document(uid);
    }

    private static DocumentReference userReportSummary(DocumentReference root, String uid) {
        return root.collection("index").document("users").collection("reports").document(uid);
    }

    /** Sets the count field of a follow-count document to the number of documents in its subcollection. */
    private static void recount(DocumentReference counts, String subcollection, String field) throws FirebaseFunctionsException {
        int n = result(counts.collection(subcollection).get()).size();
        result(counts.set(Map.of(field, n), SetOptions.merge()));
    }

    /** Removes a user's documents and follow relations, and marks the user's posts deleted. */
    private static void deleteUserData(DocumentReference root, String uid) throws FirebaseFunctionsException {
        DocumentReference follow = root.collection("follow").document(uid);
        for (DocumentSnapshot d : result(follow.collection("following").get())) {
            DocumentReference other = root.collection("follow").document(d.getId());
            result(other.collection("followedBy").document(uid).delete());
            result(d.getReference().delete());
            recount(other, "followedBy", "totalFollowers");
        }
        for (DocumentSnapshot d : result(follow.collection("followedBy").get())) {
            DocumentReference other = root.collection("follow").document(d.getId());
            result(other.collection("following").document(uid).delete());
            result(d.getReference().delete());
            recount(other, "following", "totalFollowing");
        }
        result(follow.delete());

        DocumentReference user = root.collection("siwaluUser").document(uid);
        Object name = result(user.get()).get("displayName");
        if (name instanceof String && !((String) name).isEmpty() && !((String) name).contains("/")) {
            DocumentReference index = root.collection("usernames").document((String) name);
            Object ids = result(index.get()).get("userID");
            List<Object> left = ids instanceof List ? new ArrayList<>((List<?>) ids) : new ArrayList<>();
            if (left.remove(uid)) {
                result(left.isEmpty() ? index.delete() : index.set(Map.of("userID", left), SetOptions.merge()));
            }
        }
        for (String subcollection : new String[]{"history", "blockedUsers", "reports"}) {
            deleteAll(user.collection(subcollection));
        }
        result(user.delete());
        result(statistic(root, uid).delete());
        result(userReportSummary(root, uid).delete());
        result(root.collection("adminInfo").document(uid).delete());
        for (DocumentSnapshot post : result(root.collection("posts").whereEqualTo("creatorID", uid).get())) {
            result(post.getReference().update("deleted", true));
        }
    }

    private static void deleteAll(CollectionReference collection) throws FirebaseFunctionsException {
        for (DocumentSnapshot d : result(collection.get())) {
            result(d.getReference().delete());
        }
    }

    /** The result of a finished Firestore task, or the failure as an INTERNAL error. */
    private static <T> T result(Task<T> task) throws FirebaseFunctionsException {
        if (!task.isSuccessful()) {
            throw new FirebaseFunctionsException("INTERNAL: " + task.getException(), Code.INTERNAL, null);
        }
        return task.getResult();
    }
}
