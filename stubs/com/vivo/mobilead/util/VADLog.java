// Stand-in for vivo's ad SDK (not served by any registry): its log.
package com.vivo.mobilead.util;

import android.util.Log;

public class VADLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
