// Stand-in for blankj utilcode's FileUtils (obfuscated to b): getFileByPath.
package com.blankj.utilcode.util;

import java.io.File;

public final class b_2 {

    private b_2() {
    }

    public static File a(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }
}
