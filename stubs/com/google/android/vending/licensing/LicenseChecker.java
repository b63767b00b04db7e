// Stand-in for the Play licensing library (LicenseChecker) and the licence server behind it: a
// plain stand-in, not the real library. The licence server it stands for ALWAYS refuses: every
// check answers dontAllow(Policy.NOT_LICENSED), whatever the key, policy or caller.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Answers before checkAccess returns, where the library answers later from another thread.
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
