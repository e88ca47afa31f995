/*
 * Inherits PluginProperties' string-keyed value storage unchanged and adds only public int
 * constants whose values match their names, from 0 up to 102. PluginProperties.clone builds its
 * copy as an instance of this class.
 */
package com.lanlenix.core.plugins.plugin;

public class PluginConstants extends PluginProperties {

	public static final int CODE_NONE 				 		= 0;
	public static final int CODE_ONE 						= 1;
    public static final int CODE_TWO 						= 2;
    public static final int CODE_TEN						= 10;
  	public static final int CODE_TWENTY 					= 20;
    public static final int CODE_THIRTY					    = 30;
    public static final int CODE_THIRTY_ONE                 = 31;
	public static final int CODE_FORTY 						= 40;
	public static final int CODE_FIFTY 						= 50;
	public static final int CODE_SIXTY						= 60;	
	public static final int CODE_HUNDRED					= 100;
    public static final int CODE_HUNDRED_ONE				= 101;
    public static final int CODE_HUNDRED_TWO                = 102;
}
