/*
 * A checked exception for handler problems; the tabs screen catches it per row and skips only that
 * row.
 */
package com.lanmetra.thechurchapp;

/**
 * Thrown when a NavigationHandler cannot be turned into an Intent.
 */
public class HandlerException extends Exception {
	private static final long serialVersionUID = 1L;

	public HandlerException(String message) {
		super(message);
	}
}
