package com.cydelor.billing.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get the message by calling
 * {@link #getMessage()}. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int responseCode;
    String message;

    public IabResult(int result, String message) {
        this.responseCode = result;
        // A null, empty or whitespace-only message is replaced by the code's description alone;
        // any other text gets the description appended.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(result);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(result) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success; every other value, negative ones included, is a failure.
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
