package com.dalvario.listener;

/**
 * What a pay channel reports: payBefore when it starts, error when it cannot start (bad data, no
 * client), paySuccess / payError with the channel's result.
 */
public interface Pay {
	void error(int code, String msg);

	/**
	 * dataItem is the text the channel passes to sendPaySuccess.
	 */
	void paySuccess(String dataItem);

	void payError(int code, String msg);

	void payBefore();
}
