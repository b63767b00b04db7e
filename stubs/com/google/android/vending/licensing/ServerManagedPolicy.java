// Stand-in for the Play licensing library (ServerManagedPolicy): a plain stand-in, not the real
// library. It keeps nothing: the stand-in licence server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
