/*
 * Distinct NullPointerException subtype; it carries no message or fields beyond its serialization
 * id.
 */
package com.mirabex.exceptions;

public class NullMediaServiceException extends NullPointerException {
    private static final long serialVersionUID = 6178800215085892253L;
}
