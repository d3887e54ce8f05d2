/*
 * Stores and reads this app's data in Firestore: user profiles, an image feed, per-user galleries,
 * created-image lists and achievements, held in a "users" and an "images" collection. Reads
 * deliver their results only through FirestoreListener callbacks, after the method has returned.
 * Counters and list fields that several clients can change are updated in transactions, so each
 * change reads the stored value and writes it back atomically. List fields are kept as bracketed
 * strings and turned back into lists by two private parsers at the end. The paged feed keeps its
 * cursor in instance state, so its calls depend on the order they are made in.
 */
package com.zalmetec.pixelart.manager;

import android.support.annotation.NonNull;
import android.util.Log;

import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.data.AchievementManager;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.interfaces.FirestoreInterface;
import com.zalmetec.pixelart.listener.FirestoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every public method starts an asynchronous Firestore task and returns before it finishes, so its
 * outcome reaches callers only through the listener or the log.
 */
public class FirestoreManager implements FirestoreInterface { //PUNTEROS AL FIRESTORE
    /**
     * Kept besides the collection references because runTransaction is called on the database, not
     * on a collection.
     */
    private FirebaseFirestore db;
    private CollectionReference usersReference;
    private CollectionReference imagesReference;
    private String TAG="FIRESTORE";
    /**
     * Paging cursor shared by successive getPagedImageFeed calls: null means the next call fetches
     * the first page, otherwise the next page starts after this snapshot. Nothing in this class
     * sets it back to null, so the feed only moves forward for the life of the instance.
     */
    private DocumentSnapshot lastDocument;

    public FirestoreManager(FirebaseFirestore firestoreInstance) {
        this.db=firestoreInstance;
        // User documents are keyed by the user's email, since createNewUser uses getEmail as the
        // document id; image documents are keyed by the image id.
        usersReference= db.collection("users");
        imagesReference = db.collection("images");

    }

    //RECEIVING IMAGES-----
    @Override
    public void getZalmetecImageFeed(final FirestoreListener listener) {
        // Created before the query so that every callback hands back this same list; on an error
        // the listener still gets getImageList, here with an empty list.
        final ArrayList<ImageInfo> imagelist=new ArrayList<>();
        // Matches only images whose author is the fixed studio author string, with no order and no
        // limit, so the whole matching set comes back in one call.
        imagesReference.whereEqualTo("author","support@studio.example")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful())
                        {
                            for (QueryDocumentSnapshot document : task.getResult())
                            {
                                // toObject fills ImageInfo from document fields by property name,
                                // so a field renamed in the store no longer reaches the object.
                                ImageInfo mImage = document.toObject(ImageInfo.class);
                                imagelist.add(mImage);
                            }
                            listener.getImageList(imagelist);

                        }
                        else {
                            Log.w(TAG, "Error getting studio image feed.", task.getException());
                            listener.getImageList(imagelist);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception task) {
                        Log.w(TAG, "Error getting studio image feed.", task);
                        listener.getImageList(imagelist);

                    }
                })
        ;
    }

    @Override
    public void getPagedImageFeed(final FirestoreListener listener) {
        final ArrayList<ImageInfo> imagelist=new ArrayList<>();
        // The first page and later pages need separate queries because startAfter needs a snapshot
        // taken from an earlier result.
        if (lastDocument == null)
        {
            // Firestore needs the first orderBy to be on the field used in the inequality, hence
            // rating in both. Pages hold 40 documents, highest rating first, and images with
            // rating 0, the value insertImage stores, never appear.
            imagesReference.whereGreaterThan("rating",0)
                    .orderBy("rating", Query.Direction.DESCENDING)
                    .limit(40)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A successful but empty first page goes to the else branch, which
                            // logs a null exception and returns an empty list while lastDocument
                            // stays null, so the next call tries the first page again.
                            if (task.isSuccessful() && task.getResult().size() > 0)
                            {
                                Log.w(TAG, "paged image feed first query ");
                                for (QueryDocumentSnapshot document : task.getResult())
                                {
                                    ImageInfo mImage = document.toObject(ImageInfo.class);
                                    // Studio images are dropped from the list but still count
                                    // toward the page, so a page of 40 documents can yield fewer
                                    // than 40 items, or none.
                                    if(!mImage.getAuthor().equals("support@studio.example") && !mImage.getAuthor().equals("studio")) //skip the studio's own images
                                    imagelist.add(mImage);

                                    // Set for every document, skipped ones included, so after the
                                    // loop it holds the last document of the page and the next
                                    // page starts after it even when that one was filtered out.
                                    lastDocument = document;
                                }
                                listener.getImageList(imagelist);

                            }
                            else {
                                Log.w(TAG, "Error getting paged image feed.", task.getException());
                                listener.getImageList(imagelist);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception task) {
                            Log.w(TAG, "Error getting paged image feed.", task);
                            listener.getImageList(imagelist);

                        }
                    })
            ;

        } else {
            // Same filter, order and limit as the first page, continued from the stored cursor.
            imagesReference.whereGreaterThan("rating",0)
                    .orderBy("rating", Query.Direction.DESCENDING)
                    .startAfter(lastDocument)
                    .limit(40)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful())
                            {
                                Log.w(TAG, "paged image feed size " +task.getResult().size());
                                for (QueryDocumentSnapshot document : task.getResult())
                                {
                                    ImageInfo mImage = document.toObject(ImageInfo.class);
                                    if(!mImage.getAuthor().equals("support@studio.example") && !mImage.getAuthor().equals("studio")) //skip the studio's own images
                                    imagelist.add(mImage);
                                }

                                // An empty page returns null instead of a list, so the caller can
                                // tell the end of the feed from a page whose items were all
                                // filtered out (an empty list). The cursor is left as it was, so
                                // later calls keep returning null.
                                if (!task.getResult().isEmpty()) {
                                    // Moves the cursor to the last snapshot of this page; a full
                                    // page of 40 documents stores the one at index 39.
                                    lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                    listener.getImageList(imagelist);
                                } else {
                                    listener.getImageList(null);
                                }

                            }
                            else {
                                Log.w(TAG, "Error getting paged image feed.", task.getException());
                                listener.getImageList(imagelist);

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception task) {
                            Log.w(TAG, "Error getting paged image feed.", task);
                            listener.getImageList(imagelist);

                        }
                    })
            ;

        }
    }

    //QUERY METHODS-----
    @Override
    public void getAuthorInfo(String user_id, final FirestoreListener listener) {
        // Final copy used inside the callback, both as the email of the result and in the log
        // message.
        final String user_id2 = user_id;

        usersReference.document(user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful())
                {
                    DocumentSnapshot document = task.getResult();
                    // A missing document is not treated as an error: the listener gets
                    // onUserDataReceived(null), while a failed read goes to onError.
                    if (document.exists())
                    {
                        UserData userData = new UserData();
                        // fullname, provider, followers, following, created and
                        // anonymous_followers are read without null checks, so they must exist on
                        // the document; createNewUser writes all of them. Only biography and
                        // website are checked first.
                        userData.setFullName(document.getData().get("fullname").toString());


                        if (document.getData().get("biography")!=null)
                        {
                            userData.setBio(document.getData().get("biography").toString());
                        }
                        if (document.getData().get("website")!=null)
                        {
                            userData.setWeb(document.getData().get("website").toString());
                        }
                        userData.setLinkProvider(document.getData().get("provider").toString());
                        // Lists are stored in ArrayList.toString form, e.g. "[u1, u2]", and
                        // stringToArrayList turns that back into the two ids "u1" and "u2"; an
                        // empty string gives an empty list.
                        userData.setFollowers(stringToArrayList(document.getData().get("followers").toString()));
                        userData.setFollowing(stringToArrayList(document.getData().get("following").toString()));
                        userData.setCreated(stringToArrayList(document.getData().get("created").toString()));
                        // Firestore numbers are read as doubles with getDouble and then narrowed,
                        // so a stored 3.0 becomes 3.
                        userData.setAnonymousFollowers(document.getDouble("anonymous_followers").intValue());
                        // The email is not a field of the document; it is the document id the
                        // caller passed in.
                        userData.setEmail(user_id2);
                        listener.onUserDataReceived(userData);
                    } else {
                        Log.d(TAG, "No document. ("+user_id2+")", task.getException());
                        listener.onUserDataReceived(null);

                    }
                } else {
                    // Read failures go to onError, never to onUserDataReceived.
                    listener.onError(task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception task) {
                listener.onError(task);
            }
        });

    }

    /**
     * Reads the same fields as getAuthorInfo plus the counters, dates, per-category counts and
     * approval flag, all read without null checks, so each must exist on the document.
     */
    @Override
    public void getProfileInfo(String user_id, final FirestoreListener listener) {
        final String user_id2 = user_id;

        usersReference.document(user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful())
                {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists())
                    {
                        UserData userData = new UserData();
                        userData.setFullName(document.getData().get("fullname").toString());


                        if (document.getData().get("biography")!=null)
                        {
                        userData.setBio(document.getData().get("biography").toString());
                        }
                        if (document.getData().get("website")!=null)
                        {
                        userData.setWeb(document.getData().get("website").toString());
                        }
                        userData.setLinkProvider(document.getData().get("provider").toString());
                        userData.setFollowers(stringToArrayList(document.getData().get("followers").toString()));
                        userData.setFollowing(stringToArrayList(document.getData().get("following").toString()));
                        userData.setCreated(stringToArrayList(document.getData().get("created").toString()));
                        userData.setAnonymousFollowers(document.getDouble("anonymous_followers").intValue());
                        // The pending_* values are what updateColoredUserCounter and
                        // updateLikesUserCounter have added since the last resetCounters; the
                        // total_* values are written by updateUser.
                        userData.setColoredTimes(document.getDouble("pending_colored_images").intValue());
                        userData.setColoredPixels(document.getDouble("pending_colored_pixels").intValue());
                        userData.setNewLikes(document.getDouble("pending_new_likes").intValue());
                        userData.setCoins(document.getDouble("coins").intValue());
                        userData.setPixels(document.getDouble("pixels").intValue());
                        userData.setTotalColoredTimes(document.getDouble("total_colored_images").intValue());
                        userData.setTotalNewLikes(document.getDouble("total_new_likes").intValue());
                        // last_claimed_bonus_date is kept as a long while last_session_date is
                        // narrowed to an int; createNewUser stores 0 for both.
                        userData.setLastClaimedBonusDate(document.getDouble("last_claimed_bonus_date").longValue());
                        userData.setLastSessionDate(document.getDouble("last_session_date").intValue());
                        userData.setConsecutiveDays(document.getDouble("consecutive_days").intValue());
                        // coloredByCategory is a string such as "[2, 0, 5, ...]" parsed into a
                        // ten-slot int array; a string that does not parse gives zeros.
                        userData.setColoredByCategory(stringToIntArray(document.get("coloredByCategory").toString()));
                        // The Boolean from getBoolean is unboxed into the field, so
                        // approved_images must be present; createNewUser sets it to false.
                        userData.APPROVED_IMAGES=document.getBoolean("approved_images");
                        userData.setEmail(user_id2);

                        listener.onUserDataReceived(userData);
                    } else {
                        Log.d(TAG, "No document. ("+user_id2+")", task.getException());
                        listener.onUserDataReceived(null);

                    }
                } else {
                    listener.onError(task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception task) {
                listener.onError(task);
            }
        });

    }

    @Override
    public void getImageInfo(String image_id, final FirestoreListener listener) {
        // Filled with the same three keys, likes, colored and author, whether or not the document
        // exists, so onInfoReceived always gets the same shape.
        final Map<String, Object> info = new HashMap<>();
        imagesReference.document(image_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful())
                {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists())
                    {
                        // Counts stored as doubles are put into the map as Integer values.
                        info.put("likes", document.getDouble("likes").intValue());
                        info.put("colored", document.getDouble("colored").intValue());
                        info.put("author", document.getString("author"));

                        listener.onInfoReceived(info);
                    } else {
                        Log.d(TAG, "No document (image info) : ", task.getException());
                        // A missing image document gives zero counts and the studio author string
                        // instead of an error.
                        info.put("likes", 0);
                        info.put("colored", 0);
                        info.put("author", "support@studio.example");
                        listener.onInfoReceived(info);
                    }
                } else {
                    listener.onError(task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception task) {
                listener.onError(task);
            }
        });
    }


    //INTERACTIONS-----
    @Override
    public void updateLikeCounter(final String image_id, final boolean liked) {
        System.out.println("LIKEDFIRESTORE1");
        // The part before the first "@" of the image id becomes the item id of the analytics
        // events; an id with no "@" is used whole.
        final String[] img = image_id.split("@");
        final DocumentReference sfDocRef = imagesReference.document(image_id);
        // Reading and writing likes inside one transaction makes concurrent likes from several
        // clients apply one after another instead of overwriting each other. Firestore may run
        // this function more than once if the document changes meanwhile, and the analytics calls
        // inside it then run on each attempt.
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException
            {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                // A missing likes field counts as 0.
                double newLikesCount = 0;
                if (snapshot.getDouble("likes") != null)
                    newLikesCount = snapshot.getDouble("likes");
                if (liked)
                {
                    System.out.println("DATOS de like");
                    System.out.println(newLikesCount);
                    System.out.println(image_id);
                    newLikesCount+=1;
                    // The event amount is the new total: 7 stored likes report 8.
                    GameAnalytics.addResourceEventWithFlowType(2,"LIKED",(int)newLikesCount,"like", img[0]) ;
                }
                else
                    {
                        // An unlike only lowers a positive count: 0 stays 0 and sends no dislike
                        // event, while 5 becomes 4 and the event reports 4.
                        if (newLikesCount>0)
                        {newLikesCount-=1;
                            GameAnalytics.addResourceEventWithFlowType(2,"LIKED",(int)newLikesCount,"dislike", img[0]) ;}
                }

                // Written back as a double, matching the getDouble reads elsewhere.
                transaction.update(sfDocRef, "likes", newLikesCount);
                return null;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        Log.d(TAG, "Transaction success!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.w(TAG, "Transaction failure.", e);
                    }
                });
        // Runs right after the transaction is started, not after it succeeds, so the author's
        // pending counter can change even if the image update fails.
        try {
            // The author id is the text between the first and second "_" of the image id, so
            // "a_b_c" gives "b". An id with no "_" throws ArrayIndexOutOfBoundsException, which is
            // caught, and the author counter is left alone.
            String author_user_id = image_id.split("_")[1];
            updateLikesUserCounter(author_user_id, liked);
        }catch (Exception e){}



    }

    @Override
    public void updateColoredImageCounter(String image_id) {
        // Same read, increment, write transaction as the likes counter, applied to the image's
        // colored field; a missing field starts at 0, so the first colouring stores 1.
        final DocumentReference sfDocRef = imagesReference.document(image_id);
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                double newTimesColoredCount = 0;
                if (snapshot.getDouble("colored") != null)
                    newTimesColoredCount = snapshot.getDouble("colored");
                newTimesColoredCount += 1;
                transaction.update(sfDocRef, "colored", newTimesColoredCount);


                return null;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "updateColoredImageCounter Transaction success!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "updateColoredImageCounter Transaction failure.", e);
                    }
                });

        }



    @Override
    public void updateColoredUserCounter(String image_id, final String user_id, final int pixelsCounter) {

        // The counters are kept on the user document given by user_id; transaction.update fails if
        // that document does not exist, and the failure is only logged.
        final DocumentReference sfDocRef = usersReference.document(user_id);
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                double newTimesColoredCount = 0;
                if (snapshot.getDouble("pending_colored_images") != null)
                    newTimesColoredCount = snapshot.getDouble("pending_colored_images");
                // Each call counts one more coloured image and adds pixelsCounter to the pixel
                // total: 2 images and 500 pixels with pixelsCounter 120 become 3 and 620.
                newTimesColoredCount += 1;

                double newPixelsColoredCount = 0;
                if (snapshot.getDouble("pending_colored_pixels") != null)
                    newPixelsColoredCount = snapshot.getDouble("pending_colored_pixels");

                newPixelsColoredCount += pixelsCounter;
                // Both fields go in the same transactional write, so they change together or not
                // at all.
                transaction.update(sfDocRef, "pending_colored_images", newTimesColoredCount, "pending_colored_pixels", newPixelsColoredCount);
                return null;
            }

        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "updateColoredUserCounter Transaction success!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "updateColoredUserCounter Transaction failure. ("+user_id+")", e);
                    }
                });


    }

    @Override
    public void updateLikesUserCounter(final String user_id, final boolean liked) {
        System.out.println("LIKEDFIRESTORE2");
        // updateLikeCounter calls this with the author id it takes from the image id;
        // pending_new_likes counts likes received since the last resetCounters.
        final DocumentReference sfDocRef = usersReference.document(user_id);
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                double newLikesCount = 0;
                if (snapshot.getDouble("pending_new_likes") != null)
                    newLikesCount = snapshot.getDouble("pending_new_likes");
                // A stored 0 with liked false gives -1 here, and the write below stores 0.
                if (liked)
                    newLikesCount+=1;
                else newLikesCount-=1;

                // never let the pending counter drop below zero
                transaction.update(sfDocRef, "pending_new_likes", Math.max(0,newLikesCount));
                return null;
            }

        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "updateColoredUserCounter Transaction success!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "updateColoredUserCounter Transaction failure. ("+user_id+")", e);
                    }
                });

    }

    @Override
    public void updateFollowing(final String user_id, final String email, final boolean following) {
    //when follow is executed, first we take the followed person, and we add to him the name of the follower
        final DocumentReference sfDocRef = usersReference.document(email);
        // The document belongs to the followed user, keyed by email, and user_id is the follower;
        // the part of the email before "@" becomes the analytics item id.
        final String[] emailSplitted = email.split("@");

        // A non-null user_id records a named follower in the followers list; null stands for an
        // anonymous follower and only changes the anonymous_followers count.
        if (user_id!=null) {
            db.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot snapshot = transaction.get(sfDocRef);
                    // followers holds a list string, and a missing field gives an empty list
                    // through stringToArrayList.
                    ArrayList<String> followers = stringToArrayList(snapshot.getString("followers"));
                    if (followers == null)
                        followers = new ArrayList<>();
                    if (following) {
                        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, "FOLLOW", 1f, "new_follower", emailSplitted[0]);
                        // Following twice adds the id only once; unfollowing removes one
                        // occurrence and does nothing if the id is absent.
                        if (!followers.contains(user_id))
                        followers.add(user_id);
                    } else {
                        followers.remove(user_id);
                        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, "FOLLOW", 1f, "new_unfollower", emailSplitted[0]);
                    }
                    // Stored back in ArrayList.toString form, so the ids u1 and u2 become "[u1,
                    // u2]", the form stringToArrayList parses; an empty list is stored as "[]".
                    transaction.update(sfDocRef, "followers", followers.toString());
                    return null;
                }

            })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "Transaction success!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Transaction failure.", e);
                        }
                    });
        } else
        {//by anonymous
            db.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot snapshot = transaction.get(sfDocRef);
                    // This branch sends a new_follower event with amount 0 for both follow and
                    // unfollow.
                    GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink,"FOLLOW",0f,"new_follower", emailSplitted[0]) ;
                    double newFollowCount = 0;
                    if (snapshot.getDouble("anonymous_followers")!=null)
                        newFollowCount = snapshot.getDouble("anonymous_followers");


                    // Follow adds 1 and unfollow subtracts 1, with no lower bound, so a stored 0
                    // followed by an unfollow becomes -1.
                    newFollowCount += following ? 1 : -1;
                    transaction.update(sfDocRef, "anonymous_followers", newFollowCount);


                    return null;
                }
            })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "Transaction success!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Transaction failure.", e);
                        }
                    });
        }

    }

    //SETTING INFORMATION-----
    @Override
    public void createNewUser(UserData userData) {
        // The email is the document id, which is why the read methods can return it without
        // storing it as a field.
        DocumentReference documentRef = usersReference.document(userData.getEmail());
        Map<String, Object> map = new HashMap<>();
        String fullname;
        // A null full name is stored as an empty string, since the read methods call toString on
        // fullname.
        if(userData.getFullName()!=null)
                fullname = userData.getFullName();
        else fullname = "";
        map.put("fullname", fullname );
        map.put("biography", "");
        map.put("website","");
        map.put("provider", userData.getLinkProvider() );
        // followers and created start as empty strings, which stringToArrayList reads as empty
        // lists; following comes from userData and must be non-null for toString.
        map.put("followers","");
        map.put("following", userData.getFollowing().toString());
        map.put("created", "");
        map.put("coins", userData.getCoins());
        map.put("pixels",userData.getPixels());
        map.put("q_created", 0);
        map.put("anonymous_followers", 0);
        map.put("pending_colored_pixels",0);
        map.put("pending_colored_images",0);
        map.put("pending_new_likes",0);
        map.put("total_colored_images",0);
        map.put("total_new_likes",0);
        // Written without spaces, so stringToIntArray finds no ", " to split on, Integer.parseInt
        // fails on the whole string and the caught exception returns ten zeros, the same values
        // this string holds.
        map.put("coloredByCategory","[0,0,0,0,0,0,0,0,0,0]");
        map.put("consecutive_days",0);
        map.put("last_session_date",0L);
        map.put("last_claimed_bonus_date", 0L);
        map.put("approved_images", false);

        // set replaces the whole document, so calling this for an existing user resets its
        // counters, lists and flags.
        documentRef.set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid)
            {
                Log.i(TAG, "UserData updated.");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.w(TAG, "Error adding document", e);
                    }
                });

        // Each achievement in AchievementManager's list gets its own document keyed by its id,
        // with zero steps, locked and unclaimed. These writes run separately from the user
        // document and from each other, and updateAchievement needs them to exist because it uses
        // update.
        final CollectionReference achievementsReference = usersReference.document(userData.getEmail()).collection("achievements");
        AchievementManager achievementManager = new AchievementManager();
        for (final AchievementGO achievement : achievementManager.list) {
            Map<String, Object> mapAchievement = new HashMap<>();
            mapAchievement.put("id", achievement.id);
            mapAchievement.put("steps", 0);
            mapAchievement.put("unlocked", false);
            mapAchievement.put("claimed", false);
            achievementsReference.document(achievement.id).set(mapAchievement).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid)
                {
                    Log.i(TAG, achievement.id + " added");
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e)
                        {
                            Log.w(TAG, achievement.id + " not addded", e);
                        }
                    });
        }

    }

    @Override
    public void updateUser(UserData userData) {
        // update changes only the fields in the map and fails if the document does not exist; a
        // failure is only logged.
        DocumentReference documentRef = usersReference.document(userData.getEmail());
        Map<String, Object> map = new HashMap<>();
        map.put("fullname", userData.getFullName());
        map.put("biography", userData.getBio());
        map.put("website", userData.getWeb());
        map.put("provider", userData.getLinkProvider());
        // followers, anonymous_followers, the pending counters and approved_images are not in the
        // map, so this write leaves alone the values that the transactional methods change.
        map.put("following", userData.getFollowing().toString());
        map.put("created", userData.getCreated().toString());
        System.out.println("sending created string: " + userData.getCreated().toString());
        // q_created is derived from the list, so three created ids store 3.
        map.put("q_created", userData.getCreated().size());
        map.put("coins", userData.getCoins());
        map.put("pixels",userData.getPixels());
        map.put("total_colored_images", userData.getTotalColoredTimes());
        map.put("total_new_likes", userData.getTotalNewLikes());
        // Arrays.toString gives "[1, 0, 4, ...]" with ", " separators, which matches the split in
        // stringToIntArray.
        map.put("coloredByCategory", Arrays.toString(userData.getColoredByCategory()));
        map.put("consecutive_days",userData.getConsecutiveDays());
        map.put("last_session_date",userData.getLastSessionDate());
        map.put("last_claimed_bonus_date", userData.getLastClaimedBonusDate());

        documentRef.update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid)
            {
                Log.i(TAG, "UserData updated.");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    @Override
    public void insertImage(String author, Date date, int category, String image_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("author",author);
        map.put("category",category);
        map.put("file",image_id);
        map.put("date", date);
        map.put("likes", 0);
        map.put("colored", 0);
        // rating starts at 0 and getPagedImageFeed fetches only rating > 0, so a new image stays
        // out of that feed until its rating is raised elsewhere; image_id is both the document id
        // and the file field.
        map.put("rating",0);

        imagesReference.document(image_id).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                System.out.println("new image in database");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    @Override
    public void updateUserGallery(String user_id, String image_id, String image_author, boolean completed, boolean liked, boolean add) {
        Map<String, Object> map = new HashMap<>();
        map.put("completed",completed);
        map.put("liked",liked);
        map.put("author", image_author);

        // With add true the gallery entry is written, replacing any earlier one for the same
        // image; with false it is deleted and completed, liked and image_author are ignored.
        if (add)
        {
            usersReference.document(user_id).collection("gallery").document(image_id).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid)
                {
                    System.out.println("progress updated");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    Log.w(TAG, "Error adding document", e);
                }
            });
        } else
        {
            usersReference.document(user_id).collection("gallery").document(image_id).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid)
                {
                    System.out.println("progress removed");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    Log.w(TAG, "Error adding document", e);
                }
            });
        }

    }
    @Override
    public void updateAchievement(String user_id, final String achievement_id, int steps, boolean unlocked, boolean claimed) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", achievement_id);
        map.put("steps", steps);
        map.put("unlocked", unlocked);
        map.put("claimed", claimed);
        // update fails when the achievement document is missing; createNewUser and getAchievements
        // are the methods here that create those documents.
        usersReference.document(user_id).collection("achievements").document(achievement_id).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                System.out.println("achievement " + achievement_id +" updated");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding achievement " + achievement_id, e);
                    }
                });
    }

    @Override
    public void updateCreatedImages(String user_id, final String image_id, final boolean added) {
        // created is a list string on the user document, changed in a transaction so concurrent
        // additions and removals do not overwrite each other.
        final DocumentReference sfDocRef = usersReference.document(user_id);
        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(sfDocRef);
                ArrayList<String> created = stringToArrayList(snapshot.getString("created"));
                if (created==null) created = new ArrayList<>();
                if (added) {
                    // Adding an id already present or removing an absent one leaves the list
                    // unchanged; q_created is not touched here, and updateUser recomputes it from
                    // the list size.
                    if(!created.contains(image_id))created.add(image_id);
                }
                else {created.remove(image_id);}
                transaction.update(sfDocRef, "created", created.toString());
                return null;
            }

        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Transaction success!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Transaction failure.", e);
                    }
                });

        }

    /**
     * Returns the named followers of a user plus one extra entry that encodes the anonymous
     * follower count.
     */
    public void getFollowers(String user_id, final FirestoreListener listener) {
        usersReference.document(user_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // An unsuccessful read returns here without a callback; the listener's
                        // onError is reached from the failure listener below.
                        if (!task.isSuccessful()) return;
                        DocumentSnapshot document = task.getResult();
                        ArrayList<String> followers = new ArrayList<>();

                        // A missing user document gives an empty list with no anonymous entry.
                        if (document.exists())
                        {   if (document.getData().get("followers")!=null)
                            {
                                followers = stringToArrayList(document.getData().get("followers").toString());
                            }
                            // The last element is "anon_" followed by the anonymous count, so 3
                            // anonymous followers add "anon_3"; anonymous_followers is unboxed
                            // without a check and must exist.
                            followers.add("anon_"+document.getDouble("anonymous_followers").intValue());
                        }
                        listener.onFollowersReceived(followers);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception task) {
                        Log.w(TAG, "Error getting followers.", task);
                        listener.onError(task);
                    }
                })
        ;
    }

    @Override
    public void getGallery(final String user_id, final FirestoreListener listener) {
        final ArrayList<ImageInfo> gallerylist=new ArrayList<>();
        usersReference.document(user_id)
                .collection("gallery")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful())
                        {
                            for (QueryDocumentSnapshot document : task.getResult())
                            {
                                ImageInfo image = new ImageInfo();
                                // Gallery documents are keyed by image id, so the file is the
                                // document id; a missing author falls back to the gallery owner's
                                // id.
                                image.setAuthor(document.getString("author") == null ? user_id:document.getString("author"));
                                image.setFile(document.getId());
                                // completed and liked are read as they are; updateUserGallery
                                // always writes both.
                                image.setFinished(document.getBoolean("completed"));
                                image.setLiked(document.getBoolean("liked"));
                                gallerylist.add(image);

                            }
                            listener.onGalleryReceived(gallerylist);

                        } else {
                            Log.w(TAG, "Error getting gallery.", task.getException());
                            listener.onError(task.getException());
                        }
                    }
                })
        ;
    }

    @Override
    public void getRemovedImages(String user_id, final FirestoreListener listener) {
        final ArrayList<ImageInfo> gallerylist=new ArrayList<>();
        usersReference.document(user_id)
                .collection("removed_images")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful())
                        {if (task.getResult().size()==0)
                        {
                            // An empty collection and a failed read both give
                            // onGalleryReceived(null), so callers never get an empty list from
                            // this method.
                            listener.onGalleryReceived(null);
                            return;
                        }
                            for (QueryDocumentSnapshot document : task.getResult())
                            {
                                ImageInfo image = new ImageInfo();
                                // The file comes from each document's id field, not from the
                                // document id as in getGallery.
                                image.setFile(document.getString("id"));
                                gallerylist.add(image);

                            }
                            listener.onGalleryReceived(gallerylist);

                        } else {
                            Log.w(TAG, "Error getting removed images.", task.getException());
                            listener.onGalleryReceived(null);
                        }
                    }
                })
        ;

    }

    @Override
    public void removeDeletedNotification(final String user_id) {
        // approved_images is cleared without waiting for or checking the result; getProfileInfo
        // reads this flag.
        usersReference.document(user_id)
                .update("approved_images",false);
        // Each removed_images entry is then deleted with its own request, and no deletion result
        // is observed, so a failed delete leaves that entry behind.
        usersReference.document(user_id)
                .collection("removed_images")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful())
                        {

                            for (QueryDocumentSnapshot document : task.getResult())
                            {

                                usersReference.document(user_id)
                                        .collection("removed_images")
                                        .document(document.getId())
                                        .delete();

                            }


                        } else {
                            Log.w(TAG, "Error removing notification.", task.getException());
                        }
                    }
                })
        ;

    }

    //Achievements
    @Override
    public void getAchievements( final String user_id,final FirestoreListener listener) {
        final ArrayList<AchievementGO> achievementsList = new ArrayList<>();

        usersReference.document(user_id).collection("achievements")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // A user with no achievement documents gets them created from
                            // AchievementManager's list, but the listener receives the still empty
                            // list, so the new entries appear only on a later call.
                            if (task.getResult().isEmpty())
                            {   final CollectionReference achievementsReference = usersReference.document(user_id).collection("achievements");
                                final AchievementManager achievementManager = new AchievementManager();
                                for (final AchievementGO achievement : achievementManager.list) {
                                    Map<String, Object> mapAchievement = new HashMap<>();
                                    mapAchievement.put("id", achievement.id);
                                    mapAchievement.put("steps", 0);
                                    mapAchievement.put("unlocked", false);
                                    mapAchievement.put("claimed", false);
                                    achievementsReference.document(achievement.id).set(mapAchievement).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid)
                                        {
                                            Log.i(TAG, achievement.id + " added");
                                        }
                                    })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e)
                                                {
                                                    Log.w(TAG, achievement.id + " not addded", e);
                                                }
                                            });

                                }
                                listener.onAchievementsReceived(achievementsList);

                            } else
                            {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    AchievementGO achievementGO = new AchievementGO();
                                    // claimed, unlocked and steps are unboxed without checks, so
                                    // all three must be present on each document.
                                    boolean claimed = document.getBoolean("claimed");
                                    boolean unlocked = document.getBoolean("unlocked");
                                    achievementGO.id = document.getId();
                                    achievementGO.currentSteps = document.getDouble("steps").intValue();
                                    // claimed wins over unlocked: unlocked alone gives state 1,
                                    // claimed gives 2 either way, and with neither the state keeps
                                    // AchievementGO's default.
                                    if (unlocked) achievementGO.state = 1;
                                    if (claimed) achievementGO.state = 2;

                                    achievementsList.add(achievementGO);
                                }
                                listener.onAchievementsReceived(achievementsList);
                            }

                        } else {
                            Log.w(TAG, "Error getting achievements.", task.getException());
                            listener.onError(task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Only logs; the complete branch above is what reports an unsuccessful read to
                    // the listener.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error getting achievements", e);
                    }
                });
    }

    @Override
    public void resetCounters(String user_id) {
        // Sets the three pending counters that the transactional methods increase back to zero and
        // leaves the totals as they are; update fails if the user document is missing.
        DocumentReference documentRef = usersReference.document(user_id);
        Map<String, Object> map = new HashMap<>();
        map.put("pending_colored_pixels", 0);
        map.put("pending_colored_images", 0);
        map.put("pending_new_likes", 0);

        documentRef.update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid)
            {
                Log.i(TAG, "UserData updated.");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.w(TAG, "Error adding document", e);
                    }
                });

    }


    //OTHER  METHODS-----

    private ArrayList<String> stringToArrayList(String input)
{
    // Parses a list stored in ArrayList.toString form: "[a, b]" loses its brackets to become "a,
    // b" and is split on ", " into "a" and "b". null, "" and "[]" all give an empty list, and
    // items that contain ", " or brackets do not come back as they were stored.
    ArrayList<String> returnList = new ArrayList<>();
    if (input==null) return returnList; //RETURN EMPTY ARRAYLIST
    else try
    {
        String arrayFromString = input.replace("[", "").replaceAll("]", "");
        // Needed because splitting an empty string would give a list with one empty item instead
        // of no items.
        if (arrayFromString.length() == 0) return returnList; //RETURN EMPTY ARRAYLIST
        else returnList = new ArrayList<String>(Arrays.asList(arrayFromString.split(", ")));
        return returnList;
    } catch (Exception e)
    {return returnList;}
}

    /**
     * Parses a stored per-category count string into ints; it never returns null, and whatever
     * fails to parse is left as zero.
     */
    private int[] stringToIntArray(String input) {
        // Ten slots, matching the ten zeros createNewUser stores.
        int[] returnList = new int[10];
        if (input==null) return returnList; //RETURN ZEROED ARRAY
        else try
        {
            String arrayFromString = input.replace("[", "").replaceAll("]", "");
            if (arrayFromString.length() == 0) return returnList; //RETURN ZEROED ARRAY
            else
            {
                // Fewer than ten items leave the remaining slots at zero, so "[4, 2]" gives 4, 2
                // and eight zeros.
                String[] items =arrayFromString.split(", ");

                for (int i=0; i<items.length;i++)
                {
                    // A non-numeric item throws, the exception is caught and the slots parsed so
                    // far are returned with zeros after them, so "[3, x, 5]" gives 3 then nine
                    // zeros; an eleventh item goes past the end and returns the first ten in the
                    // same way.
                    returnList[i] = Integer.parseInt(items[i]);
                }
            }
            return returnList;
        } catch (Exception e)
        {return returnList;}

    }

}
