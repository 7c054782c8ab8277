/*
 * Background thread that writes each given string as one line to an output stream and then closes
 * that stream. Each line is logged before it is written.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the given lines of text to an output stream, then closes it
 * 
 *
 */
class InputStreamHandler extends Thread {
	  private static final Logger infoLog = LogManager.getLogger("seqserver");
	  OutputStream os;
	  String type;
	  String[] input;

	  public InputStreamHandler(OutputStream os, String input[]) {
	    this.os = os;
	    this.type = "INPUT";
	    this.input = input;
	  }

	  public void run() {
          PrintWriter stdIn = null;
          String pInput = null;
	    try {
	      // With null input nothing is written, but the finally block still closes the stream.
	      if (input != null) {
	        BufferedOutputStream bos = new BufferedOutputStream(os);
	        stdIn = new PrintWriter(bos, true);

	        for (int i = 0; i < input.length; i++) {
	        	pInput = input[i];
                infoLog.info( this.type + ">" + "\"" + pInput + "\"");
	          // PrintWriter does not throw on write failures, so a broken stream does not reach
	          // the catch below.
	          stdIn.println(pInput);
	        }
	        stdIn.flush();
	      }
	    } catch (Exception t) {
	      t.printStackTrace();
	    } finally {
	    	try {
				// Closing runs on every path, so the stream handed in is always closed once run
				// ends.
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	  }
}
