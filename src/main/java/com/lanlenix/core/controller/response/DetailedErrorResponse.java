/*
 * Error response that carries a label and a count alongside the text, with severity fixed at 32776
 * by both constructors. One constructor takes the parts directly. The other lets the parent parse
 * a "|"-separated string and then splits the parent's detail into label and count. getMessage
 * joins text, label and count back with "|", so feeding its output to the parsing constructor
 * yields the same three values when the text holds no "|".
 */
package com.lanlenix.core.controller.response;

import java.util.StringTokenizer;

public class DetailedErrorResponse extends ErrorResponse {
	
	private final int zeroIndex = 0x0;
	private final int oneIndex = 0x1;
	
	private String label;
	private int count;
	
    public DetailedErrorResponse(String message, String label, int count){
        
    	// set parent
        super(32776, message);
        
        // set class variables
        this.label = label;
        this.count = count;
    }
    
    public DetailedErrorResponse(String message){
    	
        // set parent
        super(message, 32776);
        
        // parsing mode shared by the response classes
        int mode = ControlFlags.mode;
        
        // parse content
        int index = 0x0;
        // The detail is what the parent kept after the first token: "fail|disk|3" gives detail
        // "disk|3", which is read here as label "disk" and count 3, and any later tokens are
        // skipped.
        StringTokenizer tokens = new StringTokenizer(this.getDetail(), "|");
        while(tokens.hasMoreElements()){
        	
        	switch(index){
        	case 0x0:
        		this.label = tokens.nextToken();
        		if(mode != 0){
        			this.count = Integer.parseInt(tokens.nextToken());
        		}
                break;
        	case 0x1:
        		this.count = Integer.parseInt(tokens.nextToken());
        		break;
        	default:
        		// skip tokens after the count
        		tokens.nextToken();
        		break;
        	}
        	
            ++index;
            if(mode != 0){
            	break;
            }
        }
    }
    
    // operations
    
    @Override
    public String getMessage(){
    	
    	// declare
    	StringBuffer message = new StringBuffer();
    	
    	// build content
    	message.append(super.getText());
    	message.append("|");
    	message.append(this.label);
    	message.append("|");
    	message.append(this.count);
    	
    	// return
    	return message.toString();
    }
    
    public String getLabel(){
    	
        // return
        return this.label;
    }
    
    public int getCount(){
    	
        // return
        return this.count;
    }
}
