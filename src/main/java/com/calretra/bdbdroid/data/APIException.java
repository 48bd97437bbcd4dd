/*
 * Checked exception carrying a readable failure message from API calls.
 */
package com.calretra.bdbdroid.data;

public class APIException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int connectionCode = -1;
	
	public APIException(String reason) {
		super(reason);
	}
}
