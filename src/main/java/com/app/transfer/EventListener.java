/*
 * The single callback through which CacheManager reports each event code, an error code and two
 * values.
 */
package com.app.transfer;

public interface EventListener {
	public void onEvent(int eventCode, int errorCode, Object lParams, Object rParams);
}
