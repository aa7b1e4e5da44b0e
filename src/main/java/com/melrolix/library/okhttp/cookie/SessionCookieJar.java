package com.melrolix.library.okhttp.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import com.melrolix.library.okhttp.CookieStore;
import com.melrolix.library.okhttp.cookie.cache.CachedCookie;
import com.melrolix.library.okhttp.cookie.cache.MemoryCookieCache;
import com.melrolix.library.okhttp.cookie.persistence.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在持久化的基础上，又增加了SessionCookie的处理
 */
public class SessionCookieJar implements CookieJar {

    private MemoryCookieCache memoryStore;
    private PersistentCookieStore persistentStore;
    private CookieStore sessionCookies;

    /**
     * @param cache             内存缓存
     * @param persistentStore   永久存储
     * @param sessionCookieHost 额外附加到每个请求的Cookie列表
     */
    public SessionCookieJar(MemoryCookieCache cache,
                            PersistentCookieStore persistentStore,
                            CookieStore sessionCookieHost) {
        this.memoryStore = cache;
        this.persistentStore = persistentStore;
        this.sessionCookies = sessionCookieHost;
        memoryStore.addCookies(persistentStore.loadCookies());
    }

    /**
     * 保存从response header中拿到的cookie
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        try {
            memoryStore.addCookies(list);
            persistentStore.saveCookies(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载cookie
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> needToRemove = new ArrayList<>();
        List<Cookie> cookies = new ArrayList<>();
        try {
            CopyOnWriteArrayList<CachedCookie> cookieCopyOnWriteArrayList = memoryStore.getCookies();
            for (int i = 0; i < cookieCopyOnWriteArrayList.size(); i++) {
                CachedCookie cachedCookie = cookieCopyOnWriteArrayList.get(i);
                Cookie cookie = cachedCookie.getCookie();
                if (isExpired(cookie)) {
                    //记录下过期的cookie，之后从缓存里移除
                    needToRemove.add(cookie);
                } else if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            memoryStore.removeCookies(needToRemove);
            persistentStore.removeCookies(needToRemove);
            /**
             * 附加sessionCookies中的全部Cookie
             */
            List<Cookie> sessionCookieList = sessionCookies.getCookies();
            for (int i = 0; i < sessionCookies.getCookies().size(); i++) {
                Cookie cookie = sessionCookieList.get(i);
                cookies.add(cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookies;
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

}
