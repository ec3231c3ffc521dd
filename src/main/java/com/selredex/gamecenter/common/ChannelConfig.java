/*
 * Holds the build's project and channel values as mutable statics, which are null until something
 * assigns them.
 */
package com.selredex.gamecenter.common;

/**
 * Project (site id) and channel of this build, read from the manifest's metadata at start.
 */
public class ChannelConfig {
	public static String PPT_CURRENT_PROJECT_VALUE;
	public static String PPT_CURRENT_CHANNEL_VALUE;
}
