/*
 * Builds each row of a list of searched addresses, showing the complete address, parcel number,
 * owner name and a conditions label on an alternating background. The label appears only for
 * addresses with at least one condition. It is tagged with its row position and given the listener
 * passed in, so one listener can tell which address was tapped. Its colour and text follow the
 * impact code of the address's condition.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Condition;

import java.util.ArrayList;

public class AdapterSearchedAddresses extends ArrayAdapter<Address> {
    private ArrayList<Address> arrayListAddress;
    /**
     * Shared by the condition label of every row. The clicked view's tag holds that row's position
     * as an Integer.
     */
    private View.OnClickListener clickListener;
    /**
     * Kept so the adapter can resolve colour resources when it sets the label background.
     */
    private Context context;

    public AdapterSearchedAddresses(Context context, int layoutResourceId, ArrayList<Address> arrayListAddress, View.OnClickListener clickListener) {
        super(context, layoutResourceId, arrayListAddress);

        this.arrayListAddress = arrayListAddress;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row  = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_searched_address, null);

            if(position % 2 == 1) {
                row.findViewById(R.id.relativeLayoutSearchedAddress).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                row.findViewById(R.id.relativeLayoutSearchedAddress).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            Address address = arrayListAddress.get(position);

            TextView textViewAddress = (TextView) row.findViewById(R.id.textViewAddress);
            TextView textViewParcelNumber = (TextView) row.findViewById(R.id.textViewParcelNumber);
            TextView textViewOwnerName = (TextView) row.findViewById(R.id.textViewOwnerName);
            TextView textViewCondition = (TextView) row.findViewById(R.id.textViewCondition);

            textViewAddress.setText(address.getCompleteAddress());

            // The literal text "null", not a null reference, becomes an empty string. It is
            // written back into the Address, so the list item itself changes and later binds see
            // the cleared value.
            if(address.getParcelNumber().equals("null")) {
                address.setParcelNumber("");
            }

            if(address.getOwnerName().equals("null")) {
                address.setOwnerName("");
            }

            textViewParcelNumber.setText(address.getParcelNumber());
            textViewOwnerName.setText(address.getOwnerName());

            // Every bind first resets the label to the accent-coloured "Conditions" text, so a
            // recycled state never carries over before the checks below override it.
            textViewCondition.setVisibility(View.VISIBLE);
            textViewCondition.setOnClickListener(clickListener);
            textViewCondition.setTag(position);
            textViewCondition.setText("Conditions");
            textViewCondition.setBackgroundColor(context.getColor(R.color.colorAccent));

            // An absent or empty conditions list hides the label entirely.
            if(address.getArrayListConditions() != null && address.getArrayListConditions().size() > 0) {
                Condition condition = address.getCondition();

                if(condition != null) {
                    // set color for notice, hold or lock condition
                    if (condition.getImpactCode().equals("Notice")) {
                        textViewCondition.setBackgroundColor(context.getColor(R.color.colorGreen));
                        textViewCondition.setText(condition.getImpactCode());
                    } else if (condition.getImpactCode().equals("Hold") || condition.getImpactCode().equals("Lock")) {
                        textViewCondition.setBackgroundColor(context.getColor(R.color.colorRed));
                        textViewCondition.setText(condition.getImpactCode());
                    }
                }
            } else {
                textViewCondition.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return row;
    }

}
