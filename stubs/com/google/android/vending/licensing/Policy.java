// Stand-in for the Play licensing library (Policy): a plain stand-in, not the real library.
package com.google.android.vending.licensing;

public interface Policy {

    /** The licence server's answer that the app is not licensed to this user. */
    int NOT_LICENSED = 0x0231;
}
