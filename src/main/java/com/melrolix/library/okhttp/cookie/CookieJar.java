package com.melrolix.library.okhttp.cookie;

public interface CookieJar extends okhttp3.CookieJar {
    // 没有做任何事情，只是给这个类他自己取了个名字
}
