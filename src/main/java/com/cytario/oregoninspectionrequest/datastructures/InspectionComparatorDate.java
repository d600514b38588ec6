/*
 * Orders inspections by dateTimeStamp in descending string order, so that, for example, a stamp of
 * "20" sorts before "19".
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Comparator;

public class InspectionComparatorDate implements Comparator<Inspection> {

    public InspectionComparatorDate()
    {
    }

    /**
     * Inverts the sign of compareTo, mapping any negative result to 1 and any positive result to
     * -1.
     */
    @Override
    public int compare(Inspection lhs, Inspection rhs) {
        String lhsString = lhs.getDateTimeStamp();
        String rhsString = rhs.getDateTimeStamp();

        int value = lhsString.compareTo(rhsString);
        if(value < 0 )
        {
            return 1;
        }
        else if(value > 0)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

}
