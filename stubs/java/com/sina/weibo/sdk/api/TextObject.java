// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.api;

/**
 * The text part of a Weibo message.
 */
public class TextObject {
	public String text;
}
