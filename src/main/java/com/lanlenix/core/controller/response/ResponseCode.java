package com.lanlenix.core.controller.response;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

public class ResponseCode implements LogEntry {

    private final int text = 0x0;
    private String text2;
    private int code;
    private boolean valid;

    public ResponseCode(int severity, String message){
    	
        // set class variables
        this.code = severity;
        // Validity is computed here and, likewise, at the end of the parsing
        // constructor once the text has been read.
        this.text2 = message;
        
        // check validity
        this.valid = (this.text2 != null && this.text2.length() > 0); 
    }
    
    // log entry operations
    
    @Override
    public int getSeverity(){
    	
    	// return
    	return this.code;
    }
    
    /**
     * Concatenation with "" turns a null text2 into the string "null" instead of returning null.
     */
    @Override
    public String getMessage(){
    	
    	// return
    	return ("" + this.text2);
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
        // Split on "|": "warn|x|y" gives text "warn"; empty content leaves text2 null.
        StringTokenizer tokens = new StringTokenizer(content, "|");
        while(tokens.hasMoreElements()){
    		
    		switch(index){
    		case 0x0:
    			this.text2 = tokens.nextToken();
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
        this.valid = (this.text2 != null && this.text2.length() > 0);
    }
    
    // operations

    @Override
    public boolean isEnabled(){
    	
    	// return
    	return this.valid;
    }

    public String getText(){

    	// return
    	return this.text2;
    }
}
