// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.api;

/**
 * A Weibo message made of parts (only text here).
 */
public class WeiboMultiMessage {
	public TextObject textObject;
}
