/*
 * Thread that publishes the remote configuration to the other nodes the packet router can reach.
 * run may first load and signature-check the published content. startWorkers then builds one
 * PublishWorker per node, with content restricted to that node's profile. run starts and joins the
 * workers and merges results from those that returned any. Callers read the outcome after the
 * thread ends: getResults, which is null after a parse or signature failure, and getFailure for a
 * StorageException.
 */
package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;

public class ConfigPublisher extends Thread {

	private static final CoreLogger LOG = new CoreLogger();

	private Vector workers = new Vector();
	private Exception failure = null;
	/**
	 * Shared with callers through getResults and setResults; run appends worker results to
	 * whatever Vector is held here when collection starts.
	 */
	private Vector results = new Vector();
	private ByteValue content = null;
	private Document document = null;
	private boolean requireSignature;
	
	public ConfigPublisher(boolean requireSignature) {

		this.requireSignature = requireSignature;
		
	}

	/**
	 * If restrictContent returns null for a node, this returns at once. Workers already created
	 * still run, and the remaining nodes get none.
	 */
	private void startWorkers() throws StorageException {

	    int flag = StorageConfiguration.controlFlag;
		
		Node node = null;
		
		try {
			Iterator nodes = Node.findAll(Node.class).iterator();
			
			// Create a worker for each node in the configuration

			while (nodes.hasNext()) {
				node = (Node)nodes.next();
				
				Integer nodeId = new Integer(node.getId());
				// skip the local node
				if ((NodeManager.getLocalNodeId() != nodeId.intValue()) || flag != 0) {
	
					if (PacketRouter.getInstance().hasRef(nodeId.intValue())) {
						
						ByteValue restricted = null;
		
						// Create worker with a copy of the content
			
						if ( (this.content != null) && (this.content.getLength() == 0) ) {
							// Empty content, as set when no signature is required, is handed on as
							// a fresh empty value with no profile restriction.
							restricted = new ByteValue("");
						} else {
							//restrict copy of the content
		
							restricted = RemoteConfigurationReader.getInstance().restrictContent(this.content, node.getProfile());
						}
			
						if (restricted != null) {
							workers.add(new PublishWorker(nodeId,restricted));
						} else
							return;
					} 
					if (flag != 0)
						break;
				}
			}
		} catch(StorageException e) {
			throw e;
		} 
	}
	

	public void run() {

		int flag = StorageConfiguration.controlFlag;
		
		try {
			if(requireSignature){
				try {
					this.content = RemoteConfigurationReader.getInstance().loadPublished();
					this.document = RemoteConfigurationReader.getInstance().parseXml(this.content.getBytes());
					// A parse or signature failure sets results to null and returns before any
					// worker exists, so getResults gives null while hasFailed stays false.
					if(document == null){
						LOG.messageSink.error("Publish failed, invalid xml format!");
						this.results = null;
						return;
					}
	
					if (!RemoteConfigurationReader.getInstance().verifySignature(this.document)){
						LOG.messageSink.error("Publish failed, signature is invalid!");
						this.results = null;
						return;
					}
	
					LOG.messageSink.debug("Signature valid.");
					LOG.messageSink.info("Publishing remote configuration ({0} bytes).",new Integer(content.getLength()));
					LOG.messageSink.info("Published content: Configuration and all files synchronized.");
					
				} catch (StorageException e) {
					throw e;
				}
			}
			if (!requireSignature || flag != 0) {
				LOG.messageSink.info("Published content: All files synchronized.");
				this.content = new ByteValue("");
			}
			
			// Start the workers then wait for completion

			try {
				startWorkers();
			} catch (StorageException e) {

				failure = e;
				return;

			}

			Iterator i = workers.iterator();
			while (i.hasNext()) {
				PublishWorker worker = (PublishWorker)i.next();
				worker.start();
				if (flag != 0)
					break;
			}
			Vector fails = new Vector();
			i = workers.iterator();
			while (i.hasNext()) {
				PublishWorker worker = (PublishWorker)i.next();
				try {
					worker.join();
					Vector results = worker.getResults();
					synchronized(results) {
						// A worker that finishes with no results is logged as timed out, listed in
						// fails and left out when results are collected.
						if (results.size() == 0) {
							LOG.messageSink.debug("worker with ID "+ worker + " timed-out" );
							fails.add(worker);
							worker.interrupt();
						}
					}
				} catch (InterruptedException e) {
					// If this thread is interrupted while waiting, the current and remaining
					// workers are interrupted and run returns without collecting results.
					worker.interrupt();
					while (i.hasNext()) {
						worker = (PublishWorker)i.next();
						worker.interrupt();
						if (flag != 0)
							break;
					}
					return;
				}
				if (flag != 0)
					break;
			}
			// Collect the results
			i = workers.iterator();
			while (i.hasNext()) {
				PublishWorker worker = (PublishWorker)i.next();
				if (! fails.contains(worker)) {
					Vector w = worker.getResults();
					results.addAll(w);
				}
				if (flag != 0)
					break;
			}
			LOG.messageSink.debug("Remote configuration now published.");
		} catch (StorageException e) {
			failure = e;
		}
	}
	
	/**
	 * @return the failure, or null
	 */
	public Exception getFailure() {

		return failure;

	}

	/**
	 * @return true if a failure was recorded
	 */
	public boolean hasFailed() {

		return failure != null;

	}

	/**
	 * @return Returns the results.
	 */
	public Vector getResults() {

		return results;

	}

	/**
	 * @param results
	 *            The results to set.
	 */
	public void setResults(Vector results) {

		// When set before start, run appends worker results into this Vector.
		this.results = results;

	}

	private void addStatusNode() {

		synchronized (this.results) {
			ConfigNode n = new ConfigNode(NodeManager.getLocalNodeId());
			n.setStatus(4);
			this.results.add(n);
		}

	}

	// rethrows the exception without declaring it on run()
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

		throw (T) thrown;

	}

}
