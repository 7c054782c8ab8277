package com.torlanix.ms.sequencer.workflow.truespeed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Bandwidth Delay Product (BDP) Table class. This class
 * performs a lookup using an externally supplied BDP table version
 * number to get a corresponding BDP table loaded into memory. Using
 * that table, it returns the TCP window size to use based on an
 * estimated BDP value provided by the caller.<p>
 */
public class BDPTable
{
   // Initialize a Map whose keys are a pair of lower inclusive and upper
   // exclusive bounds, and whose values are BDP table window sizes.
   // Note that there is an inner class defined below to help with this.
   // Use a LinkedHashMap to preserve the insertion order of the values.
   Map<Bounds, Long> bdpBounds = new LinkedHashMap<Bounds, Long>();
   
   /**
    * Constructor for the BDP table. Opens a BDP table schema file and
    * loads the table values into memory. If the schema file couldn't be
    * found, the internal BDP table list will not be populated, and
    * findWindowSize will return the input estimated BDP value.
    * @param bdpTableVersion BDP table version number.
    */
   public BDPTable(int bdpTableVersion)
   {
      // The table is read from the classpath root. For example, version 2 loads
      // "/bdp_table_rev2.csv". A missing resource leaves the table empty, and findWindowSize then
      // returns its input unchanged.
      final String BDP_TABLE_FILE_NAME = "bdp_table_rev" + String.valueOf(bdpTableVersion) +
            ".csv";
      BufferedReader bdpTableFileReader = null;
      
      try
      {
         // Open the BDP table schema file and read in the BDP table values
         // as long as the BDP schema file exists. A failed file open
         // attempts generates a NullPointerException.
         bdpTableFileReader = new BufferedReader(new InputStreamReader(
               getClass().getResourceAsStream("/" + BDP_TABLE_FILE_NAME), "UTF-8"));
         
         try
         {
            String sBdpTableRow = null;
            // Rows are stored in file order, and findWindowSize relies on that order rising by
            // lower bound. Bounds keeps Object identity equality, so repeated bounds still add
            // separate entries.
            do
            {
               sBdpTableRow = bdpTableFileReader.readLine();
               
               if (sBdpTableRow != null)
               {
                  // Each row of the BDP table contain three elements separated
                  // by commas (in CSV format): lower bound, upper bound and
                  // window size.
                  String[] bdpTableRow = sBdpTableRow.split(",");
                  
                  // Any row that fails to parse clears the whole table, so loading is all or
                  // nothing.
                  bdpBounds.put(new Bounds(Long.parseLong(bdpTableRow[0]),
                        Long.parseLong(bdpTableRow[1])), Long.parseLong(bdpTableRow[2]));
               }
            }
            while (sBdpTableRow != null);
         }
         catch (NullPointerException e)
         {
            // Empty the BDP bounds.
            bdpBounds.clear();
         }
         catch (IOException e)
         {
            // Empty the BDP bounds.
            bdpBounds.clear();
         }
         catch (NumberFormatException e)
         {
            // Empty the BDP bounds.
            bdpBounds.clear();
         }
         finally
         {
            // Close errors are ignored, and rows already read are kept.
            try {bdpTableFileReader.close();} catch (IOException e) {}
         }
      }
      catch (UnsupportedEncodingException e)
      {
         // Empty the BDP bounds.
         bdpBounds.clear();
      }
      catch (NullPointerException e)
      {
         // Empty the BDP bounds.
         bdpBounds.clear();
      }
   }

   /**
    * Finds the TCP window size to use for a specified BDP value.
    * @param bdpValue Estimated BDP value to find the TCP
    * window size to use.
    * @return The window size to use for the BDP value.
    */
   public long findWindowSize(long bdpValue)
   {
      // Make the window size equal to the input BDP value.
      // This is the fail-safe value to return if the table look-up fails.
      long windowSize = bdpValue;
      
      // Determine the window size to use based on the estimated BDP value
      // provided. Iterate through the Map to find the lower/upper bounds
      // window size value.
      for (Map.Entry<Bounds, Long> bdpBound : bdpBounds.entrySet())
      {
         // Takes the window of the last row whose lower bound is at or below bdpValue; the upper
         // bound is not checked. With rows (0,100,64) and (100,200,128), both 150 and 500 give
         // 128. A value of -5 stays -5 because it is below the first row.
         if (bdpValue < bdpBound.getKey().getLower())
         {
            // The previous bound holds the BDP value of interest.
            // Break out of the loop.
            break;
         }
         
         // Save the latest window size value.
         windowSize = bdpBound.getValue();
      }
      
      return windowSize;
   }

   /**
    * Bounds class to hold the BDP table lower inclusive and
    * upper exclusive bounds values in a Map.
    */
   private static class Bounds
   {
      private long lower;
      private long upper;
      
      public Bounds(long lower, long upper)
      {
         this.lower = lower;
         this.upper = upper;
      }
      
      public long getLower()
      {
         return lower;
      }
      
      public long getUpper()
      {
         return upper;
      }
   }
}
