/*
 * Draws Contact rows using a view holder. A row layout is inflated once, with its child views
 * cached in a ViewHolder stored as the view's tag, and each call clears and refills those views
 * for the contact at that position. Tapping the phone text or the contact image opens the dialer
 * with the first phone number. A section header with the type label appears on the first row and
 * wherever the type differs from the row above. The list must therefore be sorted by type for each
 * type to get a single header.
 */
package com.cytario.oregoninspectionrequest.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Contact;

import java.util.ArrayList;

public class AdapterContacts extends ArrayAdapter<Contact> {

    private ArrayList<Contact> arrayListContacts;
    /**
     * Used to start the dialer. ActivityContacts passes itself here.
     */
    public Context myContext;

    public AdapterContacts(Context context, int resource, ArrayList<Contact> arrayListContacts) {
        super(context, resource, arrayListContacts);
        this.arrayListContacts = arrayListContacts;
        myContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Contact contact = arrayListContacts.get(position);
        final ViewHolder holder;
        // Recycled rows skip inflation and lookups and reuse their cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_contact_list, null);
            holder = new ViewHolder();

            holder.mainView = convertView.findViewById(R.id.mainView);

            holder.textViewIsPrimary = convertView.findViewById(R.id.textViewIsPrimary);
            holder.textViewContactType = convertView.findViewById(R.id.textViewContactType);
            holder.textViewTitle = convertView.findViewById(R.id.textViewTitle);
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewPhoneNumber = convertView.findViewById(R.id.textViewPhoneNumber);
            holder.linearlayoutPhone = convertView.findViewById(R.id.linearlayoutPhone);
            holder.imageViewContact = convertView.findViewById(R.id.imageViewContact);
            holder.email = convertView.findViewById(R.id.email);
            holder.imageViewCheckmark = convertView.findViewById(R.id.imageViewCheckmark);
            holder.textViewContactTypeEnum = convertView.findViewById(R.id.textViewContactTypeEnum);
            holder.relativeLayoutContactType = convertView.findViewById(R.id.relativeLayoutTitle);
            convertView.setTag(holder);
        }  else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still hold the previous contact's text or checkmark, so everything is
        // cleared before refilling.
        holder.textViewIsPrimary.setText("");
        holder.textViewContactType.setText("");
        holder.textViewTitle.setText("");
        holder.textViewName.setText("");
        holder.textViewPhoneNumber.setText("");
        holder.email.setText("");
        holder.imageViewCheckmark.setVisibility(View.INVISIBLE);

        if (contact.isPrimary()) {
            holder.textViewIsPrimary.setText("Primary");
        }

        if (contact.getContactType() != null) {
            holder.textViewContactType.setText(contact.getContactType().getValue());
        }
        holder.textViewTitle.setText(contact.getTitle());
        // For the three associated source types, this full name is overwritten further down.
        holder.textViewName.setText(contact.getFullName());
        // getPhone1 must not be null, since it is trimmed. A blank number hides the whole phone
        // block.
        if (contact.getPhone1().trim().length() > 0) {
            holder.linearlayoutPhone.setVisibility(View.VISIBLE);
            holder.textViewPhoneNumber.setText(contact.getPhone1());
        } else {
            holder.linearlayoutPhone.setVisibility(View.GONE);
        }

        holder.email.setText(contact.getEmail());

        // Listeners are set again on every bind, so a recycled view dials its current contact.
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        holder.textViewPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = contact.getPhone1();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                myContext.startActivity(intent);
            }
        });

        holder.imageViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = contact.getPhone1();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                myContext.startActivity(intent);
            }
        });

        if (contact.isSelected()) {
            holder.imageViewCheckmark.setVisibility(View.VISIBLE);
        }

        // For example, an owner with first name "Ann" and last name "Lee" shows "Ann Lee". License
        // rows show the business name instead.
        if (contact.getContactTypeEnum() == Contact.CONTACT_TYPE.ASSOCIATED_CONTACT) {
            String name = contact.getFirstName() + " " + contact.getLastName();
            holder.textViewName.setText(name);
        } else if (contact.getContactTypeEnum() == Contact.CONTACT_TYPE.ASSOCIATED_CONTACT_LICENSE) {
            holder.textViewName.setText(contact.getBusinessName());
        } else if (contact.getContactTypeEnum() == Contact.CONTACT_TYPE.ASSOCIATED_CONTACT_OWNER) {
            String name = contact.getFirstName() + " " + contact.getLastName();
            holder.textViewName.setText(name);
        }

        // Show header text
        if (position == 0) {
            holder.textViewContactTypeEnum.setText(contact.getContactTypeString());
            holder.relativeLayoutContactType.setVisibility(View.VISIBLE);
        }

        // For types [A, A, B], headers show on rows 0 and 2, while row 1 hides it. Every branch
        // sets the header's visibility, so recycled rows never keep a stale header.
        if (position > 0) {
            Contact previousContact = arrayListContacts.get(position - 1);

            if (previousContact.getContactTypeEnum() == contact.getContactTypeEnum()) {
                holder.relativeLayoutContactType.setVisibility(View.GONE);
            } else {
                holder.relativeLayoutContactType.setVisibility(View.VISIBLE);
                holder.textViewContactTypeEnum.setText(contact.getContactTypeString());
            }
        }
        Common.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        View mainView;
        TextView textViewIsPrimary;
        TextView textViewContactType;
        TextView textViewTitle;
        TextView textViewName;
        TextView textViewPhoneNumber;
        TextView email;
        LinearLayout linearlayoutPhone;
        ImageView imageViewContact, imageViewCheckmark;
        RelativeLayout relativeLayoutContactType;
        TextView textViewContactTypeEnum;
    }
}
