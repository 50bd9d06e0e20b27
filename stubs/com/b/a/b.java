// Stand-in for an obfuscated analytics SDK that can't be had: the activities report their resume and
// pause to it. It records nothing and sends nothing.
package com.b.a;

import android.content.Context;

public final class b {
    private b() {
    }

    /** A screen came to the front. */
    public static void b(Context context) {
    }

    /** A screen left the front. */
    public static void a(Context context) {
    }
}
