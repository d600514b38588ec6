/*
 * Mutable holder for a start point, instruction text, a double distance and an int length, each
 * written and read through paired accessors.
 */
package com.library.directionsroute;

import com.google.android.gms.maps.model.LatLng;

public class Segment {
    private LatLng start;
    private String instruction;
    private double distance;
    private int length;

    public void setInstruction(String instruction){
        this.instruction = instruction;
    }
    public String getInstruction(){
        return instruction;
    }
    public void setPoint(LatLng start){
        this.start = start;
    }
    /**
     * Returns whatever setPoint last stored, or null if it was never called.
     */
    public LatLng startPoint(){
        return start;
    }
    /**
     * Shallow copy: the new Segment holds the same LatLng and String references as this one.
     */
    public Segment copy(){
        Segment segment = new Segment();
        segment.start = start;
        segment.instruction = instruction;
        segment.length = length;
        segment.distance = distance;
        return  segment;
    }
    public void setLength(int length){
        this.length = length;
    }
    public int getLength(){
        return length;
    }
    public void setDistance(double distance){
        this.distance = distance;
    }
    public double getDistance(){
        return distance;
    }
}
