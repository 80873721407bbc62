/*
 * Read-only view of the transaction number and mode that ZFUPPay needs.
 */
package com.dalvario.uppay;

import com.dalvario.listener.PayInfo;

public interface UPPayInfoIface extends PayInfo{
	public String getTn();
	public String getMode();
}
