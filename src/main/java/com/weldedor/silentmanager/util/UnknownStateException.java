/*
 * Unchecked exception that ContactUtil throws when a contact query returns no row.
 */
package com.weldedor.silentmanager.util;

public class UnknownStateException extends RuntimeException{

	private static final long serialVersionUID = -3070411107590450650L;

	public UnknownStateException(String error) {
		super(error);
	}

	public UnknownStateException() {
		super();
	}
}
