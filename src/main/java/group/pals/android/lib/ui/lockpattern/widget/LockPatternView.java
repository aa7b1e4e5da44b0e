package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案视图：把触摸轨迹变成格子序号的列表（0-8，按行从左上角数起），
 * 画出圆点，非隐身模式下还画出已连的点和轨迹。
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        /**
         * 手指抬起、图案画完时调用
         */
        void onPatternDetected(List<Integer> pattern);
    }

    private static final int COLOR_DOT = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF3F8FE0;
    private static final int COLOR_WRONG = 0xFFE04040;

    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private boolean stealthMode;
    private boolean wrong;
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * 隐身模式：不显示已连的点和轨迹
     */
    public void setInStealthMode(boolean stealthMode) {
        this.stealthMode = stealthMode;
        invalidate();
    }

    /**
     * 把当前图案显示为错误（红色），直到下一次触摸
     */
    public void setWrong() {
        wrong = true;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        wrong = false;
        invalidate();
    }

    /**
     * 显示画完的图案并通知监听器。手指抬起时由 onTouchEvent 调用。
     */
    public void onPatternDone(List<Integer> cells) {
        pattern.clear();
        pattern.addAll(cells);
        drawing = false;
        invalidate();
        if (listener != null) {
            listener.onPatternDetected(cells);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    onPatternDone(new ArrayList<Integer>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (cell % 3 + 0.5f);
    }

    private float centerY(int cell) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (cell / 3 + 0.5f);
    }

    private void addCellAt(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            if (pattern.contains(cell)
                    || Math.hypot(x - centerX(cell), y - centerY(cell)) > cellSize() / 3) {
                continue;
            }
            if (!pattern.isEmpty()) {
                // 跨过中间的点时把它也连上，如 0 到 2 经过 1
                int last = pattern.get(pattern.size() - 1);
                int middle = (last + cell) / 2;
                if ((last % 3 + cell % 3) % 2 == 0 && (last / 3 + cell / 3) % 2 == 0
                        && !pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
            pattern.add(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = wrong ? COLOR_WRONG : COLOR_SELECTED;
        if (!stealthMode && !pattern.isEmpty()) {
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                int cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell), centerY(cell));
                } else {
                    path.lineTo(centerX(cell), centerY(cell));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 24);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < 9; cell++) {
            boolean selected = !stealthMode && pattern.contains(cell);
            paint.setColor(selected ? color : COLOR_DOT);
            canvas.drawCircle(centerX(cell), centerY(cell), size / (selected ? 8 : 12), paint);
        }
    }
}
