/*
 * Orders addresses ascending by their owner names, delegating entirely to that value's compareTo.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Address;

import java.util.Comparator;

public class ComparatorAddressOwner implements Comparator<Address> {

    @Override
    public int compare(Address address, Address address2) {

        return address.getOwnerName().compareTo(address2.getOwnerName());

    }
}
