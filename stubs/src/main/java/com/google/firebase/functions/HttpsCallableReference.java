// Stand-in for Firebase Cloud Functions: a callable function, which cannot be reached (so a purchase check never passes),
// unless a test sets testResult.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;
    /** Tests only (main code and the phone never set it): when not null, every call succeeds with this data. */
    public static Object testResult;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (testResult != null) return Tasks.forResult(new HttpsCallableResult(testResult));
        return Tasks.forException(new FirebaseFunctionsException("UNAVAILABLE: function " + name + " cannot be reached"));
    }
}
