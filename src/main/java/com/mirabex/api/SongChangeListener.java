/*
 * Callback interface that receives a Song through onSongChange.
 */
package com.mirabex.api;

public interface SongChangeListener {
   public void onSongChange(Song song);
}
