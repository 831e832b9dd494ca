/*
 * Distinct NullPointerException subtype adding only a fixed serialization version id.
 */
package com.mirabex.exceptions;

public class NullKernelException extends NullPointerException {
    private static final long serialVersionUID = -169843424260733291L;
}
