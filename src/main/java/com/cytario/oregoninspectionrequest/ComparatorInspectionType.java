/*
 * Orders categories ascending by a numeric sort key, using direct comparisons so that
 * opposite-signed keys cannot overflow a subtraction; equal keys return 0.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

public class ComparatorInspectionType implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {



        if(category.getInspectionTypeForSort()<category2.getInspectionTypeForSort()) return -1;
        if(category.getInspectionTypeForSort()>category2.getInspectionTypeForSort()) return +1;


        return 0;
    }
}
