// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.api.share;

/**
 * The Weibo app's answer to a share request.
 */
public class BaseResponse {
	public int errCode;
}
