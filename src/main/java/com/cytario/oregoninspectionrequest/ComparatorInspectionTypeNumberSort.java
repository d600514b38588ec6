/*
 * Orders categories ascending by a numeric display-name sort value and returns +1, -1 or 0 from
 * direct comparisons; for example, values 3 and 12 give -1, so 3 comes first.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

public class ComparatorInspectionTypeNumberSort implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {



        if(category.getDisplayNameForSortNumber()>category2.getDisplayNameForSortNumber()) return +1;
        else if(category.getDisplayNameForSortNumber()<category2.getDisplayNameForSortNumber()) return -1;
           else
        return 0;
    }
}
