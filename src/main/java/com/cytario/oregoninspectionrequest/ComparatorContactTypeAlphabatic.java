/*
 * Orders contacts ascending by their contact type string, delegating to its compareTo; equal types
 * compare as 0.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Contact;

import java.util.Comparator;

public class ComparatorContactTypeAlphabatic implements Comparator<Contact> {

    @Override
    public int compare(Contact contact, Contact contact2) {

        return contact.getContactTypeString().compareTo(contact2.getContactTypeString());

    }
}
