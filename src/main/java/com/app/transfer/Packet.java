/*
 * A plain holder with public fields. serialize sends data's real length, and parsePacket sizes
 * data from that length.
 */
package com.app.transfer;

/**
 * One message on the wire. address is the other end's IP. timestamp (the send time) and
 * resendCount stay local.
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
	public String address;
	public long timestamp;
	public int resendCount;
}
