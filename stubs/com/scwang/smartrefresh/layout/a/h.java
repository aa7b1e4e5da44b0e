// Stand-in for SmartRefreshLayout's RefreshLayout interface (obfuscated to a.h), with the
// members the app calls.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.c_2;

public interface h {

    // setOnRefreshListener
    h b(c_2 listener);

    // 刷新开始时调用的开关(未辨明)，此处不起作用
    h c(boolean enabled);

    // finishRefresh(延迟毫秒)
    h g(int delayed);

    // finishRefresh
    h v();
}
