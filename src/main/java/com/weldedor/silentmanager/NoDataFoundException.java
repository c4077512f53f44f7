/*
 * Checked exception thrown by DB.getContactMaster when no master row has the requested lookup key.
 */
package com.weldedor.silentmanager;

public class NoDataFoundException extends Exception {

	private static final long serialVersionUID = 1L;

}
