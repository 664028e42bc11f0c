/*
 * Base for the response results: shared message and status fields, plus the key names for them in
 * TAG.
 */
package com.pelrolio.home.result;

public abstract class Result {
	public static abstract interface TAG {
		String MESSAGE = "message";
		String STATUS = "status";
		String RESULTS = "results";
	}

	public String message;
	public int status;
	
	
	@Override
	public String toString() {
		return "Result [message=" + message + ", status=" + status
				+ ", toString()=" + super.toString() + "]";
	}
}
