/*
 * Keeps one shared list of OpenActivity entries in opening order, newest last, plus a popping mode
 * for closing screens back to a target. Callers push entries with addActivity and pop them with
 * removeLastActivity. To pop back, a caller sets the target with setGoToOpenActivity and turns
 * popping mode on. Each screen then calls shouldFinish with its own name: it returns true while
 * the target's name is still listed. It switches popping mode off once the current screen is the
 * target, the list is empty, no target is set, or the target is absent.
 */
package com.cytario.oregoninspectionrequest;

import java.util.ArrayList;

public class  ManageAcitivityStack  {

     private static ManageAcitivityStack manageAcitivityStack=null;
     /**
      * Creates the instance and its list on the first call; later calls return that same object.
      */
     public static  ManageAcitivityStack getObject(){

         if(manageAcitivityStack==null) {

             manageAcitivityStack=new ManageAcitivityStack();
             manageAcitivityStack.arrayListOpenActivity=new ArrayList<OpenActivity>();
         }// if

         return manageAcitivityStack;
     } // getObject


     private ArrayList<OpenActivity> arrayListOpenActivity=null;
     public  ArrayList<OpenActivity>  getarrayListOpenActivity(){

         return  arrayListOpenActivity;

     } // getarrayListOpenActivity


    public void addActivity(OpenActivity openActivity){

        arrayListOpenActivity.add(openActivity);

    } // addActivity

    /**
     * Removes the newest entry; the list must not be empty, or ArrayList throws.
     */
    public void removeLastActivity(){

        arrayListOpenActivity.remove(arrayListOpenActivity.size()-1);

    } // removeLastActivity


    // the last (current) entry is not checked
    public boolean isActivityRunning(String strActivityName){
        // Any exception during the scan is swallowed and reported as false.
        try {
            if (arrayListOpenActivity != null && arrayListOpenActivity.size() > 0) {

                for(int index=0;index<arrayListOpenActivity.size()-1;index++){

                    String openName = arrayListOpenActivity.get(index).getActivityName();
                    if (openName.equals(strActivityName))
                        return true;
                }

                return  false;

            }
        } catch (Exception ex) {

        }

        return  false;

    } // isActivityRunning

    private boolean poppingMode=false;



    public boolean shouldFinish(String strCurrentClassName){


        if(isPoppingMode()==false)
            return false;


       // Each early exit below also turns popping mode off, so one call that stops popping ends it
       // for every later screen.
       if( arrayListOpenActivity.size()<=0){

           setPoppingMode(false);
           return false;

       }

        if( goToOpenActivity ==null){

            setPoppingMode(false);
            return false;
        }

       // Reaching the target ends popping, so the target screen itself stays open.
       if( strCurrentClassName.equals(goToOpenActivity.getActivityName())){

            setPoppingMode(false);
                return false;

       } // current class is the target


        boolean isThere= false;
        // Matches by name only, so any entry with the target's name counts, including the newest
        // one.
        for(int index = arrayListOpenActivity.size()-1;index>=0;index--) {

            if(arrayListOpenActivity.get(index).getActivityName().equals(goToOpenActivity.getActivityName())){

                isThere=true;
                break;
            }
        } // for

        if (isThere)
            return true;

        if(isThere==false)
            setPoppingMode(false);

        return false;

    } // shouldFinish

    private OpenActivity goToOpenActivity =null;

    public OpenActivity getGoToOpenActivity() {

        return goToOpenActivity;

    }// getgoToOpenActivity

    public void setGoToOpenActivity(OpenActivity goToOpenActivity) {

        this.goToOpenActivity = goToOpenActivity;

    }// setgoToOpenActivity


    public boolean isPoppingMode() {

        return poppingMode;

    }// isPoppingMode


    public void setPoppingMode(boolean poppingMode) {

        this.poppingMode = poppingMode;
    }// setPoppingMode

    public void closeTillActivityByPriority(){




    } // closeTillActivityByPriority


} // class manageActivityStack
