// Stand-in for Firebase Cloud Functions: what a function returned (never made, as no call succeeds).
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
