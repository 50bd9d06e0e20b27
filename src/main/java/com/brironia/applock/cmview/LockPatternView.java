/*
 * A touch-driven 3x3 pattern grid. Touch events pass each finger position to detectCell, which
 * maps it to a dot and adds that dot to both the ordered list pattern and the grid drawn. It then
 * reports to a PatternListener, handing over a copy of the list so later changes don't reach the
 * listener. onDraw reads the same pattern, drawn, displayMode and touch point, so every state
 * change ends in invalidate. A caller usually hears onPatternDetected, then calls
 * setDisplayMode(Wrong) or disableInput, and later reset to take the next drawing.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.brironia.applock.util.ConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid on which a pattern is drawn with a finger. Whether the drawn line shows
 * ("pattern_show") and whether each new dot vibrates ("is_haptic_feeback") are read from
 * ConfigStore when a drawing starts.
 */
public class LockPatternView extends View {

    /**
     * Side of the grid; the digits 1-9 from patternToString and the midpoint rule in detectCell
     * both assume 3.
     */
    private static final int SIZE = 3;
    /**
     * Used only when the parent puts no bound on a side; scaled by density, so 280dp at density
     * 2.0 is 560px.
     */
    private static final int DEFAULT_SIDE_DP = 280;
    private static final int COLOR_DOT = 0xFFBDBDBD;
    private static final int COLOR_CORRECT = 0xFF43A047;
    private static final int COLOR_WRONG = 0xFFE53935;

    /**
     * pattern keeps the order of the chosen dots and drawn marks which ones are chosen. Only
     * addCell and clearCells change them, so the two always agree.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from ACTION_DOWN until the finger lifts or the gesture is cancelled. It gates MOVE
     * handling and the line that trails from the last dot to the finger.
     */
    private boolean inProgress;
    /**
     * Starts true and is reread from ConfigStore on every ACTION_DOWN, so a setting change takes
     * effect at the next drawing.
     */
    private boolean patternShown = true;
    private boolean hapticFeedback;
    /**
     * Last finger position, saved for every event, used as the loose end of the trailing line.
     */
    private float touchX;
    private float touchY;

    /**
     * A null drawable here means onDraw paints the plain circle with dotPaint instead.
     */
    private Drawable circlePressed;
    private Drawable circleError;
    private Drawable buttonNormal;
    private Drawable buttonPressed;
    private int lineColor = COLOR_CORRECT;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pattern as text: one digit 1-9 per dot, row by row, in the order drawn.
     */
    public static String patternToString(List<PatternCell> cells) {
        if (cells == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : cells) {
            // The digit is row*3+column+1; the dot at row 1, column 2 gives 6, and a diagonal from
            // top left to bottom right gives "159". An empty list gives "".
            sb.append(cell.row * SIZE + cell.column + 1);
        }
        return sb.toString();
    }

    public void setOnPatternListener(PatternListener patternListener) {
        listener = patternListener;
    }

    /**
     * Takes drawable ids for the ring round a chosen dot (normal and wrong), the dot itself (idle
     * and chosen) and a colour resource id for the line. An id of 0 keeps the plain look.
     */
    public void setPatternResources(int circlePressedRes, int circleErrorRes, int buttonNormalRes,
                                    int buttonPressedRes, int patternLineColorResId) {
        circlePressed = loadDrawable(circlePressedRes);
        circleError = loadDrawable(circleErrorRes);
        buttonNormal = loadDrawable(buttonNormalRes);
        buttonPressed = loadDrawable(buttonPressedRes);
        // The id names a colour resource, not a colour value; 0 falls back to COLOR_CORRECT.
        lineColor = patternLineColorResId != 0
                ? getResources().getColor(patternLineColorResId) : COLOR_CORRECT;
        invalidate();
    }

    private Drawable loadDrawable(int resId) {
        return resId != 0 ? getResources().getDrawable(resId) : null;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void resetDisplayMode() {
        setDisplayMode(DisplayMode.Correct);
    }

    /**
     * Shows the given pattern as if it had just been drawn.
     */
    public void showPattern(List<PatternCell> cells) {
        // clearCells also drops inProgress, so no trailing line is drawn to an old touch point.
        // displayMode is left as it is, so a caller can show a pattern as wrong.
        clearCells();
        for (PatternCell cell : cells) {
            addCell(cell);
        }
        invalidate();
    }

    public void clearPattern() {
        clearCells();
        // Unlike showPattern, this also returns to Correct, so red from an earlier try does not
        // carry over.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Clears the pattern and takes input again.
     */
    public void reset() {
        clearPattern();
        enableInput();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private void clearCells() {
        pattern.clear();
        inProgress = false;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                drawn[r][c] = false;
            }
        }
    }

    private void addCell(PatternCell cell) {
        // There is no range or duplicate check here; callers pass cells that lie in 0..2 and are
        // not yet drawn.
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private float gridSide() {
        // Largest square inside the padding: a 600x800 view without padding gives 600. Before
        // layout this is 0 or less, which detectCell checks for.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private float gridLeft() {
        // Centres the square in the free space; a 600x800 view gives left 0 and top (800-600)/2 =
        // 100.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - gridSide()) / 2;
    }

    private float gridTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - gridSide()) / 2;
    }

    private float centerX(int column) {
        // Centre of a cell: with side 600, column 1 lies at 0 + 200*1.5 = 300.
        return gridLeft() + gridSide() / SIZE * (column + 0.5f);
    }

    private float centerY(int row) {
        return gridTop() + gridSide() / SIZE * (row + 0.5f);
    }

    /**
     * Adds the dot under (x, y), if any and not yet chosen, together with a dot it jumps over.
     */
    private void detectCell(float x, float y) {
        float cell = gridSide() / SIZE;
        // Before layout there is no grid, and dividing by a zero cell would give nonsense indexes.
        if (cell <= 0) {
            return;
        }
        // The int cast truncates toward zero, so a point just left of or above the grid still
        // gives 0. That is why the next check compares with gridLeft and gridTop directly.
        int column = (int) ((x - gridLeft()) / cell);
        int row = (int) ((y - gridTop()) / cell);
        if (x < gridLeft() || y < gridTop() || column >= SIZE || row >= SIZE || drawn[row][column]) {
            return;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // The hit area is a circle of radius 0.4*cell (0.4 squared is 0.16); with a 200px cell
        // that is 80px. A swipe through the corner of a cell can therefore pass between dots
        // without choosing any.
        if (dx * dx + dy * dy > cell * cell * 0.16f) {
            return;
        }
        // Taken before anything is added, so onPatternStart fires once, on the first dot only.
        boolean first = pattern.isEmpty();
        if (!first) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dr = row - last.row;
            int dc = column - last.column;
            // Row and column lie in 0..2, so a step with no offset of exactly 1 moves by 0 or 2 on
            // each axis and jumps over the midpoint. From (0,0) to (2,2) this adds (1,1), and from
            // (0,0) to (0,2) it adds (0,1). A knight-like step such as (0,0) to (1,2) adds
            // nothing. A midpoint already chosen is crossed without being added again.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                int midRow = last.row + dr / 2;
                int midColumn = last.column + dc / 2;
                if (!drawn[midRow][midColumn]) {
                    addCell(new PatternCell(midRow, midColumn));
                }
            }
        }
        addCell(new PatternCell(row, column));
        if (hapticFeedback) {
            // Both flags make the vibration follow only the app's own setting, whatever the view
            // or system haptic settings say.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            if (first) {
                listener.onPatternStart();
            }
            // Sends a copy, so the listener may keep the list while drawing goes on.
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            // Returning false while input is off lets the touch go to other views, and this view
            // receives nothing more of that gesture.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch throws away the previous drawing and any Wrong mode.
                clearPattern();
                // In the layout editor ConfigStore is skipped, and the last values read, or the
                // defaults, stay in place.
                if (!isInEditMode()) {
                    ConfigStore config = ConfigStore.getInstance(getContext());
                    patternShown = config.isPatternShown();
                    hapticFeedback = config.isHapticFeedbackOn();
                }
                inProgress = true;
                detectCell(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // The historical samples are the points batched between two MOVE events.
                    // Checking them keeps a fast swipe from skipping a dot it passed over.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectCell(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    // A tap that hit no dot ends silently, without onPatternDetected.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    // A cancelled gesture drops the partial drawing without reporting it.
                    clearPattern();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep coming here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (DEFAULT_SIDE_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? def : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? def : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        // Always square at the smaller side: 1080 wide and up to 1500 high gives 1080x1080.
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = gridSide() / SIZE;
        // With "pattern_show" off the drawing stays hidden, except a wrong one.
        boolean show = patternShown || displayMode == DisplayMode.Wrong;
        boolean wrong = displayMode == DisplayMode.Wrong;

        // Lines are drawn before the dots so each dot covers the line ends at its centre.
        if (show && !pattern.isEmpty()) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            // Stroke widths and radii scale with the cell: with a 200px cell the line is 16px
            // wide, the ring radius 70px and the dot radius 24px.
            linePaint.setStrokeWidth(cell * 0.08f);
            linePaint.setColor(wrong ? COLOR_WRONG : lineColor);
            PatternCell prev = null;
            for (PatternCell c : pattern) {
                if (prev != null) {
                    canvas.drawLine(centerX(prev.column), centerY(prev.row),
                            centerX(c.column), centerY(c.row), linePaint);
                }
                prev = c;
            }
            if (inProgress && prev != null) {
                canvas.drawLine(centerX(prev.column), centerY(prev.row), touchX, touchY, linePaint);
            }
        }

        float outer = cell * 0.35f;
        float inner = cell * 0.12f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                boolean chosen = show && drawn[r][c];
                if (chosen) {
                    Drawable ring = wrong ? circleError : circlePressed;
                    if (ring != null) {
                        drawAt(canvas, ring, cx, cy, outer);
                    } else {
                        dotPaint.setStyle(Paint.Style.STROKE);
                        dotPaint.setStrokeWidth(cell * 0.03f);
                        dotPaint.setColor(wrong ? COLOR_WRONG : lineColor);
                        canvas.drawCircle(cx, cy, outer, dotPaint);
                    }
                }
                Drawable button = chosen ? buttonPressed : buttonNormal;
                if (button != null) {
                    // drawAt takes a half-side, so the button drawable gets a square twice the
                    // plain dot's diameter: 96px with a 200px cell.
                    drawAt(canvas, button, cx, cy, inner * 2);
                } else {
                    dotPaint.setStyle(Paint.Style.FILL);
                    dotPaint.setColor(chosen ? (wrong ? COLOR_WRONG : lineColor) : COLOR_DOT);
                    canvas.drawCircle(cx, cy, inner, dotPaint);
                }
            }
        }
    }

    private static void drawAt(Canvas canvas, Drawable drawable, float cx, float cy, float radius) {
        // The bounds are a square centred on the dot with sides of 2*radius; the int casts
        // truncate fractional pixels.
        drawable.setBounds((int) (cx - radius), (int) (cy - radius),
                (int) (cx + radius), (int) (cy + radius));
        drawable.draw(canvas);
    }
}
