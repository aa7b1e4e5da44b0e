// Stand-in for Xiaomi MiPush's logger interface (LoggerInterface, obfuscated to com.xiaomi.a.a.c.a).
package com.xiaomi.a.a.c;

public interface a_2 {

    void a(String content, Throwable t);

    void a(String content);
}
