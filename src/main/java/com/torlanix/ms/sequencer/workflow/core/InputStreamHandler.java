/*
 * A thread that writes each string of an array as one line to an output stream, such as a child
 * process's standard input, and then closes that stream. The close runs in finally, even when the
 * input is null or writing fails, so the reader always sees end of input.
 */
package com.torlanix.ms.sequencer.workflow.core;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InputStreamHandler extends Thread {	
	private static final Logger infoLog = LoggerFactory.getLogger(InputStreamHandler.class);
	OutputStream os;
	String type;
	String [] input;
	public InputStreamHandler (OutputStream os, String [] inputArray) {
		this.os=os;
		this.type="INPUT";
		this.input=inputArray;
	}
	
	@Override
	public void run() {        		
    	PrintWriter stdIn = null;
    	try {
    		// Null input skips the writing but still reaches the close.
    		if (input!=null) {
        		BufferedOutputStream bos =new BufferedOutputStream(os);
        		// Autoflush makes each println flush, so lines reach the reader as they are
        		// written.
        		stdIn = new PrintWriter(bos,true);
            	// Read input and write to process...
            	/**
            	 * Warning: In theory can block if the target process decides not to read the input 
            	 */  
            	String pInput = null;
            	for (int i=0;i<input.length;i++) {  	
            		pInput=input[i];    		
            		infoLog.info(type+">\""+pInput+"\"");   
            		stdIn.println(pInput);	
            	}   
            	stdIn.flush();
    		}
    	} catch (Exception e) {
    		// Write failures are only printed, and the thread ends after the close below.
    		e.printStackTrace();
    	} finally {
       		try{os.close();} catch (Exception e) {e.printStackTrace();}
    	}    	   		
	}
}
