// Stands in for an unidentified third-party SDK bootstrap: nothing to start.
package com.thirdparty.init;

import android.app.Application;

public class SdkInitializer {

    public static void init(Application application) {
    }
}
