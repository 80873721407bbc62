// Stands in for the Xiaomi push SDK's logger interface, which the app implements to receive the SDK's log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
