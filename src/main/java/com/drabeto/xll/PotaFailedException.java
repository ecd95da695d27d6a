package com.drabeto.xll;

/**
 * Checked exception that stores only the integer code given at construction.
 */
public class PotaFailedException extends Exception
{
	public int code;
	public PotaFailedException(int code) {
		this.code=code;
	}
}
