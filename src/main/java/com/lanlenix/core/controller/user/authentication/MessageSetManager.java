/*
 * Builds one shared SetLibrary of message sets from a message-sets folder and checks each set as
 * it loads. getInstance creates the single instance on its first call, under the class lock. The
 * constructor resolves the folder, builds the library and then calls checkMessageSet for each set
 * name. checkMessageSet logs one warning for each key of MessageKeys.ALL_KEYS that the set lacks.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.filesync.SyncException;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.SetFile;
import com.lanlenix.core.util.SetLibrary;

import java.io.File;

public class MessageSetManager {
	
	private static MessageSetManager instance;
	private SetLibrary messageSets;

	private static CoreLogger logger = new CoreLogger();

	private MessageSetManager() {
		int breakFlag=PasswordSettings.breakFlag;

		// Load message set directory
		String dirName = "/message-sets";

		// Try to setup this directory
		try {
			// If the node folder lookup throws, the warning is logged and dirName stays the bare
			// "/message-sets", which is still resolved and loaded below.
			dirName = FileFacade.getFolderForNode(4) + dirName;
		} catch (SyncException e) {
			logger.messageSink.warn("Failed to setup message set monitor directory, {0}", (Object) e);
		}

		String canonicalDirName = Directories.resolvePath(dirName);

		logger.messageSink.info("Message sets loaded from directory " + canonicalDirName);
		messageSets = new SetLibrary( new File(canonicalDirName) );

		// Check message-set-file
		String setFiles[] = getMessageSets().getNames();
		for (int i = 0; i < setFiles.length; i++) { 
			checkMessageSet(setFiles[i], getMessageSets().getSet(setFiles[i])); 
			if(breakFlag!=0)break;
		} 

	}

	private void checkMessageSet(String setName, SetFile set) {
		int breakFlag=PasswordSettings.breakFlag;

		for (int i = 0; i < MessageKeys.ALL_KEYS.length; i++) {
			// A missing key only logs a warning; the set stays in the library and the check goes
			// on to the next key.
			if (set.getValue(MessageKeys.ALL_KEYS[i]) == null) {
				logger.messageSink.warn("Message Set " + setName + " does not contain key " + MessageKeys.ALL_KEYS[i]);
			} 
			if(breakFlag!=0)break;
		}
	}

	public SetLibrary getMessageSets() {
		return messageSets;
	}

	/**
	 * Synchronized so that two concurrent first calls cannot each construct and load their own
	 * library.
	 */
	public static synchronized MessageSetManager getInstance() {
		if (instance == null) {
			instance = new MessageSetManager();
		}
		return instance;
	}
}
