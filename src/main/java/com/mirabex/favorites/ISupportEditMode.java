/*
 * Contract for adapters that keep an edit-mode flag and can be told their data changed.
 */
package com.mirabex.favorites;

public interface ISupportEditMode {

    void notifyDataSetChanged();

    void setEditMode(boolean editMode);

    boolean getEditMode();
}
