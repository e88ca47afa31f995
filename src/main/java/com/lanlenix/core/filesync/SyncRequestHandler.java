/*
 * Answers sync requests from other nodes. map picks the response type from the request type and
 * copies the link id and reference so the reply reaches the asker. It then passes the request to a
 * handler that fills in options from the local file store. Failures are sent back as a result code
 * 0 option on the typed response rather than thrown.
 */
package com.lanlenix.core.filesync;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;

import java.util.Iterator;
import java.util.List;

public class SyncRequestHandler implements Mapper {
	private static CoreLogger logger = new CoreLogger();

	private static LocalFileStore localStore = new LocalFileStore();

	private Packet handleFileRequest(Packet request, Packet response) throws SyncException {
		// file path option
		LcpOption opt = request.getAttribute(128);

		if (opt == null) {
			throw new SyncException("missing file path option!");
		}

		// loadFile rejects paths outside the config store, missing files and directories with a
		// SyncException.
		FileContent fc = localStore.loadFile(opt.getValue().toString());
		ByteValue value = new ByteValue(fc.getContent());
		// Content, timestamp and success code are appended only after loading succeeds; on failure
		// none of them is added and map appends code 0 instead.
		response.appendAttribute(new LcpOption(256, value));

		long lastModified = fc.getModified().getTime();
		response.appendAttribute(new LcpOption(134, lastModified));

		// result code 1: success
		response.appendAttribute(new LcpOption(4, 1));

		return response;
	}

	private Packet handleFolderRequest(Packet request, Packet response) throws SyncException {
		// The request itself is parsed into the client's snapshot, and its root path names the
		// server folder to compare against.
		Directories clientContent = new Directories(request);

		ChangeSet changeSet = localStore.diffFolders(clientContent, clientContent.getRoot().getPath());

		addFileList(132, changeSet.getAddedFolders(), response);
		addFileList(133, changeSet.getRemovedFolders(), response);

		addFileList(129, changeSet.getAddedFiles(), response);
		addFileList(130, changeSet.getRemovedFiles(), response);
		addFileList(131, changeSet.getChangedFiles(), response);

		// result code 1: success
		response.appendAttribute(new LcpOption(4, 1));
		return response;
	}

	private void addFileList(int attributeType, List fileEntries, Packet response) {
		Iterator i = fileEntries.iterator();
		while (i.hasNext()) {
			// Each entry becomes one option carrying only its path; modification times are not
			// sent.
			FileEntry fe = (FileEntry)i.next();

			ByteValue value = new ByteValue(fe.getPath());
			LcpOption opt = new LcpOption(attributeType, value);
			response.appendAttribute(opt);
		}
	}

	@Override
	public Object map(Object o) {
		Packet request = (Packet)o;
		logger.messageSink.debug("Incoming request: {0}", request);

		// 1314/1315: folder request/result, 1316/1317: file request/result, 1187: generic result
		Packet response = null;
		if (request.type == 1314) {
			response = new Packet(1315);

		} else if (request.type == 1316) {
			response = new Packet(1317);

		} else {
			response = new Packet(1187);
		}

		response.setLinkId(request.getLinkId());
		response.setReference(request.getReference());

		// Unknown request types are answered at once, without touching the file store.
		if (response.type == 1187) {
			// unknown request type: answer with a generic error (result code 0)
			response.appendAttribute(new LcpOption(4, 0));
			return response;
		}

		try {
			if (request.type == 1314) {
				response = handleFolderRequest(request, response);
			} else if (request.type == 1316) {
				response = handleFileRequest(request, response);
			} else {
				return null;
			}
		} catch (SyncException e) {
			logger.messageSink.error("extended configuration job failed, " + e.getMessage());
			response.appendAttribute(new LcpOption(4, 0));
		}

		return response;
	}
}
