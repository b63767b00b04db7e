// Stand-in for the Play licensing library (LicenseCheckerCallback): a plain stand-in, not the
// real library.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
