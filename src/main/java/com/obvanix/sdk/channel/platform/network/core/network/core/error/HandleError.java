package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a NetworkPlatform request failed: no answer at all, or an answer with a non-2xx status.
 */
public enum HandleError {
    NETWORK_ERROR, HTTP_ERROR
}
