// Stands in for the Xiaomi push client: no push server; registration is logged and aliases are kept on the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike Xiaomi's client, this never reaches a push server or receiver: registration is only
 * logged and alias changes are saved locally at once.
 */
public class MiPushClient {

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_ALIASES = "aliases";

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId + " (no push server connected)");
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(getAllAlias(context));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        Logger.log("setAlias " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(getAllAlias(context));
        aliases.remove(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        Logger.log("unsetAlias " + alias);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
