/*
 * Base activity that checks runtime permissions and requests them when missing. permissionCheck
 * and onRequestPermissionsResult share one request code. The result handler only warns with a
 * Toast on denial; it does not retry the caller's action.
 */
package com.melrolix.library.jsinterface.base;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 带动态权限检查的 Activity（插件宿主与各页面的基类）。
 */
public class BasePermissionActivity extends AppCompatActivity {

    /**
     * Results that carry a different request code are left to super and the subclasses.
     */
    private static final int PERMISSION_REQUEST_CODE = 9001;

    /**
     * 权限已全部授予时返回 true；否则发起申请并返回 false（调用方本次不再继续）。
     */
    public boolean permissionCheck(String[] perms) {
        // An empty array passes the loop and returns true without asking.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                // On the first missing permission, the whole array is requested, not just the
                // missing one.
                ActivityCompat.requestPermissions(this, perms, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty grantResults, which shows no Toast. After a grant,
        // nothing here re-runs the blocked action, so the caller has to trigger it again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "开启所需要的权限才能正常使用客户端", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }
}
