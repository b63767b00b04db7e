// Stand-in for the Play licensing library (AESObfuscator): a plain stand-in, not the real
// library. It obfuscates nothing: the stand-in licence server keeps no answers to store.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
