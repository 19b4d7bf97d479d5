package com.evernote.edam.error;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): a call refused for the user's account
 * (EDAMUserException), with its error code.
 */
public class EDAMUserException extends Exception {

	private final EDAMErrorCode errorCode;

	public EDAMUserException(EDAMErrorCode errorCode) {
		super(errorCode.name());
		this.errorCode = errorCode;
	}

	public EDAMErrorCode getErrorCode() {
		return errorCode;
	}
}
