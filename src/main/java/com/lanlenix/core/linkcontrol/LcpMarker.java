/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.lanlenix.core.linkcontrol;

public class LcpMarker
{
}
