package com.torlanix.ms.sequencer.workflow.rfc2544;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread that writes the given lines to a stream, one per line, logging each. The stream is always
 * closed, even when input is null or writing fails, so the reader sees end of stream.
 */
class InputStreamHandler extends Thread {
	private static final Logger infoLog = LogManager.getLogger("seqserver");
	   /**
	     * Stream being written
	     */
		OutputStream os;    
		
		
		String type;
	    String []input;

	/**
	    * Constructor.
	    * @param os The stream to write the input lines to.
	    * @param input The lines to write.
	    */
	    public InputStreamHandler(OutputStream os, String []input)
	    {  
	      this.os = os;
	      type = "INPUT";
	      this.input = input;
	    }


	    /**
	     * Write the input lines to the stream, then close it.
	     */
		@Override
	    public void run()
	    {
			PrintWriter stdIn = null;
	      try
	      {
	    	  if(input != null){
	    		  BufferedOutputStream bos=new BufferedOutputStream(os);
	    		    // Autoflush pushes each line out as soon as it is printed.
	    		    stdIn = new PrintWriter(bos, true);
	    		    String pInput = null;
	    		   for(int i=0;i < input.length; i++){
	    			   pInput = input[i];
	    			   infoLog.info(type+ ">\"" + pInput + "\"");
	    			   
	    			  
	    			   stdIn.println(pInput);
	    		   }
	    		  stdIn.flush();
	    	  }
	      }
	      catch(Exception e)
	      {
	        e.printStackTrace();
	      }
	      finally
	      {
	        try{
	        	
	        	os.close();
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        }
	      }
	    } 
	}
