package com.dalvario.listener;

/**
 * The order data a channel is started with.
 */
public interface PayInfo {
	/**
	 * What this holds depends on the channel: a string or a PayApi.
	 */
	Object getInfo();

	/**
	 * True when the order holds what its channel needs.
	 */
	boolean checkData();
}
