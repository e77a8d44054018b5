/*
 * Builds a horizontal bar in code: an optional left icon and left text, a title taking the
 * remaining width, then right text and a right icon. The four side views start GONE, and each
 * setter makes its view visible and wraps the given listener. The two right setters exclude each
 * other: each shows its own view and hides the other. Every setter uses views created in
 * onCreateView, so calls work only once the view exists.
 */
package com.yy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左边的按钮或文字、标题、右边的按钮（文字或图标）。
 */
public class ActionBarFragment extends Fragment {
    /**
     * All view fields are assigned in onCreateView and are null before it.
     */
    private LinearLayout rootView;
    private ImageView leftButton;
    private TextView leftText;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightButton;

    /**
     * Four one-method listener types, one per setter, each receiving the tapped view.
     */
    public interface ActionClickListener {
        void onClick(View view);
    }

    public interface OnLeftClickListener {
        void onClick(View view);
    }

    public interface OnLeftTextClickListener {
        void onClick(View view);
    }

    public interface OnRightClickListener {
        void onClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new LinearLayout(getActivity());
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new ImageView(getActivity());
        leftText = new TextView(getActivity());
        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        // The one-argument setTextSize uses sp units.
        titleView.setTextSize(18);
        rightText = new TextView(getActivity());
        rightButton = new ImageView(getActivity());
        rootView.addView(leftButton);
        rootView.addView(leftText);
        // Width 0 with weight 1 gives the title whatever room the visible side views leave.
        rootView.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(rightText);
        rootView.addView(rightButton);
        for (View view : new View[]{leftButton, leftText, rightText, rightButton}) {
            view.setVisibility(View.GONE);
            // Padding is in raw pixels, not dp.
            view.setPadding(20, 20, 20, 20);
        }
        return rootView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        // Returns an empty string when no title has been set.
        return titleView.getText().toString();
    }

    public void setTopPadding(int px) {
        // Only the top padding changes; the other three sides keep their current values.
        rootView.setPadding(rootView.getPaddingLeft(), px, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public void setLeftButton(int drawableRes, final OnLeftClickListener listener) {
        leftButton.setImageResource(drawableRes);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null; it is called on every tap of the left icon.
                listener.onClick(v);
            }
        });
    }

    public void setLeftText(String text, final OnLeftTextClickListener listener) {
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setLeftTextStyle(int styleRes) {
        // Applies a text appearance style to the left text on all API levels; a later setLeftText
        // changes only the text.
        TextViewCompat.setTextAppearance(leftText, styleRes);
    }

    public void setRightButton(String text, final ActionClickListener listener) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        // Hides the icon so only one right-side control shows; the icon keeps any earlier
        // listener, which cannot fire while it is GONE.
        rightButton.setVisibility(View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null; it is called on every tap of the right text.
                listener.onClick(v);
            }
        });
    }

    public void setRightButton(int drawableRes, final OnRightClickListener listener) {
        rightButton.setImageResource(drawableRes);
        rightButton.setVisibility(View.VISIBLE);
        // Hides the text so only the icon shows on the right.
        rightText.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
