/*
 * Orders inspections ascending by their date-time stamp, delegating to that value's compareTo.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Inspection;

import java.util.Comparator;

public class ComparatorInspections implements Comparator<Inspection> {

    @Override
    public int compare(Inspection insp, Inspection insp2) {

        return insp.getDateTimeStamp().compareTo(insp2.getDateTimeStamp());

    }
}
