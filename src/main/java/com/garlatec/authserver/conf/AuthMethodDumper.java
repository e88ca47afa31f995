/*
 * Command-line tool that reads one fixed serialized authentication-method store through
 * DataStorage and prints the file name and the object's toString form to the console, reporting
 * any failure on standard error.
 */
package com.garlatec.authserver.conf;

import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.util.ConsoleStreams;

import java.io.File;
import java.io.Serializable;

public class AuthMethodDumper {

	public static void main(String[] args) {
		String fileName= "/usr/local/runtime/sg_olympus_dev/data/dataauthserver/auth_method.db";

		File file = new File(fileName);
	    try {
			ConsoleStreams.out.println("Accessing file " + file.getName());
	    	Serializable cfg = DataStorage.read(file.getAbsolutePath());
			ConsoleStreams.out.println("Display " + file.getName());
			ConsoleStreams.out.println(cfg.toString() );
	    } catch (Exception e) {
	    	System.err.println("Error " + e);
	    }	    
	}
}
