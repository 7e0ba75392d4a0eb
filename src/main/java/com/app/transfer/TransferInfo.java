/*
 * Holds three strings, title, passwordMd5 and down, and each starts as empty rather than null.
 */
package com.app.transfer;

public class TransferInfo {	
	public String title = "";
	
	public String passwordMd5 = "";
	
	public String down = "";
}
