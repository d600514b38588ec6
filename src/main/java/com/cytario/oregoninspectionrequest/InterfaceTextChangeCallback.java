/*
 * Callback reporting a text change in a ClearableEditTextWithDropDown, with a position.
 */
package com.cytario.oregoninspectionrequest;

public interface InterfaceTextChangeCallback {

    public void onTextChanged(ClearableEditTextWithDropDown clearableEditText, int position);
    
  }
