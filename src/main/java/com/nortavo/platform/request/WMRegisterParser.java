/*
 * Registration replies are parsed exactly as login replies, giving the same user on success.
 */
package com.nortavo.platform.request;

public class WMRegisterParser extends WMLoginParser {
}
