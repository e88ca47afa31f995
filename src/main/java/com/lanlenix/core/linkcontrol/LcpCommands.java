package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.Endpoint;

/**
 *  Transport channel for LCM commands.
 */
public class LcpCommands
		extends Channel2 {

	/**
	 * All sends on this channel go through this endpoint over channel 4, except clearState and
	 * addMapping, which use channel 10.
	 */
	private Endpoint connection = null;
	

	/**
	 *  Constructs a new command channel. The specified connection will be
	 *  used by this channel for sending commands.
	 *
	 *@param  connection  The connection to be used.
	 */
	public LcpCommands(Endpoint connection) {
		this.connection = connection;
	}


	/**
	 *  Registers a node at the storage.
	 *
	 *@param  id          The node ID.
	 *@param  name        The name of the host node.
	 *@param  attributes  Attributes.
	 *@param  options     Connection options.
	 *@return             Success boolean and value etc.
	 */
	public ListMessage registerNode(int id, String name, 
			KeyValueList attributes, KeyValueList options) {
		return registerNode(id, new ByteValue(name), attributes, options);
	}



	/**
	 *  Registers a node at the storage.
	 *
	 *@param  id          The node ID.
	 *@param  name        The name of the host node.
	 *@param  attributes  Attributes.
	 *@param  options     Connection options.
	 *@return             Success boolean and value etc.
	 */
	public ListMessage registerNode(int id, ByteValue name, 
			KeyValueList attributes, KeyValueList options) {
		// make the call
		Packet packet = new Packet(Packet.TYPE_0433);
		// Attribute order: ID (5), name (3), then every attribute (7), then every option (6).
		packet.appendAttribute(new LcpOption(5, id));
		packet.appendAttribute(new LcpOption(3, name));
		// Drains the caller's lists, so attributes and options are empty after the call.
		while (attributes.hasEntries()) {
			packet.appendAttribute(new LcpOption(7,
					attributes.takeFirstEntry()));
		}
		while (options.hasEntries()) {
			packet.appendAttribute(new LcpOption(6,
				options.takeFirstEntry()));
		}
		// Blocks until the reply arrives; the reply must be a Packet.
		return new ListMessage((Packet) sendAndReceive(
				this.connection, 4, packet));
	}


	/**
	 *  Queries storage for a value by a key.
	 *
	 *@param  nodeId  The id of the asking node.
	 *@param  key     The given key.
	 *@param  name    The name of the value.
	 *@return         A suitable return structure.
	 */
	public AttributeReply queryValue(String nodeId, String key, String name) {
		return queryValue(new ByteValue(nodeId), new ByteValue(key),
				new ByteValue(name));
	}


	/**
	 *  Queries storage for a value by a key. Synchronous call.
	 *
	 *@param  nodeId  The id of the calling node.
	 *@param  key     The key.
	 *@param  name    The name of the wanted value.
	 *@return         The value.
	 */
	public AttributeReply queryValue(ByteValue nodeId, ByteValue key,
			ByteValue name) {
		// The node ID is sent as option 2 and the key as option 14.
		Packet packet = new Packet(Packet.TYPE_0402);
		packet.appendAttribute(new LcpOption(2, nodeId));
		packet.appendAttribute(new LcpOption(14, key));
		packet.appendAttribute(new LcpOption(3, name));
		return new AttributeReply((Packet) sendAndReceive(
				this.connection, 4, packet));
	}


	/**
	 *  Updates one or more attributes without a reply. Convenience method.
	 *
	 *@param  nodeId      The asking node ID
	 *@param  node        the id of the node to update
	 *@param  attributes  The twovalue attributes.
	 */
	public void updateAttributes(String nodeId, String node, 
				AttributeList attributes) {
		updateAttributes(new ByteValue(nodeId), 
				new ByteValue(node), 
				attributes);
	}


	/**
	 *  Updates one or more attributes without a reply.
	 *
	 *@param  nodeId      The asking node ID
	 *@param  node        the id of the node to update
	 *@param  attributes  The twovalue attributes.
	 */
	public void updateAttributes(ByteValue nodeId, ByteValue node, 
				AttributeList attributes) {
		Packet packet = new Packet(Packet.TYPE_0404);
		// Unlike queryValue, the updated node goes in option 14 and the asking node in option 3.
		packet.appendAttribute(new LcpOption(14, node));
		packet.appendAttribute(new LcpOption(3, nodeId));
		// Empties the caller's AttributeList.
		while (attributes.hasAttributes()) {
			packet.appendAttribute(new LcpOption(15,
					attributes.removeFirstAttribute()));
		}
		// One-way send: no reply is awaited.
		send(this.connection, 4, packet);
	}


	/**
	 *  Deletes a value by a key at storage. Asynchronous call.
	 *
	 *@param  nodeId  The id of the calling node.
	 *@param  key     The key.
	 */
	public void deleteValue(String nodeId, String key) {
		deleteValue(new ByteValue(nodeId), new ByteValue(key));
	}


	/**
	 *  Deletes a value by a key at storage. Asynchronous call.
	 *
	 *@param  nodeId  The id of the calling node.
	 *@param  key     The key.
	 */
	public void deleteValue(ByteValue nodeId, ByteValue key) {
		Packet packet = new Packet(Packet.TYPE_0405);

		// The node ID is sent as option 14 and the key as option 3.
		packet.appendAttribute(new LcpOption(14, nodeId));
		packet.appendAttribute(new LcpOption(3, key));
		send(this.connection, 4, packet);
	}


	/**
	 *  Creates a resource entry at storage.
	 *
	 *@param  nodeId  The node ID.
	 *@param  method   The method code
	 *@param  askingNodeId  The asking node ID.
	 *@param  args     Arguments.
	 *@return          The success status of the operation
	 */
	public ResourceReply createResourceEntry(String nodeId, int method, String askingNodeId, KeyValueList args) {
		return createResourceEntry(new ByteValue(nodeId),
				method, new ByteValue(askingNodeId), args);
	}


	/**
	 *  Creates a resource entry at storage.
	 *
	 *@param  nodeId  The node ID.
	 *@param  method   The method code
	 *@param  askingNodeId  The asking node ID.
	 *@param  args     Arguments.
	 *@return          The success status of the operation
	 */
	public ResourceReply createResourceEntry(ByteValue nodeId, int method, ByteValue askingNodeId, 
			KeyValueList args){
		// make the call
		Packet packet = new Packet(Packet.AUTHORIZATION);
		packet.appendAttribute(new LcpOption(2, nodeId));
		packet.appendAttribute(new LcpOption(1, method));
		packet.appendAttribute(new LcpOption(3, askingNodeId));
		// Drains args, leaving it empty after the call.
		while (args.hasEntries()) {
			packet.appendAttribute(new LcpOption(11, 
					args.takeFirstEntry()));
		}
		return new ResourceReply((Packet) sendAndReceive(this.connection, 
				4, packet));
	}
	
	/**
	 *  Gets the Configuration which contains options mechanisms list.
	 *
 	 */
	public ConfigurationReply getConfiguration() {
		Packet packet = new Packet(Packet.TYPE_04A2);
		return new ConfigurationReply((Packet) sendAndReceive(this.connection, 
				4, packet));
	}
	
	
	/**
	 *  Resets the LCP state at the storage.
 	 */
	public void clearState(){
		Packet packet = new Packet(Packet.TYPE_04A5);
		// Sent on channel 10, not the channel 4 used by the other requests.
		send(this.connection, 
				10, packet);
	}
	
	
	/**
	 *  Adds a mapping to a remote node. Convenience method.
	 *
	 *@param  source  The source.
	 *@param  target  The target.
	 */
	public void addMapping(String source, String target){
		addMapping(new ByteValue(source), new ByteValue(target));
	}
	
	
	/**
	 *  Adds a mapping to a remote node.
	 *
	 *@param  source  The source.
	 *@param  target  The target.
	 */
	public void addMapping(ByteValue source, ByteValue target){
		Packet packet = new Packet(Packet.INVALIDATION);
		// The source/target pair travels as one key-value option of type 45.
		packet.appendAttribute(new LcpOption(45, 
				new KeyValuePair(source, target)));
		send(this.connection, 
				10, packet);
	}


	/**
	 *  Does nothing.
	 */
	public void close() {}

	/**
	 * Sends a packet on the LCM channel and returns the reply.
	 */
	public Packet sendMessage(Packet packet) {
		return (Packet) this.sendAndReceive(this.connection, 
        4, packet);
	}
	
	public Packet sendMessageWithTimeout(Packet packet, long timeout) {
		return (Packet) this.sendAndReceiveTimeout(this.connection, 
		        4, packet, timeout);
	}
	
	public void sendOneWay(Packet packet){
		send(this.connection, 
		        4, packet);
	}

	/** Same as sendMessage. */
	public Packet sendRequest(Packet packet) {
		return sendMessage(packet);
	}

	/** Same as sendMessageWithTimeout. */
	public Packet sendAndWait(Packet packet, long timeout) {
		return sendMessageWithTimeout(packet, timeout);
	}

	/** Same as sendOneWay. */
	public void send(Packet packet) {
		sendOneWay(packet);
	}
}
