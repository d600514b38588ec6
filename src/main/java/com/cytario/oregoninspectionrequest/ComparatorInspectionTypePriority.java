/*
 * Compares priorities with explicit greater-than and less-than tests rather than subtraction and
 * returns 1, -1 or 0; for example, priorities 5 and 100000 give -1.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

/**
 * Ascending by priority, so types without one (100000) go last.
 */
public class ComparatorInspectionTypePriority implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {

        if(category.getPriority() > category2.getPriority()) return 1;
        if(category.getPriority() < category2.getPriority()) return -1;

        return 0;
    }
}
