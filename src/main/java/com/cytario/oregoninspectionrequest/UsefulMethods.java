/*
 * Static helpers. One builds and shows a simple alert, and the others walk a view tree recursively
 * and act on its leaf views or on views with a given id. The disable and enable walks work as a
 * pair. Disable turns EditTexts grey, and enable gives back the border_grey background that
 * ClearableEditText also sets, so running one after the other returns a form to its editable look.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Small helpers for alerts and for switching a whole form between read-only and editable.
 */
public class UsefulMethods {

    /**
     * An alert with one button that closes it. An empty title shows no title bar.
     */
    public static void displayAlert(String title, String message, String buttonText, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // A null listener means a tap on the button only dismisses the dialog.
        // setCancelable(false) means the back key and taps outside do not close it.
        builder.setPositiveButton(buttonText, null);
        builder.show();
    }

    /**
     * Disables every view under v, so nothing can be typed, tapped or picked, and gives every
     * EditText under it a grey background in place of its border.
     */
    public static void disableAllViewsInAViewWithGreyBackground(View v) {
        // ViewGroups themselves are never disabled or recoloured; only views that are not groups
        // are changed.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableAllViewsInAViewWithGreyBackground(vg.getChildAt(i));
            }
        } else {
            v.setEnabled(false);
            if (v instanceof EditText)
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.colorGrey));
        }
    }

    /**
     * Enables every view under v again. EditTexts get back their white border_grey background and
     * ImageViews a white one, undoing the grey set for read-only mode. Focusability is left as
     * each view set it, so the drop-down and date fields still cannot be typed into.
     */
    public static void enableAllViewsInAViewWithWhiteBackground(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                enableAllViewsInAViewWithWhiteBackground(vg.getChildAt(i));
            }
        } else {
            v.setEnabled(true);
            // EditText is tested first, so a ClearableEditText gets border_grey and never the
            // plain white meant for ImageViews.
            if (v instanceof EditText)
                v.setBackgroundResource(R.drawable.border_grey);
            else if (v instanceof ImageView)
                v.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Sets the background colour of every view under v, v included, whose id is viewId.
     */
    public static void setAllSpecificViewsBackGroundColorInAView(View v, int viewId, int color) {
        // The id is checked before the group test, so a matching ViewGroup is coloured and its
        // children are still searched. Passing View.NO_ID as viewId matches every view that has no
        // id.
        if (v.getId() == viewId)
            v.setBackgroundColor(color);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setAllSpecificViewsBackGroundColorInAView(vg.getChildAt(i), viewId, color);
            }
        }
    }
}
