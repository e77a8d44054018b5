/*
 * Shows three stacked TextViews for value-1, value and value+1 within [minValue, maxValue], with
 * blank rows past either end. Row taps and vertical drags both go through changeValueBy, which
 * clamps through setValue and notifies the listener only when the value actually moved. refresh
 * runs after every change, so the rows never show stale text.
 */
package com.app.widget.pickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 滚轮选择器：显示选中项和上下相邻的两项；点上一项或下滑选前一个值，点下一项或上滑选后一个值。
 */
public class NewUiPickerView extends LinearLayout {
    /**
     * Row 1 is the selected value; rows 0 and 2 are its neighbours.
     */
    private final TextView[] rows = new TextView[3];
    /**
     * Indexed by the value itself, not by value minus minValue.
     */
    private String[] displayedValues;
    /**
     * minValue, maxValue and value all start at 0, so every setValue clamps to 0 until setMaxValue
     * is called.
     */
    private int minValue;
    private int maxValue;
    private int value;
    private float downY;
    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChange(NewUiPickerView picker, int oldVal, int newVal);
    }

    public NewUiPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TextView(context);
            rows[i].setGravity(Gravity.CENTER);
            rows[i].setPadding(0, 12, 0, 12);
            // Row 0 steps -1, row 1 steps 0 and so changes nothing, row 2 steps +1.
            final int step = i - 1;
            rows[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeValueBy(step);
                }
            });
            addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Re-clamps the current value without notifying the listener; if minValue is above
        // maxValue, the clamp yields minValue.
        setValue(Math.max(value, minValue));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(Math.min(value, maxValue));
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        refresh();
    }

    /** 滚轮不弹输入框；editable 为 true 时选中项可获得焦点 */
    public void setEditTextInput(boolean editable) {
        rows[1].setFocusableInTouchMode(editable);
    }

    public void setNormalTextStyle(int sizeSp, int color) {
        // Steps by 2, so only rows 0 and 2 get this style and the selected row is left to
        // setSelectedTextStyle.
        for (int i = 0; i < rows.length; i += 2) {
            rows[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            rows[i].setTextColor(color);
        }
    }

    public void setSelectedTextStyle(int sizeSp, int color) {
        rows[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        rows[1].setTextColor(color);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    public void setValue(int value) {
        // With min 1 and max 12, a value of 15 becomes 12 and -3 becomes 1; no listener call here,
        // only taps and drags notify.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true on down asks for the rest of this gesture, so the matching up event
            // arrives here.
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The minimum of 1 avoids division by zero before the first layout.
            int rowHeight = Math.max(1, rows[1].getHeight());
            // Drag distance in whole rows, with upward as positive: with 40px rows, lifting 85px
            // gives round(2.125) = 2, so the value rises by two, while a 15px move rounds to 0 and
            // changes nothing.
            changeValueBy(Math.round((downY - event.getY()) / rowHeight));
        }
        return super.onTouchEvent(event);
    }

    private void changeValueBy(int step) {
        int oldVal = value;
        setValue(value + step);
        // Compared after clamping, so a step past either end produces no callback.
        if (value != oldVal && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldVal, value);
        }
    }

    private void refresh() {
        for (int i = 0; i < rows.length; i++) {
            // Row i shows value+i-1: at value 5 the rows show 4, 5 and 6.
            int index = value + i - 1;
            boolean shown = index >= minValue && index <= maxValue;
            // Out-of-range rows are blank; a null array, or an index beyond its length, shows the
            // number instead.
            rows[i].setText(!shown ? "" : displayedValues != null && index < displayedValues.length ? displayedValues[index] : String.valueOf(index));
        }
    }
}
