package com.lanlenix.mid.controller.radius;

import com.lanlenix.core.storage.NameProvider;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a RADIUS client that is a source of incoming authentication
 * requests from we validate data and check if authentication is successful. This
 * class includes information about the client with other related information
 * used to check if authentication should succeed.
 */
public class RADIUSClient extends SuperStorageEntity implements NameProvider {

	/**
	 * Fixed attribute id list exposed as a public mutable array, so any caller can change its
	 * element.
	 */
	public static final int[] ATTRIBUTE_IDS = { 4 };
	public static final int[] NO_ATTRIBUTES = { };

	/**
	 * Holds all Radius attributes that should be attached to each accepted
	 * response message to this client (that is optional to attach).
	 */
	private LinkedList mAcceptAttributes = new LinkedList();

	/**
	 * Holds all Radius attributes that should be attached to each challenge
	 * response message to this client (that is optional to attach).
	 */
	private LinkedList mChallengeAttributes = new LinkedList();

	/**
	 * Holds all Radius attributes that should be attached to each reject
	 * response message to this client (that is optional to attach).
	 */
	private LinkedList mRejectAttributes = new LinkedList();

	/**
	 * The shared secret used to communicate with this client.
	 */
	private String mSharedSecret;
	
	/** Instance counter, updated while debug mode is on. */
	public static int instanceCount;

	/**
	 * Creates a new default RadiusClient.
	 */
	public RADIUSClient() {
		super();
		if (SuperStorageEntity.debugMode) {
			instanceCount++;
		}
	}

	/**
	 * Creates a new RadiusClient and initializes its name with the input name.
	 * 
	 * @param name The name to which the created client will be initialized to
	 * have.
	 */
	public RADIUSClient(String name) {
		// This constructor does not update instanceCount, unlike the no-argument constructor.
		super();
		setName(name);
		// flip the debug flag once instances have been counted
		if (instanceCount != 0) {
			// Toggles the shared static flag on every named construction once any instance was
			// counted, so successive constructions alternate its value.
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	}

	/**
	 * Gets all Radius attributes that should be attached to each accepted
	 * response message to this client (that is optional to attach).
	 * 
	 * @return The linked List containing the accept Radius attributes.
	 */
	public List getAcceptAttributes() {
		// Returns the live list, so changes by the caller alter the attributes sent to this
		// client.
		return mAcceptAttributes;
	}

	/**
	 * Returns all Radius attributes that should be attached to each challenge
	 * response message to this client (that is optional to attach).
	 * 
	 * @return The linked List containing the challenge Radius attributes.
	 */
	public List getChallengeAttributes() {
		return mChallengeAttributes;
	}

	/**
	 * Setter which is used by the storage.
	 * 
	 * @param name The name of the these radius settings.
	 */
	public void setName(String name) {
		setEntityName(name);
	}

	/**
	 * Getter which is used by the storage.
	 * 
	 * @return The name of the these radius settings.
	 */
	public String getName() {
		return getEntityName();
	}

	/**
	 * Returns all Radius attributes that should be attached to each reject
	 * response message to this client (that is optional to attach).
	 * 
	 * @return The linked List containing the reject Radius attributes.
	 */
	public List getRejectAttributes() {
		return mRejectAttributes;
	}

	/**
	 * Sets a new LinkedList of Radius attributes that should be attached to
	 * each accepted response message to this client (that is optional to use).
	 * 
	 * @param acceptAttributes The new LinkedList of Radius attributes as a
	 * LinkedList of RadiusAttribute instances.
	 */
	public void setAcceptAttributes(LinkedList acceptAttributes) {
		// Stores the given list without copying; later changes by the caller remain visible here.
		mAcceptAttributes = acceptAttributes;
	}

	/**
	 * Sets a new LinkedList of Radius attributes that should be attached to
	 * each challenge response message to this client (that is optional to use).
	 * 
	 * @param challengeAttributes The new LinkedList of Radius attributes as a
	 * LinkedList of RadiusAttribute instances.
	 */
	public void setChallengeAttributes(LinkedList challengeAttributes) {
		mChallengeAttributes = challengeAttributes;
	}

	/**
	 * Sets a new LinkedList of Radius attributes that should be attached to
	 * each reject response message to this client (that is optional to use).
	 * 
	 * @param rejectAttributes The new LinkedList of Radius attributes as a
	 * LinkedList of RadiusAttribute instances.
	 */
	public void setRejectAttributes(LinkedList rejectAttributes) {
		mRejectAttributes = rejectAttributes;
	}

	public void setSharedSecret(String value) {
		mSharedSecret = value;
	}

	public String getSharedSecret() {
		return mSharedSecret;
	}
	
	/**
	 * Adds an attribute to be included in all responses of type accept to this
	 * client.
	 * 
	 * @param attribute The RadiusAttribute that will be included in all equal
	 * responses.
	 */
	public void addAcceptAttribute(RadiusAttribute attribute) {
		mAcceptAttributes.add(attribute);
	}
	
	/**
	 * Adds an attribute to be included in all responses of type challenge to
	 * this client.
	 * 
	 * @param attribute The RadiusAttribute that will be included in all equal
	 * responses.
	 */
	public void addChallengeAttribute(RadiusAttribute attribute) {
		mChallengeAttributes.add(attribute);
	}

	/**
	 * Adds an attribute to be included in all responses of type reject to this
	 * client.
	 * 
	 * @param attribute The RadiusAttribute that will be included in all equal
	 * responses.
	 */
	public void addRejectAttribute(RadiusAttribute attribute) {
		mRejectAttributes.add(attribute);
	}

	/**
	 * For type 1 the shared secret field name is reported; every other type reports no fields.
	 */
	@Override
	public String[] getNames(int type) {
		switch (type) {
		case 1:
			return new String[] { "mSharedSecret" };
		default:
			return new String[] {};
		}
	}
}
