package group.pals.android.lib.ui.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import group.pals.android.lib.ui.lockpattern.prefs.PatternPrefs;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

/**
 * Creates a pattern through LockPatternActivity, then verifies it (one wrong try, then the right
 * one). The plain Application keeps the app's start-up out of this library test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternActivityTest {
    private static final String USER = "13800000000";

    @Test
    public void createThenVerifyPattern() {
        Application app = RuntimeEnvironment.getApplication();
        PatternPrefs.setAutoSavePattern(app, true);

        Activity create = Robolectric.buildActivity(LockPatternActivity.class,
                new Intent(LockPatternActivity.c, null, app, LockPatternActivity.class)
                        .putExtra(LockPatternActivity.n, USER)).setup().get();
        draw(create, 0, 1, 2);
        assertFalse(create.isFinishing()); // too short
        draw(create, 0, 4, 8, 5);
        draw(create, 0, 4, 8, 5);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(PatternPrefs.loadPattern(app, USER) != null);

        Activity compare = Robolectric.buildActivity(LockPatternActivity.class,
                new Intent(LockPatternActivity.d, null, app, LockPatternActivity.class)
                        .putExtra(LockPatternActivity.n, USER).putExtra("data", "msg")).setup().get();
        draw(compare, 0, 4, 8, 7);
        assertFalse(compare.isFinishing());
        draw(compare, 0, 4, 8, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(compare).getResultCode());
        assertEquals("msg", shadowOf(compare).getResultIntent().getSerializableExtra("data"));
    }

    /** Touches the centres of the given cells (0-8, row by row) in one stroke. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.alp_view_lock_pattern);
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action,
                    (view.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f),
                    (view.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f), 0));
        }
    }
}
