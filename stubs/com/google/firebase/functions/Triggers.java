// Part of the Functions replacement in stubs/ (stands in for the server side of the served backend): what
// the server does when the app writes these documents, run by the Firestore replacement after each write.
// Documents under R = flavors/{flavor}, with the fields the app's readers use (see also Callables):
//   a like created or deleted     R/posts/{id}/likes/{uid}   moves likeCount of R/posts/{id} by one
//   a comment created or deleted  R/posts/{id} (parentID)    moves subcommentCount of R/posts/{parentID} by one;
//                                                           a comment marked deleted counts as deleted
//   a post report written         R/posts/{id}/reports/{id}  sets R/index/posts/reports/{id}: totalDistinctReports
//                                                           (distinct createdFromUser), lastUpdate (newest
//                                                           creationDateTime), isBlocked (the post's)
//   a post blocked or unblocked   R/posts/{id} isBlocked     sets isBlocked of its report-index entry, if any
package com.google.firebase.functions;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Triggers {
    private Triggers() {
    }

    /** The server's part of a write of firestore's document at path, from before to after (null: missing). */
    public static void written(FirebaseFirestore firestore, String path, Map<String, Object> before, Map<String, Object> after) {
        String[] segments = path.split("/");
        if (segments.length < 4 || !segments[0].equals("flavors") || !segments[2].equals("posts")) {
            return;
        }
        DocumentReference root = firestore.collection("flavors").document(segments[1]);
        DocumentReference post = root.collection("posts").document(segments[3]);
        DocumentReference reportIndex = root.collection("index").document("posts").collection("reports").document(segments[3]);
        if (segments.length == 6 && segments[4].equals("likes")) {
            move(post, "likeCount", (after != null ? 1 : 0) - (before != null ? 1 : 0));
        } else if (segments.length == 6 && segments[4].equals("reports") && after != null) {
            Set<Object> reporters = new HashSet<>();
            Timestamp newest = null;
            for (DocumentSnapshot report : post.collection("reports").get().getResult()) {
                reporters.add(report.get("createdFromUser"));
                Timestamp created = (Timestamp) report.get("creationDateTime");
                if (newest == null || created.compareTo(newest) > 0) {
                    newest = created;
                }
            }
            boolean blocked = Boolean.TRUE.equals(post.get().getResult().get("isBlocked"));
            reportIndex.set(Map.of("totalDistinctReports", reporters.size(), "lastUpdate", newest, "isBlocked", blocked), SetOptions.merge());
        } else if (segments.length == 4 && (before != null || after != null)) {
            Map<String, Object> comment = after != null ? after : before;
            if (comment.get("parentID") instanceof String && !((String) comment.get("parentID")).isEmpty()) {
                move(root.collection("posts").document((String) comment.get("parentID")), "subcommentCount", counted(after) - counted(before));
            }
            if (before != null && after != null && !Objects.equals(before.get("isBlocked"), after.get("isBlocked"))
                    && reportIndex.get().getResult().exists()) {
                reportIndex.update("isBlocked", after.get("isBlocked"));
            }
        }
    }

    /** 1 for a comment that exists and is not marked deleted, else 0. */
    private static int counted(Map<String, Object> comment) {
        return comment != null && !Boolean.TRUE.equals(comment.get("deleted")) ? 1 : 0;
    }

    /** Adds by to the count field of an existing post. */
    private static void move(DocumentReference post, String field, int by) {
        DocumentSnapshot snapshot = post.get().getResult();
        if (by != 0 && snapshot.exists()) {
            Object count = snapshot.get(field);
            post.update(field, (count instanceof Number ? ((Number) count).longValue() : 0) + by);
        }
    }
}
