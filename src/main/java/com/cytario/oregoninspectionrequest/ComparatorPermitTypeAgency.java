/*
 * Orders permit types ascending by agency through the agency's compareTo; equal agencies compare
 * as 0, so a stable sort keeps their input order.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.PermitType;

import java.util.Comparator;

public class ComparatorPermitTypeAgency implements Comparator<PermitType> {

    @Override
    public int compare(PermitType permitType, PermitType permitType2) {

        return permitType.getAgency().compareTo(permitType2.getAgency());

    }
}
