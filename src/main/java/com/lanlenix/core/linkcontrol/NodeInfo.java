package com.lanlenix.core.linkcontrol;

/** 
 * A simple object that maps node ID and name for storage and retrieval purposes.
 * */
public class NodeInfo {

	private String name=null;
	/**
	 * 0 is stored as given; it carries no special meaning in this class.
	 */
	private int id=0;
	
	public NodeInfo (String name, int id){
		this.name=name;
		this.id=id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String toString(){
		// Prints as "node 5(alpha)", with "null" when no name is set.
		return "node "+id+"("+name+")";
	}
	
}
