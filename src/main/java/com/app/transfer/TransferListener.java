/*
 * Callback interface through which transfer threads report packets, status codes and timer ticks.
 */
package com.app.transfer;

public interface TransferListener {
	public void onPacketReceived(Packet pkt);
	public void onPacketSent(Packet pkt);
	public void onStatusChange(short eventType, Object eventValue);
	public void onTick(Object value);
	public void onPacketStatus(short eventType ,Packet pkt);
	public void sendPacket(Packet pkt);
}
