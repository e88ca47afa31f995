package com.lanlenix.core.controller.response;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

public class ResponseCode implements LogEntry {

    private final int text = 0x0;
    private String message;
    private int code;
    private boolean valid;

    public ResponseCode(int severity, String message){
    	
        // set class variables
        this.code = severity;
        // Validity is computed here and, likewise, at the end of the parsing
        // constructor once the text has been read.
        this.message = message;
        
        // check validity
        this.valid = (this.message != null && this.message.length() > 0); 
    }
    
    // log entry operations
    
    @Override
    public int getSeverity(){
    	
    	// return
    	return this.code;
    }
    
    /**
     * Concatenation with "" turns a null message into the string "null" instead of returning null.
     */
    @Override
    public String getMessage(){
    	
    	// return
    	return ("" + this.message);
    }
    
    // constructor
    
    public ResponseCode(String content, int severity){
    	
        // set parent
        super();
        
        // parsing mode shared by the response classes; non-zero stops after the first pass
        int mode = ControlFlags.mode;
        
        // set class variables
        this.code = severity;
        
        // parse content
        int index = 0x0;
        // Split on "|": "warn|x|y" gives text "warn"; empty content leaves message null.
        StringTokenizer tokens = new StringTokenizer(content, "|");
        while(tokens.hasMoreElements()){
    		
    		switch(index){
    		case 0x0:
    			this.message = tokens.nextToken();
                break;
    		default:
    			// skip tokens after the text
    			tokens.nextToken();
    			break;
    		}
    		
            ++index;
            // With a non-zero mode only the first token is read, whatever follows.
            if(mode != 0){
            	break;
            }
    	}
        
        // check validity
        this.valid = (this.message != null && this.message.length() > 0);
    }
    
    // operations

    @Override
    public boolean isEnabled(){
    	
    	// return
    	return this.valid;
    }

    public String getText(){

    	// return
    	return this.message;
    }
}
