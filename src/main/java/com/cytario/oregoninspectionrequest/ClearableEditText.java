/*
 * An EditText subclass that acts as its own touch, focus and text listener so it can show or hide
 * a clear icon in its right drawable slot. init builds and tints the icon, hides it and registers
 * this object. After that, onFocusChange and onTextChanged both go through setClearIconVisible,
 * and onTouch reads the icon's visible flag to decide whether a touch lands on it. Listeners set
 * from outside are only stored. The focus listener is called after the icon is updated, and the
 * touch listener only sees touches that miss the visible icon.
 */
package com.cytario.oregoninspectionrequest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * EditText that takes typing like any other and shows a clear icon on its right while it has
 * focus and text. A tap on the icon empties the field.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener,
        TextWatcher {
    /**
     * Tinted with the hint colour. Its bounds are set once in init, and its visible flag is
     * changed only through setClearIconVisible.
     */
    private Drawable mClearTextIcon;
    /**
     * Outside focus listener, called after the icon has been updated; null means there is none.
     */
    private OnFocusChangeListener mOnFocusChangeListener;
    /**
     * Outside touch listener; it never receives a touch that falls on the visible icon.
     */
    private OnTouchListener mOnTouchListener;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores the listener instead of registering it, so a caller cannot replace this object as the
     * view's real focus listener.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mOnFocusChangeListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    private void init(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.mipmap.iconcross));
        // The tint takes the hint colour at construction; later changes to the hint colour do not
        // reach the icon.
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        this.mClearTextIcon = drawable;
        // setCompoundDrawables uses the drawable's own bounds, so they must be set before the icon
        // is ever shown.
        this.mClearTextIcon.setBounds(0, 0, this.mClearTextIcon.getIntrinsicHeight(), this.mClearTextIcon.getIntrinsicHeight());
        // Starts hidden; it appears only after the focus or text listeners report focus together
        // with text.
        setClearIconVisible(false);
        // Registers with super because the overridden setters only store outside listeners, which
        // are then called after this class's own handling.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Replaces any background set in XML with border_grey, which is the same drawable
        // enableAllViewsInAViewWithWhiteBackground restores.
        setBackgroundResource(R.drawable.border_grey);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // A field that regains focus while it already holds text shows the icon at once,
            // without waiting for a text change.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (this.mOnFocusChangeListener != null) {
            this.mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        // X is measured from this view's left edge. With width 600, right padding 20 and an icon
        // 48 wide, any x above 532 counts as a hit on the icon.
        int x = (int) event.getX();
        // A touch right of (width - right padding - icon width) counts as the clear icon. Every
        // event over the visible icon is consumed, but only the release clears.
        if (this.mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - this.mClearTextIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The error is cleared first. setText("") then fires onTextChanged, which hides
                // the icon while the field is focused because the text is now empty.
                setError(null);
                setText("");
            }
            return true;
        }
        // Other touches go on to the default handling, which focuses the field for typing.
        return (this.mOnTouchListener != null) && (this.mOnTouchListener.onTouch(view, event));
    }

    /**
     * The clear icon follows the text only while the field has focus.
     */
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Text set while the field is unfocused leaves the icon unchanged; onFocusChange sets it
        // correctly once focus arrives.
        if (isFocused()) {
            setClearIconVisible(text.length() > 0);
        }
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * The icon's visible flag is what onTouch checks; only the right drawable slot changes.
     */
    private void setClearIconVisible(boolean visible) {
        this.mClearTextIcon.setVisible(visible, false);
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are read back and passed through unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? this.mClearTextIcon : null, drawables[3]);
    }
}
