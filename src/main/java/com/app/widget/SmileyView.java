/*
 * Lays the smiley images out in a fixed seven-column grid and turns a tap on a cell into inserting
 * that cell's code, as a spanned image, into the attached EditText. Cells follow the parser's code
 * order, so drawing, hit-testing and insertion all use the same index. A tap counts only when the
 * finger goes down and up on the same cell.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 表情面板：把 SmileyParser 的表情排成格子画出来，点一个表情就把它插入到输入框的光标处。
 */
public class SmileyView extends View {
    private static final int COLUMNS = 7;

    /**
     * Shared singleton; its list of codes sets the number of cells.
     */
    private final SmileyParser parser;
    /**
     * 48dp. Used as the cell height, and as the preferred cell width during measure.
     */
    private final int cellSize;
    private EditText editText;
    private int downIndex = -1;

    public SmileyView(Context context) {
        this(context, null);
    }

    public SmileyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parser = SmileyParser.getInstance(context);
        cellSize = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /** 表情插入到这个输入框 */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(COLUMNS * cellSize, widthMeasureSpec);
        // Rounds up: seven codes give one row, eight would give two.
        int rows = (parser.getCodes().length + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, resolveSize(rows * cellSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cell width follows the actual width, while row height stays cellSize. A wider view
        // therefore spreads the columns but not the rows.
        int cellWidth = getWidth() / COLUMNS;
        int count = parser.getCodes().length;
        for (int i = 0; i < count; i++) {
            Drawable drawable = parser.getDrawable(i);
            if (drawable == null) {
                // A missing image leaves its cell empty instead of shifting the later smileys.
                continue;
            }
            int size = drawable.getBounds().width();
            // Centres the 22dp image in its cell: a 100 px cell and a 44 px image give a 28 px
            // offset.
            int left = (i % COLUMNS) * cellWidth + (cellWidth - size) / 2;
            int top = (i / COLUMNS) * cellSize + (cellSize - size) / 2;
            canvas.save();
            canvas.translate(left, top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downIndex = indexAt(event.getX(), event.getY());
                // Claims the gesture only when the press lands on a smiley, so the later events of
                // that gesture come here; otherwise the parent can handle them.
                return downIndex >= 0;
            case MotionEvent.ACTION_UP:
                // The release must be on the cell that was pressed, so sliding off cancels the
                // tap.
                if (downIndex >= 0 && downIndex == indexAt(event.getX(), event.getY())) {
                    performClick();
                    insert(parser.getCodes()[downIndex]);
                }
                downIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downIndex = -1;
                return true;
            default:
                return downIndex >= 0;
        }
    }

    private int indexAt(float x, float y) {
        int cellWidth = getWidth() / COLUMNS;
        // Guards against zero width (before layout) and against negative coordinates, which would
        // otherwise round toward zero into cell 0.
        if (cellWidth <= 0 || x < 0 || y < 0) {
            return -1;
        }
        int column = (int) (x / cellWidth);
        // With width 700, cellWidth is 100; x 250, y 10 map to column 2, row 0, index 2.
        int index = (int) (y / cellSize) * COLUMNS + column;
        return column < COLUMNS && index < parser.getCodes().length ? index : -1;
    }

    /** 把表情代码（带图片）插到光标处，替换选中的文字 */
    private void insert(String code) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // Selection is -1 when there is no cursor; clamping to 0 inserts at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // The min/max order handles a selection made backwards.
        text.replace(Math.min(start, end), Math.max(start, end), parser.addSmileys(code));
    }
}
