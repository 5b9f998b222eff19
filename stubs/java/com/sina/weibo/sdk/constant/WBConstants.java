// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.constant;

public class WBConstants {
	/** Values of BaseResponse.errCode. */
	public static final class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
