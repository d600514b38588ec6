/*
 * Fills one list row per permit type, showing the type's name followed by its category in
 * brackets, with alternating backgrounds. A header bar carrying the agency name is shown above the
 * first row and above each row whose agency differs from the one before it. Rows therefore form
 * agency groups only when the backing list is ordered by agency.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;

import java.util.ArrayList;

public class AdapterPermitTypes extends ArrayAdapter<PermitType> {

    /**
     * The same list handed to the superclass; getView reads items from it by position and also
     * looks one position back.
     */
    private ArrayList<PermitType> arrayListPermitTypes;

    public AdapterPermitTypes(Context context, int layoutResourceId, ArrayList<PermitType> arrayListPermitTypes) {
        super(context, layoutResourceId, arrayListPermitTypes);

        this.arrayListPermitTypes = arrayListPermitTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row  = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_permit_type, null);

            // Position 0 is white, 1 is grey (#dfdfdf), 2 is white again, so neighbouring rows
            // always differ.
            if(position % 2 == 1) {
                row.findViewById(R.id.relativeLayoutPermitType).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                row.findViewById(R.id.relativeLayoutPermitType).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            PermitType permitType = arrayListPermitTypes.get(position);

            RelativeLayout relativeLayoutBar = (RelativeLayout) row.findViewById(R.id.relativeLayoutBar);
            TextView textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);
            TextView textViewPermitType = (TextView) row.findViewById(R.id.textViewPermitType);

            textViewPermitType.setText(permitType.getName() + " (" + permitType.getCategory() + ")");

            // The first row has no predecessor, so it always opens a group with its agency header.
            if (position == 0) {
                relativeLayoutBar.setVisibility(View.VISIBLE);
                textViewTitle.setText(permitType.getAgency());
            }

            if (position > 0) {
                PermitType permitTypePrevious = arrayListPermitTypes.get(position - 1);

                // Both branches set the visibility explicitly. For agencies A, A, B the bar shows
                // at positions 0 and 2 and is hidden at 1.
                if (permitType.getAgency().equals(permitTypePrevious.getAgency())) {
                    relativeLayoutBar.setVisibility(View.GONE);
                } else {
                    relativeLayoutBar.setVisibility(View.VISIBLE);
                    textViewTitle.setText(permitType.getAgency());
                }
            }

        } catch (Exception exception) {

        }

        return row;
    }

}
