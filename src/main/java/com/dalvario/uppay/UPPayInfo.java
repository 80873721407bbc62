/*
 * Mutable holder for a UnionPay transaction number and mode. checkData requires both to be set,
 * and getInfo always returns null.
 */
package com.dalvario.uppay;

public final class UPPayInfo implements UPPayInfoIface{
	private String tn;
	private String mode;
	
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
	public Object getInfo() {
		return null;
	}
	public String getTn() {
		return tn;
	}

	public boolean checkData() {
		return !(tn == null || mode == null);
	}
}
