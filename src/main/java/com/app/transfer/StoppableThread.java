/*
 * Base thread whose run loops poll stopRequested, which requestStop only sets.
 */
package com.app.transfer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract  class StoppableThread  extends Thread{
	protected AtomicBoolean stopRequested = new AtomicBoolean(false);

	public void requestStop() {
		stopRequested.set(true);

	}
}
