/*
 * Distinct NullPointerException subtype with no added state, constructors or methods beyond its
 * serialization id.
 */
package com.mirabex.exceptions;

public class NullStationException extends NullPointerException {
    private static final long serialVersionUID = 5735647444118897207L;
}
