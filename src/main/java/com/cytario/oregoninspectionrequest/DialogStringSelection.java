/*
 * Shows a dialog listing strings that the user can search, tick and confirm, and keeps the chosen
 * ones in a selection list shared with the caller. The caller supplies the full values and any
 * preselected values, through the constructor or the setters, before the dialog is shown. onCreate
 * then copies all values into a filtered list and binds both lists to the adapter. Typing in the
 * search box rebuilds the filtered list in place, while row taps and the All, None and prefix
 * buttons edit the selection list and notify the adapter after each change. After dismissal the
 * caller reads isOKPressed, getArraySelectedValues and getStringSelectValues.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.oregoninspectionrequest.adapters.AdapterStringSelection;

import java.util.ArrayList;

public class DialogStringSelection extends Dialog {


    /**
     * Type codes passed to the constructor and returned by getDIALOGTYPE; inside this class only
     * DIALOG_TYPE_RECORDTYPE changes behaviour, by allowing the Engineering and Building buttons.
     */
    public  static int DIALOG_TYPE_STREET_SUFFIX = 1;
    public static int DIALOG_TYPE_RECORDTYPE = 2;
    public static int DIALOG_TYPE_INSPECTOR_NAME = 3;
    public static int DIALOG_TYPE_STREET_DIRECTION = 4;
    public static int DIALOG_TYPE_CONTACT_TYPE=5;
    public static int DIALOG_TYPE_TIMEACCOUNTING_GROUP=6;
    public static int DIALOG_TYPE_TIMEACCOUNTING_TYPE=7;
    public static int DIALOG_TYPE_RESULT_STATUS=8;
    public static int DIALOG_TYPE_CHECKLIST_ITEM_STATUS=9;
    public  static int DIALOG_TYPE_RECORD_STATUS = 10;



    /**
     * Holds the same value as DIALOG_TYPE_CONTACT_TYPE (5), so a comparison against either gives
     * the same result.
     */
    public static int NONE = DIALOG_TYPE_CONTACT_TYPE;
    private int DIALOGTYPE;

    Activity activity;
    /**
     * Read only in onCreate: when false the All and None buttons are hidden, so changing it after
     * the dialog is created leaves the buttons as they were.
     */
    private boolean showAllNoneSwitch;
    ListView listView;
    TextView textViewTitle;
    EditText editTextSearch;
    AppCompatImageButton imageButtonCrossSearch;
    AppCompatButton buttonAll;
    AppCompatButton buttonNone;
    AppCompatButton buttonEngineering;
    AppCompatButton buttonBuilding;
    LinearLayout linearlayoutRecordTypesButtonsForPeoria;


    private String titleDialog;
    private AdapterStringSelection adapterStringSelection;
    /**
     * The caller's full list; onCreate and filterDisplayData only read from it, copying its values
     * into arrayValuesFiltered.
     */
    private ArrayList<String> arrayValuesAll;
    /**
     * The subset currently shown; the adapter holds this exact object, so it is always cleared and
     * refilled in place rather than reassigned.
     */
    private ArrayList<String> arrayValuesFiltered;
    /**
     * Stored by reference, so every edit made here is visible in the list the caller passed in or
     * later gets back.
     */
    private ArrayList<String> arraySelectedValues;
    /**
     * When true, a tap replaces the whole selection with the tapped value, and tapping an already
     * selected value does not deselect it.
     */
    private boolean singleSelection;


    /**
     * Set when OK is pressed with an empty selection; a later Cancel then selects every value
     * instead of leaving the selection empty.
     */
    private boolean okPressedWithNoneSelected=false;



    /**
     * Set on every OK press, including one rejected for an empty selection, so true alone does not
     * prove a value was chosen.
     */
    private boolean isOKPressed = false;



    /**
     * Sets no values, so setArrayValuesAll must be called before the dialog is shown, because
     * onCreate copies that list.
     */
    public DialogStringSelection(Activity activity, int DIALOGTYPE) {
        super(activity);

        this.activity = activity;
        this.DIALOGTYPE = DIALOGTYPE;

        // Runs before setContentView in onCreate, as the platform requires; it removes the window
        // title so the layout's own title view is used.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * Keeps the caller's lists by reference; a null arraySelectedValues is replaced with an empty
     * list in onCreate.
     */
    public DialogStringSelection(Activity activity, ArrayList<String> arrayValuesAll, ArrayList<String> arraySelectedValues, boolean singleSelection, boolean showAllNoneSwitch, int DIALOGTYPE) {
        super(activity);

        this.activity = activity;
        this.arraySelectedValues=arraySelectedValues;
        this.arrayValuesAll = arrayValuesAll;
        this.singleSelection = singleSelection;
        this.showAllNoneSwitch = showAllNoneSwitch;
        this.DIALOGTYPE = DIALOGTYPE;

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        AppSettings.getAppSettings(getContext()).getAppName();





    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stringselection);

        initializeActivityReferences();
        // Reset so the string built on OK holds only this showing's selection, discarding anything
        // appended by setArraySelectedValues beforehand.
        strSelectedValues = "";

        if (titleDialog != null)
            textViewTitle.setText(titleDialog);

        // Must come before displayList, because the adapter and the click handlers use this list
        // directly.
        if (arraySelectedValues == null)
            arraySelectedValues = new ArrayList<String>();

        if (showAllNoneSwitch == false) {

            buttonNone.setVisibility(View.GONE);
            buttonAll.setVisibility(View.GONE);
        } // showAllNoneSwitch

        // The Engineering and Building buttons' container is shown only for the record-type dialog
        // when the app name from settings matches the checked name, ignoring case.
        if(getDIALOGTYPE()==DIALOG_TYPE_RECORDTYPE&&AppSettings.getAppSettings(getContext()).getAppName().equalsIgnoreCase("peoria")) {

            linearlayoutRecordTypesButtonsForPeoria.setVisibility(View.VISIBLE);
        }else
            linearlayoutRecordTypesButtonsForPeoria.setVisibility(View.GONE);


        // A separate list rather than the caller's, because filterDisplayData clears and refills
        // it on every keystroke.
        arrayValuesFiltered = new ArrayList<>();
        arrayValuesFiltered.addAll(arrayValuesAll);


        displayList();

    }

    /**
     * Looks up each view and attaches the shared button listener, the row listener and the search
     * watcher; it must run right after setContentView, before any view field is used.
     */
    private void initializeActivityReferences() {

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        textViewTitle = findViewById(R.id.textViewTitleDialog);

        findViewById(R.id.buttonOK).setOnClickListener(clickListener);
        findViewById(R.id.buttonCancel).setOnClickListener(clickListener);

        buttonAll = findViewById(R.id.buttonAll);
        buttonAll.setOnClickListener(clickListener);

        buttonNone = findViewById(R.id.buttonNone);
        buttonNone.setOnClickListener(clickListener);

        buttonEngineering = findViewById(R.id.buttonEngineering);
        buttonEngineering.setOnClickListener(clickListener);

        buttonBuilding = findViewById(R.id.buttonBuilding);
        buttonBuilding.setOnClickListener(clickListener);




        imageButtonCrossSearch = findViewById(R.id.imageButtonCrossSearch);
        imageButtonCrossSearch.setOnClickListener(clickListener);

        editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(searchTextWatcher);

        linearlayoutRecordTypesButtonsForPeoria = findViewById(R.id.linearlayoutRecordTypesButtons);



        // Applies one font to every text view under the root layout.
        CustomFonts.getCustomFonts(getContext()).applyFontsOnCompleteView(findViewById(R.id.mainView),
                CustomFonts.getCustomFonts(getContext()).avenirBook);





    }

    /**
     * Last text typed in the search box; the watcher writes it and filterDisplayData reads it.
     */
    String textSearch = "";

    /**
     * One listener serves every button and branches on the view id; each branch edits
     * arraySelectedValues in place and notifies the adapter so the row checks redraw.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Clearing the text fires the watcher, which restores the full list.
            if (view.getId() == R.id.imageButtonCrossSearch)
                editTextSearch.setText("");

            if (view.getId() == R.id.buttonAll) {

                arraySelectedValues.clear();
                // Selects only the values the current search shows, not every value; with search
                // "oak", only rows containing "oak" are selected.
                arraySelectedValues.addAll(arrayValuesFiltered);
                adapterStringSelection.notifyDataSetChanged();

            } // buttonAll

            if (view.getId() == R.id.buttonNone) {

                arraySelectedValues.clear();
                adapterStringSelection.notifyDataSetChanged();

            } // buttonNone


            if (view.getId() == R.id.buttonEngineering) {

                arraySelectedValues.clear();
                for (String str : arrayValuesFiltered) {

                    // Selects values whose first 11 characters are "Engineering" in any case; the
                    // length check keeps substring from throwing, so a shorter value such as "Eng"
                    // is skipped.
                    if (str.length() >= 11 && str.substring(0, 11).equalsIgnoreCase("Engineering")) {

                        arraySelectedValues.add(str);

                    }



                } // for

                adapterStringSelection.notifyDataSetChanged();

            } // buttonEngineering


            if (view.getId() == R.id.buttonBuilding) {

                arraySelectedValues.clear();
                for (String str : arrayValuesFiltered) {

                    // Values shorter than 8 characters are compared whole, so "Plan" matches
                    // neither word; longer ones by their first 8, so "building permit" matches.
                    String prefix=str.length() >= 8 ? str.substring(0, 8) : str;
                    if (prefix.equalsIgnoreCase("Building")||prefix.equalsIgnoreCase("Planning")) {

                        arraySelectedValues.add(str);

                    }



                } // for

                adapterStringSelection.notifyDataSetChanged();

            } // buttonBuilding


            if (view.getId() == R.id.buttonOK) {

                isOKPressed=true;

                // An empty selection shows an alert and keeps the dialog open, and records that
                // state for Cancel.
                if (arraySelectedValues.size() == 0) {

                    UsefulMethods.displayAlert("",activity.getString(R.string.messageStringSelectionSelectOne), activity.getString(R.string.title_buttonOK), activity);
                    okPressedWithNoneSelected=true;

                    return;

                } // array size 0

                // Each value gets a trailing space, so "A" and "B" give "A B ".
                for (int index = 0; index < arraySelectedValues.size(); index++)
                    strSelectedValues += arraySelectedValues.get(index) + " ";

                dismiss();

            } // buttonOK

            if (view.getId() == R.id.buttonCancel) {

             if(okPressedWithNoneSelected){

                 // nothing was selected on OK, so fall back to all values, in place of any taps
                 // made since
                 arraySelectedValues.clear();
                 arraySelectedValues.addAll(arrayValuesAll);
                 for (int index = 0; index < arraySelectedValues.size(); index++)
                     strSelectedValues += arraySelectedValues.get(index) + " ";

             }

                // Without the fallback flag, Cancel leaves the selection as it is, so the caller's
                // list keeps any taps made before cancelling.
                dismiss();

            } // buttonCancel
        }

    };

    /**
     * position indexes arrayValuesFiltered, the list the adapter shows, not arrayValuesAll.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            String str = arrayValuesFiltered.get(position);

            // In multi-select, tapping a selected value removes it; in single-select the code
            // falls through, clears the list and re-adds the value, so it stays selected.
            if (arraySelectedValues.contains(str) && singleSelection==false) {

                arraySelectedValues.remove(str);
                adapterStringSelection.notifyDataSetChanged();

                return;

            } // if already selected

            if (singleSelection)
                arraySelectedValues.clear();

            arraySelectedValues.add(arrayValuesFiltered.get(position));
            adapterStringSelection.notifyDataSetChanged();

        } // onItem
    };

    /**
     * Builds the adapter over the two lists this dialog holds, so later in-place edits need only
     * notifyDataSetChanged; it must run after the filtered list is filled.
     */
    private void displayList() {

        adapterStringSelection = new AdapterStringSelection(activity, R.layout.rowstringselection, arrayValuesFiltered, arraySelectedValues);
        listView.setAdapter(adapterStringSelection);
        listView.setItemsCanFocus(true);

        adapterStringSelection.notifyDataSetChanged();

    } // displayList


    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            textSearch = s.toString();
            filterDisplayData();
        } // onTextChange

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        } // beforeTextChanged

        @Override
        public void afterTextChanged(Editable s) {
        } // afterTextChanged

    }; // searchTextWatcher

    /**
     * Rebuilds arrayValuesFiltered in place: empty search text restores all values, otherwise it
     * keeps values containing the text after uppercasing both, so "oak" keeps "North Oak St". The
     * selection is untouched, so hidden values stay selected.
     */
    private void filterDisplayData() {

        arrayValuesFiltered.clear();
        if (textSearch.equals("")) {

            arrayValuesFiltered.addAll(arrayValuesAll);
            adapterStringSelection.notifyDataSetChanged();

            return;

        } // if

        for (int index = 0; index < arrayValuesAll.size(); index++) {

            if (arrayValuesAll.get(index).toUpperCase().contains(textSearch.toUpperCase()))
                arrayValuesFiltered.add(arrayValuesAll.get(index));

        } // for

        adapterStringSelection.notifyDataSetChanged();


    } // filterDisplayData

    /**
     * Space-separated selection for the caller to read after dismissal; onCreate resets it to
     * empty.
     */
    private String strSelectedValues;

    public String getStringSelectValues() {

        return strSelectedValues;

    } // getStringSelectValues

    /**
     * Only stores the reference; onCreate copies it, so calling this after creation does not
     * change the rows shown.
     */
    public void setArrayValuesAll(ArrayList<String> arrayValuesAll) {

        this.arrayValuesAll = arrayValuesAll;



    } // setArrayValuesAll

    public ArrayList<String> getArraySelectedValues() {

        return arraySelectedValues;

    } // getArraySelectedValues

    /**
     * Replaces null with an empty list, then appends each value and a space to strSelectedValues;
     * onCreate later resets that string.
     */
    public void setArraySelectedValues(ArrayList<String> arraySelectedValues) {

        this.arraySelectedValues = arraySelectedValues;
        if (arraySelectedValues == null)
            this.arraySelectedValues = new ArrayList<String>();

        for (int i = 0; i < this.arraySelectedValues.size(); i++)
            strSelectedValues += this.arraySelectedValues.get(i) + " ";

    } // setArraySelectedValues

    public boolean isSingleSelection() {

        return singleSelection;

    } // isSingleSelection

    /**
     * Read on every row tap, so a change takes effect on the next tap.
     */
    public void setSingleSelection(boolean singleSelection) {

        this.singleSelection = singleSelection;

    } // setSingleSelection

    public boolean isShowAllNoneSwitch() {

        return showAllNoneSwitch;

    } // isShowAllNoneSwitch

    public void setShowAllNoneSwitch(boolean showAllNoneSwitch) {

        this.showAllNoneSwitch = showAllNoneSwitch;

    } // setShowAllNoneSwitch

    public String getTitleDialog() {

        return titleDialog;

    } // getTitleDialog

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setTitleDialog(String titleDialog) {

        this.titleDialog = titleDialog;

    } // setTitleDialog

    public boolean isOKPressed() {

        return isOKPressed;
    }
    public int getDIALOGTYPE() {
        return DIALOGTYPE;
    }
}
