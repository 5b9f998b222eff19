package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * Which request a NetworkPlatform callback is about.
 */
public enum HandleStatus {
    BILLING_CONNECT, CREATE_ORDER, PRODUCT_LIST
}
