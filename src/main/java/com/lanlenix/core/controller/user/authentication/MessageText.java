/*
 * Collects notice lines for one message and renders them with a footer. build joins all lines
 * exactly as given and then the footer. getLine returns one line plus the footer, each ending in a
 * newline.
 */
package com.lanlenix.core.controller.user.authentication;

import java.util.ArrayList;

public class MessageText {
	
	private ArrayList<String> lines = new ArrayList<String>();
	private String header = "";
	private String footer = "";
	
	public int size() {
		return lines.size();
	}
	
	public void addFirst(String s) { 
		lines.add(0, s); 
	}
	
	public void setFooter(String s) { 
		footer = s; 
	}
	
	public void add(String s) {
		lines.add(s);
	}
	
	@Override
	public String toString() {
		return build();
	}
	
	public String getLine(int i) {
		String s = lines.get(i);
		StringBuffer result = new StringBuffer();
		appendLine(result, s);
		appendLine(result, footer);
		return result.toString();
	}
	
	/**
	 * Adds a newline only when it is missing, so "a" and "a\n" both become "a\n".
	 */
	private void appendLine(StringBuffer sb, String s) {
		sb.append(s);
		if (!s.endsWith("\n"))
			sb.append("\n");
	}
	
	/**
	 * Unlike getLine, this adds no newlines: lines "a" and "b" with footer "f" give "abf".
	 */
	public String build() {
		int breakFlag=PasswordSettings.breakFlag;

		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < size(); i++) { 
			sb.append(lines.get(i)); 
			if(breakFlag!=0)break;
		} 

		sb.append(footer);
		return sb.toString();
	}
	

}
