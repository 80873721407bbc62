// Stands in for the APK channel reader: the channel is the name of the APK's META-INF/channel_<name> entry, else the default.
package com.channel.reader.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    private static final String PREFIX = "META-INF/channel_";

    public static String getChannel(Context context, String defaultChannel) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk != null) {
            try (ZipFile zip = new ZipFile(apk)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
                        return name.substring(PREFIX.length());
                    }
                }
            } catch (Exception e) {
                // no readable APK (as under Robolectric): the default applies
            }
        }
        return defaultChannel;
    }
}
