/*
 * Lazily creates one shared instance that loads a typeface from the app's assets. It also offers a
 * recursive walk that sets a typeface on every text view in a view tree.
 */
package com.cytario.oregoninspectionrequest;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's fonts, loaded once from assets/fonts and shared by every caller.
 */
public class CustomFonts {

    /**
     * Created by the first call to getCustomFonts and kept for the life of the process.
     */
    private static CustomFonts customFonts;
    public Typeface avenirBook;

    private CustomFonts(Context context) {
        avenirBook = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirBook.ttf");
    }

    public static CustomFonts getCustomFonts(Context context) {
        if (customFonts == null)
            customFonts = new CustomFonts(context.getApplicationContext());
        return customFonts;
    }

    /**
     * Sets the typeface on v and every TextView under it, which includes EditTexts, buttons and
     * check boxes.
     */
    public void applyFontsOnCompleteView(View v, Typeface typeface) {
        // Groups are walked depth first; views that are neither groups nor TextViews are left
        // alone.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyFontsOnCompleteView(vg.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
