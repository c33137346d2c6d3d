// Stand-in for the Tapcore SDK's entry class (not the real SDK), placed in the app's package (com.aldelia.runtime) as the SDK asks: run(Context) starts the SDK, here recorded in the log (tag "Tapcore").
package com.aldelia.runtime;

import android.content.Context;
import android.util.Log;

public class Runable {
    public static void run(Context context) {
        Log.i("Tapcore", "started for " + context.getPackageName());
    }
}
