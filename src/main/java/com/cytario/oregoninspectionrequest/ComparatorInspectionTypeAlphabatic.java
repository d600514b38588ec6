/*
 * Orders categories by their display-name sort key through its compareTo, which alone decides the
 * order and ties.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

public class ComparatorInspectionTypeAlphabatic implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {




        return (category.getDisplayNameForSort().compareTo(category2.getDisplayNameForSort()));
    }
}
