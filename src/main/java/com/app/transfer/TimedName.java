/*
 * Pairs a name with the wall-clock millisecond time at which the object was created.
 */
package com.app.transfer;

public class TimedName {
	public String name;
	
	public long createdTime = System.currentTimeMillis();
}
