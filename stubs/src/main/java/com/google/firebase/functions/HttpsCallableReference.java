// Stand-in for Firebase Cloud Functions: a callable function, which cannot be reached (so a purchase check never passes).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        source.setException(new FirebaseFunctionsException("UNAVAILABLE: function " + name + " cannot be reached"));
        return source.getTask();
    }
}
