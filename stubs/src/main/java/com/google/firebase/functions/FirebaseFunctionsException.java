// Stand-in for Firebase Cloud Functions: a failed call.
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {
    FirebaseFunctionsException(String message) {
        super(message);
    }
}
