/*
 * Gives a fixed lock time of 3000 ms, 3 seconds.
 */
package com.obvanix.pd.util;

/**
 * 重复请求的锁定时间：发出请求后这段时间内不再发同样的请求。
 */
public class RetryDelay {
	private static final long DELAY = 3000L;

	/** 毫秒 */
	public static long getDelay() {
		return DELAY;
	}
}
