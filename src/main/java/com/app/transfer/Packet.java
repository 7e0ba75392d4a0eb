package com.app.transfer;

/**
 * One message on the wire. timestamp and encoding stay local: the send time and the resend count.
 */
public class Packet {
	public int version;
	public short type;
	public short command;
	public boolean broadcast;
	public int dataLength;
	public byte[] data;
	public long length;
	public long position;
	public String sender;
	public long timestamp;
	public int encoding;
}
