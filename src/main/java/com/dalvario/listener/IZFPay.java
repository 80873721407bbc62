/*
 * The call that starts a channel; Pay2345 ignores the string it returns.
 */
package com.dalvario.listener;

public interface IZFPay {
	String pay();
}
