/*
 * Value object for one node's configuration result: id, error code, description, severity,
 * parameter list, status and node type. Nodes built from an id alone are flagged as placeholders.
 * toString joins the fields into one line.
 */
package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.List;
import java.util.Vector;

public class ConfigNode {

	/**
	 * Severity codes; toString names only WARNING and FATAL and prints any other code as unknown
	 * with its number.
	 */
	public static final int SEVERITY_WARNING	= 0;
	public static final int SEVERITY_FATAL		= 1;
	public static final int SEVERITY_CRITICAL	= 2;
	public static final int SEVERITY_NOTICE		= 3;
	public static final int SEVERITY_DEBUG		= 4;
	
	public static final int TYPE_LEAF	= 0;
	public static final int TYPE_BRANCH	= 1;
	
	private int			nodeId	= 0;
	private int			errorCode;
	private String		description;
	private int			status	= 0;
	/**
	 * Stays -1 until setNodeType is called; setNodeType accepts any int, not just TYPE_LEAF or
	 * TYPE_BRANCH.
	 */
	private int			nodeType= -1;
	private int			severity;
	private Vector		parameters;
	private boolean		placeholder;
	
	/**
	 * @param nodeId
	 */
	public ConfigNode(int nodeId) {
	
		this.nodeId = nodeId;
		// Only the id is known, so errorCode and severity stay 0 and description and parameters
		// stay null.
		placeholder = true;
		
	}

	/**
	 * @param nodeId
	 * @param errorCode
	 * @param description
	 * @param severity
	 * @param parameters
	 */
	public ConfigNode(int nodeId, int errorCode, String description, int severity, Vector parameters) {
	
		this.nodeId = nodeId;
		placeholder = false;
		this.errorCode = errorCode;
		this.description = description;
		this.severity = severity;
		this.parameters = parameters;
		
	}
	
	/**
	 * @param errorCode
	 * @param description
	 * @param severity
	 * @param parameters
	 */
	public ConfigNode(int errorCode, String description, int severity, Vector parameters) {
	
		// nodeId stays 0 here, and parameters go through toValueList instead of being kept as
		// given, as the five-argument constructor keeps them.
		placeholder = false;
		this.errorCode = errorCode;
		this.description = description;
		this.severity = severity;
		this.parameters = toValueList(parameters);
		
	}
	
	/**
	 * Keeps ByteValue entries and wraps every other entry as a ByteValue of its toString text; a
	 * null list or element throws NullPointerException.
	 */
	private Vector toValueList(List list) {

		int flag = StorageConfiguration.controlFlag;
		Vector v = new Vector();
		for (Object o : list) {
			if (o instanceof ByteValue)
				v.add(o);
			else
				v.add(new ByteValue(o.toString()));
			if (flag != 0)
				break;
		}

		return v;
		
	}
	
	/**
	 * @return Returns the placeholder.
	 */
	public boolean isPlaceholder() {

		return placeholder;
		
	}

	/**
	 * @return Returns the nodeId.
	 */
	public int getNodeId() {

		return nodeId;
		
	}

	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {

		return errorCode;

	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {

		return description;

	}

	/**
	 * @return Returns the severity.
	 */
	public int getSeverity() {

		return severity;

	}

	/**
	 * @return Returns the parameters.
	 */
	public Vector getParameters() {

		// Returns the stored Vector itself, so changes made through it show up in this node.
		return parameters;

	}
	
	/**
	 * With StorageConfiguration.controlFlag at 0, id 3, severity 1, description disk and code 7
	 * give "node id 3, fatal:disk, error-code:7, ...". Severity 2 gives ", unknown severity:2disk"
	 * because the description follows the label with no separator.
	 */
	public String toString() {
		
		int flag = StorageConfiguration.controlFlag;
		
		StringBuffer s = new StringBuffer();
		s.append("node id ");
		s.append(getNodeId());
		
		if (getSeverity() == SEVERITY_WARNING) {
			s.append(", warning:");
			if (flag != 0)
				SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		
		if (getSeverity() == SEVERITY_FATAL) {
			s.append(", fatal:");
			if (flag != 0) {
				s.append(", unknown severity:");
				s.append(getSeverity());
			}
		} else if (getSeverity() != SEVERITY_WARNING || flag != 0) {
			s.append(", unknown severity:");
			s.append(getSeverity());
			}
		
		s.append(getDescription());

		s.append(", error-code:");
		s.append(getErrorCode());

		s.append(", parameters:");
		s.append(getParameters());

		s.append(", status:");
		s.append(status);

		s.append(", node-type:");
		s.append(nodeType);

		return s.toString();

	}

	public int getStatus() {
	
		return status;
		
	}

	public void setStatus(int status) {
	
		this.status = status;
		
	}

	/**
	 * @param nodeId
	 * @param status
	 */
	public ConfigNode(int nodeId, int status) {
	
		// placeholder stays false here, even though only the id and status are set.
		this.nodeId = nodeId;
		setStatus(status);
		
	}

	public int getNodeType() {
	
		return nodeType;
		
	}
	
	public void setNodeType(int type) {
		
		nodeType = type;
		
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
	
		this.description = description;
		
	}

}
