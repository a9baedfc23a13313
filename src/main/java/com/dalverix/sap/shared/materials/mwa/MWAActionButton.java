/*
 * Narrows MWAAction to a button action and redeclares its action-type getter.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWAActionButton extends MWAAction {

    public int getMWAActionType();
}
