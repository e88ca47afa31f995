/*
 * Log entry that describes an error by a severity code and a text, and it is enabled only when the
 * text is non-empty. One constructor takes both values directly, and a no-argument one sets code
 * 32786 with no text. The parsing constructor splits a "|"-separated string into the text and a
 * detail that holds the remaining tokens re-joined with "|". DetailedErrorResponse reads that
 * detail through getDetail to parse further fields.
 */
package com.lanlenix.core.controller.response;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

public class ErrorResponse implements LogEntry {
	
	private final int reserved = 0x0;
    
    private int code;
    private String text;
    private String detail;

    private boolean valid;
    
    public ErrorResponse(int severity, String message){
    	
        // set class variables
        this.code = severity;
        this.text = message;
        
        this.valid = (this.text != null && this.text.length() > 0);
    }
    
    public ErrorResponse(){
    	
    	// set class variables
        this.code = 32786;
        
        // No text is set here, yet the entry is still marked valid.
        this.valid = true;
    }
    
    // log entry operations
    
    @Override
    public int getSeverity(){
    	
    	// return
    	return this.code;
    }
    
    @Override
    public String getMessage(){
    	
    	// return
    	return this.text;
    }
    
    // constructor
    
    public ErrorResponse(String message, int severity){
    	
        // set parent
        super();

        // parsing mode shared by the response classes
        int mode = ControlFlags.mode;

        // set class variables
        this.code = severity;
        
        // parse content
        int index = 0x0;
        StringBuffer detail = null;
        StringTokenizer tokens = new StringTokenizer(message, "|");
        // With mode 0, each pass takes one token, so "fail|disk|3" gives text "fail" and detail
        // "disk|3". With a non-zero mode, a single pass reads the text and the next two tokens
        // into the detail, and any further tokens are ignored.
        while(tokens.hasMoreElements()){
        	
        	switch(index){
        	case 0x0:
        		this.text = tokens.nextToken();
        		if(mode == 0){
        			break;
        		}
        		// a non-zero mode continues into the detail handling
        	default:
        		if(detail == null){
        			detail = new StringBuffer();
        			detail.append(tokens.nextToken());
        			if(mode != 0){
        				detail.append("|");
            			detail.append(tokens.nextToken());
            		}
        		}else{
        			detail.append("|");
        			detail.append(tokens.nextToken());
            	}
        		break;
        	}
        	
            ++index;
            if(mode != 0){
            	break;
            }
        }
        
        // check detail
        if(detail != null){
        	// The detail stays null when the message has only one token.
        	this.detail = detail.toString();
        }
        
        this.valid = (this.text != null && this.text.length() > 0);
    }
    
    // operations

    @Override
    public boolean isEnabled(){
    	
    	// return
    	return this.valid;
    }

    public String getDetail(){

    	// return
    	return this.detail;
    }
    
    public String getText(){

    	// return
    	return this.text;
    }
}
