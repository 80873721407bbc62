/*
 * A static mutable map, filled once when the class loads, from channel result codes to Chinese
 * text; any other code looks up as null.
 */
package com.dalvario.utils;

import java.util.HashMap;
import java.util.Map;

public class PayCode {
	/** Messages of the codes the channels report. */
	public static final Map<Integer, String> ResultStatus = new HashMap<Integer, String>();

	static {
		ResultStatus.put(50000, "未安装支付客户端或版本不支持");
		ResultStatus.put(60001, "用户取消了支付");
		ResultStatus.put(80006, "支付参数错误");
		ResultStatus.put(90000, "支付失败");
		ResultStatus.put(99999, "系统错误");
	}
}
