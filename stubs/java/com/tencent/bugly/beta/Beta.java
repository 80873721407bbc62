// Stands in for Bugly's Beta hot-fix module: no patch is ever downloaded or installed.
package com.tencent.bugly.beta;

public class Beta {

    public static void installTinker(Object applicationLike) {
    }
}
