package com.obvanix.sdk.channel.platform.core.result;

/**
 * Outcome of a channel action as the game receives it.
 */
public enum Result {
    SUCCESS, FAILED, CANCEL
}
