package com.drabeto.xll;

/**
 * Checked exception holding an int code; request() catches it around device writes.
 */
public class FtdiErrorException extends Exception
{
	public int code;
	public FtdiErrorException(int code) {
		this.code=code;
	}
}
