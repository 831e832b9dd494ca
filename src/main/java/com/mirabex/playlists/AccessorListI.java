/*
 * Supplies next and previous page URLs and the tol and eol flags.
 */
package com.mirabex.playlists;

public interface AccessorListI {
    String getNext();

    String getPrev();

    boolean isTol();

    boolean isEol();
}
