// Stand-in for Firebase Cloud Functions: what a function returned (made only when a test lets calls succeed).
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
