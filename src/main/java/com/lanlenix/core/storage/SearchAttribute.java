/*
 * Pairs an attribute name with one kind of payload: a Vector of values, an ObjectEntity, a
 * SchemaEntity or an EntityRule.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.entity.EntityRule;
import com.lanlenix.core.entity.ObjectEntity;
import com.lanlenix.core.entity.SchemaEntity;

import java.util.Vector;

public class SearchAttribute {
	
	private String name;
	private Vector	values;
	private ObjectEntity objectEntity;
	private SchemaEntity attributeEntity;
	private EntityRule ruleEntity;
	
	/**
	 * Each constructor sets the name and exactly one payload field, so the other three getters
	 * return null for that instance. The Vector is kept by reference, so later changes by the
	 * caller show through getValues.
	 */
	public SearchAttribute(String name, Vector values) {
		
		this.name = name;
		this.values = values;
		
	}

	public SearchAttribute(String name, ObjectEntity objectEntity) {
		
		this.name = name;
		this.objectEntity = objectEntity;
		
	}

	
	public SearchAttribute(String name, SchemaEntity attributeEntity) {
		
		this.name = name;
		this.attributeEntity = attributeEntity;
		
	}

	public SearchAttribute(String name, EntityRule ruleEntity) {
		
		this.name = name;
		this.ruleEntity = ruleEntity;
		
	}
	
	public String getName() {
		
		return this.name;
		
	}
	
	public Vector getValues() {
		
		return this.values;
		
	}
	
	public  ObjectEntity getObjectEntity() {
		
		return this.objectEntity;
		
	}
	
	public  SchemaEntity getAttributeEntity() {
		
		return this.attributeEntity;
		
	}
	
	public EntityRule getRuleEntity() {
		
		return this.ruleEntity;
		
	}
}
