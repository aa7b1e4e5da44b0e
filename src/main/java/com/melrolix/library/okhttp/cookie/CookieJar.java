package com.melrolix.library.okhttp.cookie;

import c.m;

public interface CookieJar extends m {
    // 没有做任何事情，只是给这个类他自己取了个名字
}
