/*
 * An edit text that takes no typed input: tapping it opens a date picker seeded from its current
 * text, and a tinted cross icon at the right edge clears it. The init method, which every
 * constructor runs, registers the view as its own touch, focus and text listener. The public
 * listener setters therefore only store outside listeners, which are called after the view's own
 * handling. initialize must run before touches do anything, because it supplies the date pattern.
 * That pattern parses the text for the dialog and formats the picked date back. The icon's
 * visibility is held in the drawable's visible flag, and onTouch reads that flag to hit-test.
 */
package com.cytario.oregoninspectionrequest;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClearableEditTextWithDatePicker extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener,
        TextWatcher, DatePickerDialog.OnDateSetListener {
    private Drawable mClearTextIcon;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnTouchListener mOnTouchListener;
    private Context myContext;
    private View dependentView;
    private String dialogTitle = "";
    private String dateFormatString = "";
    private SimpleDateFormat simpleDateFormat;
    /**
     * Set only by initialize; until it is true, onTouch shows a toast and does nothing else.
     */
    private boolean isInitializedCalled = false;

    public ClearableEditTextWithDatePicker(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditTextWithDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditTextWithDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores the listener instead of registering it, since init made this view the registered
     * focus listener; onFocusChange forwards to it afterward.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.mOnFocusChangeListener = listener;
    }

    /**
     * Kept for onTouch to call at its end; this view stays the registered touch listener.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    private void init(Context context) {
        // Tints the cross with the hint colour and sizes it as a square from its intrinsic height.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.mipmap.iconcross));
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        this.mClearTextIcon = drawable;
        this.mClearTextIcon.setBounds(0, 0, this.mClearTextIcon.getIntrinsicHeight(), this.mClearTextIcon.getIntrinsicHeight());
        // Starts hidden, so an empty field shows no clear icon.
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        this.myContext = context;
        setBackgroundResource(R.drawable.border_grey);
        // TYPE_NULL gives the field no editable content type, so values arrive through the picker
        // rather than typing.
        setInputType(InputType.TYPE_NULL);
    }

    /**
     * The icon shows only while the field is focused with non-empty text; any stored outside
     * listener is then called with the same event.
     */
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
        // Without initialize there is no date format to parse with, so the touch is refused and
        // left unconsumed.
        if(!isInitializedCalled){
            Toast.makeText(myContext, "This Class is not Properly initialized",Toast.LENGTH_SHORT).show();
            return false;
        }

        // A touch is on the icon when x lies within the icon's width left of the right padding;
        // for example, width 400, padding 10 and icon 48 give x > 342.
        int x = (int) event.getX();
        if (this.mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - this.mClearTextIcon.getIntrinsicWidth()) {
            // Every event over the visible icon is consumed, but only the release clears.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
                setClearIconVisible(false);
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String dependentText = "";
            if (dependentView != null) {
                if (dependentView instanceof EditText)
                {
                    dependentText = ((EditText) dependentView).getText().toString();
                }
                else if (dependentView instanceof TextView)
                {
                    dependentText = ((TextView) dependentView).getText().toString();
                }
            }

            String value = getText().toString();


            // Defaults to now, so an empty or unparseable text opens the picker on today's date.
            Date inputDate=new Date();
            try {
                inputDate = simpleDateFormat.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Splits the date into year, zero-based month and day, which the dialog expects in
            // that form; this view receives the chosen date through onDateSet.
            Calendar pickerDate = Calendar.getInstance(TimeZone.getDefault());
            pickerDate.setTime(inputDate);
            DatePickerDialog datePickerDialog = new DatePickerDialog(myContext, this, pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        // The touch counts as consumed only when an outside listener exists and consumes it.
        return (this.mOnTouchListener != null) && (this.mOnTouchListener.onTouch(view, event));
    }

    /**
     * Only while focused does the text toggle the icon: non-empty text shows it.
     */
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        if (isFocused()) {
            boolean visible = text.length() > 0;
            setClearIconVisible(visible);
        }
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * Records visibility on the drawable, which onTouch checks, and replaces only the right
     * compound drawable, keeping the other three.
     */
    public void setClearIconVisible(boolean visible) {
        this.mClearTextIcon.setVisible(visible, false);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? this.mClearTextIcon : null, drawables[3]);
    }

    /**
     * Must run before the first touch: it builds the formatter that both parses and formats with
     * the given pattern, then enables touch handling.
     */
    public void initialize(Context context, View view, String dateFormat, String titleDialog) {
        dependentView = view;
        this.dateFormatString = dateFormat;
        this.dialogTitle = titleDialog;
        this.myContext = context;
        simpleDateFormat = new SimpleDateFormat(dateFormatString);
        setClearIconVisible(false);
        isInitializedCalled = true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // set changes only the year, month and day, so the current time of day stays in the
        // Calendar before the pattern formats it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        setText(simpleDateFormat.format(calendar.getTime()));
        // Clearing focus fires onFocusChange, which hides the icon, so the icon is shown again
        // afterward; the field also stops being focusable.
        clearFocus();
        setFocusable(false);
        setClearIconVisible(true);
    }

    /**
     * Handles a string-selection dialog closing. Only when OK was pressed does it copy the first
     * selected value into the field, so that case expects at least one value.
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (! ((DialogStringSelection) dialog).isOKPressed())
                return;

            ArrayList<String> arrayList = ((DialogStringSelection) dialog).getArraySelectedValues();
            setText(arrayList.get(0));
        }
    };
}
