/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlenix.core.linkcontrol;

public class Placeholder {}
