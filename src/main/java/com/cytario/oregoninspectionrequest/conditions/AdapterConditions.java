/*
 * Binds Condition objects to list rows. Each call inflates a new row, shades it by position, and
 * fills the description, status and impact code. The impact badge and its companion view start
 * hidden and are shown, in green or red, only for the codes "Notice", "Hold" and "Lock". Any
 * exception during binding is caught, and the row as built so far is returned.
 */
package com.cytario.oregoninspectionrequest.conditions;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Condition;

import java.util.ArrayList;

public class AdapterConditions extends ArrayAdapter<Condition> {

    /**
     * This is the list the superclass also holds. Rows are read from it by position.
     */
    private ArrayList<Condition> arrayListConditions;
    private View.OnClickListener clickListener;
    /**
     * Kept to resolve the green and red colour resources while binding.
     */
    private Context context;


    public AdapterConditions(Context context, int resource, ArrayList<Condition> arrayListConditions, View.OnClickListener clickListener) {
        super(context, resource, arrayListConditions);
        this.arrayListConditions = arrayListConditions;
        this.clickListener = clickListener;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every call inflates a fresh row and replaces the passed-in convertView. Because of
            // that, no text or visibility from an earlier row carries over.
            convertView = vi.inflate(R.layout.row_condition, null);

            // Alternate row background colours
            if (position % 2 == 1) {
                // Shading follows parity. For example, position 3 gives 3 % 2 == 1 and is grey,
                // while position 4 gives 0 and is white.
                RelativeLayout relativeLayout = ((RelativeLayout) convertView.findViewById(R.id.relativeLayoutSearchedCondition));
                relativeLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                RelativeLayout relativeLayout = ((RelativeLayout) convertView.findViewById(R.id.relativeLayoutSearchedCondition));
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            Condition condition = arrayListConditions.get(position);


            TextView textViewConditionDesc = (TextView) convertView.findViewById(R.id.textViewConditionDescription);
            textViewConditionDesc.setText(condition.getShortComments());

            TextView textViewConditionStatus = (TextView) convertView.findViewById(R.id.textViewConditionStatus);
            textViewConditionStatus.setText(condition.getStatusText());

            TextView textViewConditionSeverity = (TextView) convertView.findViewById(R.id.textViewConditionSeverity);
            TextView textViewS = (TextView) convertView.findViewById(R.id.textViewS);
            // Both views are hidden by default. An impact code such as "Warning" therefore shows
            // no badge.
            textViewConditionSeverity.setVisibility(View.GONE);
            textViewS.setVisibility(View.GONE);

            textViewConditionSeverity.setText(condition.getImpactCode());
            // The comparison is case-sensitive, so "notice" leaves the badge hidden.
            if (condition.getImpactCode().equals("Notice")) {
                textViewConditionSeverity.setBackgroundColor(context.getColor(R.color.colorGreen));
                textViewConditionSeverity.setVisibility(View.VISIBLE);
                textViewS.setVisibility(View.VISIBLE);
            } else if (condition.getImpactCode().equals("Hold") || condition.getImpactCode().equals("Lock")) {
                textViewConditionSeverity.setBackgroundColor(context.getColor(R.color.colorRed));
                textViewConditionSeverity.setVisibility(View.VISIBLE);
                textViewS.setVisibility(View.VISIBLE);

            }

        } catch (Exception ex) {
        }

        return convertView;
    }
}
