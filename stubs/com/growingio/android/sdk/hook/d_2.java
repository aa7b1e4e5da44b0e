// Stand-in for GrowingIO's Configuration builder (obfuscated to d): every setter is a no-op
// that returns this.
package com.growingio.android.sdk.hook;

public class d_2 {

    public d_2 a(boolean value) {
        return this;
    }

    public d_2 a() {
        return this;
    }

    public d_2 b() {
        return this;
    }

    public d_2 a(String channel) {
        return this;
    }

    public d_2 b(String trackerHost) {
        return this;
    }

    public d_2 c(String value) {
        return this;
    }

    public d_2 d(String value) {
        return this;
    }

    public d_2 e(String hybridJsSdkUrlPrefix) {
        return this;
    }
}
