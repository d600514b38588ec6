/*
 * A non-focusable edit text that works as a single-choice picker. A completed tap opens a
 * string-selection dialog that lists the options given to initialize, with the current text
 * preselected. Confirming with OK writes the chosen value back, and a cross icon on the right
 * clears the text. As in init, the view registers itself as its own touch, focus and text
 * listener, and the public setters only store outside listeners for forwarding. Until initialize
 * runs, a tap goes only to any click listener.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public class ClearableEditTextWithDropDown extends EditText implements View.OnTouchListener, View.OnFocusChangeListener,
        TextWatcher {
    private Drawable mClearTextIcon;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnTouchListener mOnTouchListener;
    private Context myContext;
    private boolean showClearButton;
    private View dependentView;
    private ArrayList<String> optionsArrayList;
    private String dialogTitle = "";
    private boolean isInitializedCalled = false;
    /**
     * Optional; the four-argument initialize sets it to null.
     */
    private InterfaceTextChangeCallback interfaceTextChangeCallback = null;

    public ClearableEditTextWithDropDown(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditTextWithDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditTextWithDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stored for forwarding from onFocusChange, because this view stays the registered focus
     * listener.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mOnFocusChangeListener = listener;
    }

    /**
     * Called at the end of onTouch; this view stays the registered touch listener.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    private void init(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.mipmap.iconcross));
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        this.mClearTextIcon = drawable;
        this.mClearTextIcon.setBounds(0, 0, this.mClearTextIcon.getIntrinsicHeight(), this.mClearTextIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        this.myContext = context;
        setBackgroundResource(R.drawable.border_grey);
        // Not focusable even in touch mode, so no cursor or keyboard appears; onTextChanged relies
        // on this to drive the icon from the text alone.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        boolean visible = false;
        if (hasFocus) {
            if (getText().length() > 0) {
                visible = true;
            }
            setClearIconVisible(visible);
        } else {
            setClearIconVisible(false);
        }
        if (this.mOnFocusChangeListener != null) {
            this.mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        // only a finished tap is handled; all other events are consumed
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }

        // An uninitialized field acts like a button: the tap goes to any click listener and is
        // still consumed.
        if (!isInitializedCalled) {
            if (hasOnClickListeners())
                callOnClick();

            return true;
        }

        // Same hit-test region as the icon: right edge minus right padding minus icon width; for
        // example, width 300, padding 8 and icon 40 give x > 252.
        int x = (int) event.getX();
        if (this.mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - this.mClearTextIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                // Clearing the text fires onTextChanged, which hides the icon because the field is
                // not focusable.
                setText("");
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String dependentText = "";
            if (dependentView != null) {
                if (dependentView instanceof EditText) {
                    dependentText = ((EditText) dependentView).getText().toString();
                } else if (dependentView instanceof TextView) {
                    dependentText = ((TextView) dependentView).getText().toString();
                }
            }

            // The current text is the only preselected entry; an empty field preselects an empty
            // string.
            ArrayList<String> preSelected = new ArrayList<>();

            String currentText = getText().toString();
            preSelected.add(currentText);


            // The cast requires the context to be an Activity: either the construction context or
            // a non-null one passed to initialize.
            DialogStringSelection dialogStringSelection = new DialogStringSelection((Activity) myContext,DialogStringSelection.NONE);
            dialogStringSelection.setArrayValuesAll(optionsArrayList);
            dialogStringSelection.setArraySelectedValues(preSelected);
            dialogStringSelection.setSingleSelection(true);
            dialogStringSelection.setShowAllNoneSwitch(false);
            dialogStringSelection.setTitleDialog(this.dialogTitle);
            dialogStringSelection.show();

            // Attached after show; this listener is what writes the confirmed choice back into the
            // field.
            dialogStringSelection.setOnDismissListener(dialogDismissListener);
        }
        // The touch counts as consumed only when an outside listener exists and consumes it.
        return (this.mOnTouchListener != null) && (this.mOnTouchListener.onTouch(view, event));
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // The field cannot take focus (see init), so there the icon follows the text alone.
        if (isFocused() || !isFocusable()) {
            boolean visible = text.length() > 0;
            setClearIconVisible(visible);
        }
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * Records visibility on the drawable, which onTouch hit-tests against, and replaces only the
     * right compound drawable.
     */
    private void setClearIconVisible(boolean visible) {
        this.mClearTextIcon.setVisible(visible, false);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? this.mClearTextIcon : null, drawables[3]);
    }

    public void showClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    /**
     * Also stores a callback that is told after each confirmed choice; a null context leaves the
     * construction context in place.
     */
    public void initialize(Context context, View view, ArrayList<String> options, String titleDialog, InterfaceTextChangeCallback interfaceTextChangeCallback) {
        dependentView = view;
        this.optionsArrayList = options;
        this.dialogTitle = titleDialog;
        if (context != null) {
            this.myContext = context;
        }
        isInitializedCalled = true;

        this.interfaceTextChangeCallback = interfaceTextChangeCallback;

    }

    /**
     * Behaves like the overload above but clears any callback set earlier.
     */
    public void initialize(Context context, View view, ArrayList<String> options, String titleDialog) {
        dependentView = view;
        this.optionsArrayList = options;
        this.dialogTitle = titleDialog;
        if (context != null) {
            this.myContext = context;
        }
        isInitializedCalled = true;
        this.interfaceTextChangeCallback = null;
    }

    /**
     * On OK, writes the first selected value into the field, then calls the callback with this
     * view and its tag; the tag must be an Integer or null for the cast to succeed.
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!((DialogStringSelection) dialog).isOKPressed())
                return;

            ArrayList<String> arrayList = ((DialogStringSelection) dialog).getArraySelectedValues();
            setText(arrayList.get(0));
            if (interfaceTextChangeCallback != null)
                interfaceTextChangeCallback.onTextChanged(ClearableEditTextWithDropDown.this, (Integer) getTag());
        }
    };
}
