/*
 * Contract for favorite items that can switch edit mode on and off.
 */
package com.mirabex.favorites;

public interface IEditableFavoriteItem {

    void enableEditMode();

    void disableEditMode();

}
