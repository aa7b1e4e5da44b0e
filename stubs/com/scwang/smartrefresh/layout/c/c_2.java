// Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated to c.c).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c_2 {

    // onRefresh
    void a_(h refreshLayout);
}
