/*
 * Thin wrapper over an ArrayList of inspections that keeps insertion order. Index-based methods
 * pass straight to the list, so an out-of-range position throws IndexOutOfBoundsException.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;

public class InspectionManager {

    private ArrayList<Inspection> inspectionList;
    public InspectionManager()
    {
        inspectionList = new ArrayList<Inspection>();
    }

    public int getSize()
    {
        return inspectionList.size();
    }

    public void addInspection(Inspection inspection)
    {
        inspectionList.add(inspection);
    }

    public Inspection getInspectionAt(int pos)
    {
        return  inspectionList.get(pos);
    }

    public void setInspectionAt(int pos, Inspection inspection)
    {
        inspectionList.set(pos, inspection);
    }

    public void removeInspectionAt(int pos)
    {
        inspectionList.remove(pos);
    }

    /**
     * Returns the backing list itself, so changes made through it affect this manager.
     */
    public ArrayList<Inspection> getInspectionList()
    {
        return inspectionList;
    }

    public void Clear()
    {
        inspectionList.clear();
    }

    /**
     * Appends the other manager's inspection references in order, so both managers then share the
     * same Inspection objects.
     */
    public void addCollection(InspectionManager inspectionManager)
    {
        inspectionList.addAll(inspectionManager.getInspectionList());
    }
}
