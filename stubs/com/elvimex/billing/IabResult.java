// Stand-in for the in-app billing helper classes (IabResult): a plain stand-in, not the store's
// billing service.
package com.elvimex.billing;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /** response 0 is success, any other value a failure. */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
