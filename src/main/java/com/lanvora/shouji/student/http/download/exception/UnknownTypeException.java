/*
 * Checked exception that carries only a detail message and adds no fields.
 */
package com.lanvora.shouji.student.http.download.exception;

public class UnknownTypeException extends Exception{
	private static final long serialVersionUID = 1L;

	public UnknownTypeException(String detailMessage) {
		super(detailMessage);
	}

	
}
