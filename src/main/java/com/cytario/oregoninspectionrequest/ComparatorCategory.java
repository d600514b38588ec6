/*
 * Orders categories ascending by id, delegating entirely to the id's compareTo for both order and
 * ties.
 */
package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.Category;

import java.util.Comparator;

public class ComparatorCategory implements Comparator<Category> {

    @Override
    public int compare(Category category, Category category2) {

        return category.getId().compareTo(category2.getId());

    }
}
