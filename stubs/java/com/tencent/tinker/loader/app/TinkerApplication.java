// Stands in for Tinker's TinkerApplication (hot-fix host): the manifest's Application, which creates the ApplicationLike and forwards to it.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class TinkerApplication extends Application {

    private final int tinkerFlags;
    private final String delegateClassName;
    private DefaultApplicationLike applicationLike;

    public TinkerApplication() {
        this(0x7, "com.alretec.reader.app.MainApplication");
    }

    protected TinkerApplication(int tinkerFlags, String delegateClassName) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Unlike Tinker, which loads any installed patch before creating the delegate, this loads
        // none and gives the delegate an empty result intent.
        try {
            applicationLike = (DefaultApplicationLike) Class.forName(delegateClassName, false, getClassLoader())
                    .getConstructor(Application.class, int.class, boolean.class, long.class, long.class, Intent.class)
                    .newInstance(this, tinkerFlags, false, SystemClock.elapsedRealtime(), System.currentTimeMillis(), new Intent());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + delegateClassName, e);
        }
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }
}
