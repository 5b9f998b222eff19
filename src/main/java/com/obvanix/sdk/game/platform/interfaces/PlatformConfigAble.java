package com.obvanix.sdk.game.platform.interfaces;

/**
 * The game's view of the channel configuration.
 */
public interface PlatformConfigAble {
}
