package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import group.pals.android.lib.ui.lockpattern.prefs.PatternPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;
import group.pals.android.lib.ui.lockpattern.util.LockPatternException;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

/**
 * 手势密码界面。
 * <p>
 * 以 {@link #ACTION_CREATE_PATTERN} 启动：创建图案，画两次且一致（至少 {@link #MIN_DOTS} 个点），按 PatternPrefs 的
 * 自动保存设置存到 {@link #EXTRA_MANAGER_ID} 指定的用户下，返回 RESULT_OK（图案在 {@link #EXTRA_PATTERN}）。
 * <p>
 * 以 {@link #ACTION_COMPARE_PATTERN} 启动：与保存的图案比对。一致时返回 RESULT_OK（extra "finger_verify_ok"），按返回键
 * 时返回 RESULT_CANCELED（extra "finger_verify_cancel"），同 ValidatePwdActivity 的 2401 结果；
 * 错误次数达到 SecurityPrefs 的上限时回调 {@link Callback#onMaxRetriesReached()} 并返回 {@link #RESULT_FAILED}
 * （extra "gesture_verify_failed"）；
 * “忘记手势密码”“使用登录密码验证”分别回调 {@link Callback#onForgotPattern}、{@link Callback#onUsePassword} 后关闭（RESULT_CANCELED）。
 * <p>
 * RESULT_OK 和 RESULT_FAILED 的结果都原样带回启动时的 "data" extra。
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    /**
     * 启动前由调用方设置的回调
     */
    public static Callback callback;
    /**
     * extra：调用方的类名
     */
    public static final String EXTRA_CALLER = LockPatternActivity.class.getName() + ".caller";
    /**
     * action：创建图案
     */
    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
    /**
     * action：比对图案
     */
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
    /**
     * 启动前设置（isNeededAuth）：为 true 时显示“忘记手势密码”和“使用登录密码验证”
     */
    public static boolean needsAuthOptions;
    /**
     * extra：图案所属的用户（PatternPrefs 的 managerId）
     */
    public static final String EXTRA_MANAGER_ID = LockPatternActivity.class.getName() + ".manager_id";
    /**
     * 创建结果中的图案（char[]，即保存的值）
     */
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";
    /**
     * 错误次数达到上限时的结果码（2）
     */
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    /**
     * 图案至少连接的点数
     */
    public static final int MIN_DOTS = 4;

    private LockPatternView patternView;
    private TextView infoView;
    private boolean createMode;
    private String managerId;
    private char[] firstPattern;
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_lock_pattern);
        createMode = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        managerId = getIntent().getStringExtra(EXTRA_MANAGER_ID);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.alp_title)).setText(!TextUtils.isEmpty(title) ? title
                : createMode ? "设置手势密码" : "验证手势密码");
        infoView = (TextView) findViewById(R.id.alp_info);
        infoView.setText("请绘制解锁图案");
        patternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
        patternView.setOnPatternListener(this);
        patternView.setInStealthMode(!createMode && DisplayPrefs.isStealthMode(this));
        findViewById(R.id.alp_layout_buttons).setVisibility(needsAuthOptions ? View.VISIBLE : View.GONE);
        findViewById(R.id.alp_button_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onForgotPattern(LockPatternActivity.this);
                }
                finish();
            }
        });
        findViewById(R.id.alp_button_use_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onUsePassword(LockPatternActivity.this);
                }
                finish();
            }
        });
    }

    @Override
    public void onPatternDetected(List<Integer> cells) {
        char[] pattern = encode(cells);
        if (createMode) {
            if (firstPattern == null) {
                if (cells.size() < MIN_DOTS) {
                    showWrong("至少连接" + MIN_DOTS + "个点，请重新绘制");
                    return;
                }
                firstPattern = pattern;
                patternView.clearPattern();
                infoView.setText("请再次绘制解锁图案");
            } else if (Arrays.equals(firstPattern, pattern)) {
                if (PatternPrefs.isAutoSavePattern(this)) {
                    PatternPrefs.savePattern(this, pattern, managerId);
                }
                setResult(RESULT_OK, resultIntent().putExtra(EXTRA_PATTERN, pattern));
                finish();
            } else {
                firstPattern = null;
                showWrong("与上次绘制不一致，请重新绘制");
            }
        } else if (Arrays.equals(PatternPrefs.loadPattern(this, managerId), pattern)) {
            setResult(RESULT_OK, resultIntent().putExtra("finger_verify_ok", "finger_verify_ok"));
            finish();
        } else if (++retryCount >= SecurityPrefs.getMaxRetries(this)) {
            if (callback != null) {
                callback.onMaxRetriesReached();
            }
            setResult(RESULT_FAILED, resultIntent().putExtra("gesture_verify_failed", "gesture_verify_failed"));
            finish();
        } else {
            showWrong("手势密码错误，还可以再输入" + (SecurityPrefs.getMaxRetries(this) - retryCount) + "次");
        }
    }

    @Override
    public void onBackPressed() {
        if (!createMode && callback != null) {
            callback.onBackPressed(this);
        }
        if (!createMode) {
            setResult(RESULT_CANCELED, new Intent().putExtra("finger_verify_cancel", "finger_verify_cancel"));
        }
        super.onBackPressed();
    }

    private void showWrong(String message) {
        patternView.setWrong();
        infoView.setText(message);
    }

    private Intent resultIntent() {
        return new Intent().putExtra("data", getIntent().getSerializableExtra("data"));
    }

    /**
     * 保存和比对用的图案编码：格子序号串的 SHA-1（十六进制）
     */
    static char[] encode(List<Integer> cells) {
        StringBuilder sb = new StringBuilder();
        for (int cell : cells) {
            sb.append(cell);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
            sb.setLength(0);
            for (byte x : digest) {
                sb.append(String.format("%02x", x));
            }
        } catch (Exception e) {
            throw new LockPatternException();
        }
        return sb.toString().toCharArray();
    }

    /**
     * 调用方在启动前设置的回调
     */
    public interface Callback {
        /**
         * 错误次数达到上限
         */
        void onMaxRetriesReached();

        /**
         * 验证时按了返回键
         */
        void onBackPressed(Activity activity);

        /**
         * 使用登录密码验证
         */
        void onUsePassword(Activity activity);

        /**
         * 忘记手势密码
         */
        void onForgotPattern(Activity activity);
    }
}
