package com.calnelor.platform.common;

/**
 * A channel's notched-screen information, returned by PlatformSdk.getScreenInfo.
 */
public class SpecialScreen {
}
