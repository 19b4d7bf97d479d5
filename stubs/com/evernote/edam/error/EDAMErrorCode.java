package com.evernote.edam.error;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): the error code of a refused call
 * (EDAMErrorCode).
 */
public enum EDAMErrorCode {
	AUTH_EXPIRED
}
