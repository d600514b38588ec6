package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

/**
 * Returns 0 when the first priority is greater, 1 otherwise; it is never negative.
 */
public class ComparatorInspectionTypePriority implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {

        if(category.getPriority() > category2.getPriority()) return 0;

        return 1;
    }
}
