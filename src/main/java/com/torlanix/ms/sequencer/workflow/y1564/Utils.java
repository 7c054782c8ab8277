/*
 * Static helpers for planning a Y.1564 run. They turn a test mode into traffic directions, either
 * unconditionally or filtered by which engines have a nonzero SLA. They map a direction to the
 * engines that originate traffic, check whether a direction can be tested, sum step durations into
 * a first time estimate, and pick the L2 or L3 stream wrapper. The last two methods cut a test id
 * out of a workflow instance id and a description out of an error message.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import java.util.ArrayList;
import java.util.List;

import jdsu.vts.shared.transferobjects.EngineTrafficDirection;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.Y1564GlobalParameters;
import jdsu.vts.shared.transferobjects.Y1564Group;
import jdsu.vts.shared.transferobjects.Y1564Parameters;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

public class Utils
{
  public static List<EngineTrafficDirection> determineIndependentTrafficDirections(Y1564GlobalParameters.Mode mode)
  {
    List<EngineTrafficDirection> directions = new ArrayList<EngineTrafficDirection>();

    // A null mode or direction returns an empty list or false, because switching on a null enum
    // would throw.
    if (mode != null)
    {
      switch (mode)
      {
        case LOOPBACK:
          directions.add(EngineTrafficDirection.LOOPBACK_ENGINE_A);
          break;

        case UNIDIRECTIONAL:
          directions.add(EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);
          break;

        case SEQUENTIAL_BIDIRECTIONAL:
          directions.add(EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);
          directions.add(EngineTrafficDirection.ENGINE_B_TO_ENGINE_A);
          break;

        case CONCURRENT_BIDIRECTIONAL:
          directions.add(EngineTrafficDirection.CONCURRENT_BIDIRECTIONAL);
          break;
      }
    }

    return directions;
  }



  public static List<EngineTrafficOriginator> determineTrafficOriginators(EngineTrafficDirection trafficDirection)
  {
    List<EngineTrafficOriginator> resultLocations = new ArrayList<EngineTrafficOriginator>();

    if (trafficDirection != null)
    {
      switch (trafficDirection)
      {
        // Loopback on engine A counts engine A as the originator, the same as A to B.
        case LOOPBACK_ENGINE_A:
        case ENGINE_A_TO_ENGINE_B:
          resultLocations.add(EngineTrafficOriginator.ENGINE_A);
          break;

        case ENGINE_B_TO_ENGINE_A:
          resultLocations.add(EngineTrafficOriginator.ENGINE_B);
          break;

        case CONCURRENT_BIDIRECTIONAL:
          resultLocations.add(EngineTrafficOriginator.ENGINE_A);
          resultLocations.add(EngineTrafficOriginator.ENGINE_B);
          break;
      }
    }

    return resultLocations;
  }



  /**
   * Example: ENGINE_B_TO_ENGINE_A with slaEngineA=5 and slaEngineB=0 gives false, while
   * CONCURRENT_BIDIRECTIONAL needs both values above zero.
   */
  public static boolean isSlaTestable(int slaEngineA, int slaEngineB, EngineTrafficDirection trafficDirection)
  {
    boolean isSlaTestable = false;

    if (trafficDirection != null)
    {
      switch (trafficDirection)
      {
        case LOOPBACK_ENGINE_A:
        case ENGINE_A_TO_ENGINE_B:
          isSlaTestable = (slaEngineA > 0);
          break;

        case ENGINE_B_TO_ENGINE_A:
          isSlaTestable = (slaEngineB > 0);
          break;

        case CONCURRENT_BIDIRECTIONAL:
          isSlaTestable = (slaEngineA > 0 && slaEngineB > 0);
          break;
      }
    }

    return isSlaTestable;
  }


  /**
   * Provides an initial estimate of the workflow time remaining.
   * This is based on the sum of all the defined test durations for each test step.
   *
   * @param  y1564Params Input parameters of input workflow
   * @return int expected time remaining
   */
  public static int estimateInitialTimeRemaining(Y1564Parameters y1564Params)
  {
    int totalTimeRemaining = 0;

    // Only the streams of the first group are counted; an empty group list makes get(0) throw.
    // Example: step duration 60, three step percents and SEQUENTIAL_BIDIRECTIONAL with both CIRs
    // above zero give 2 × (60 + 3 × 60) = 480. EIR set from engine A only adds 60, and no policing
    // adds 0, for 540 in total.
    if (y1564Params.getY1564Parameters().shouldRunConfigTest())
    {


      // only the first group is taken into account
      for (Y1564StreamConfig y1564Stream : ((Y1564Group) y1564Params.getGroup().get(0)).getStreams())
      {
    	  
    	// This section accounts for Config Test - CIR
        List<EngineTrafficDirection> directions = Utils.getTestableDirections(y1564Params.getY1564Parameters().getMode(), y1564Stream.getCirFromEngineA(), y1564Stream.getCirFromEngineB());
        // Each testable CIR direction adds one step duration, plus one more for each step percent
        // when that list is non-empty.
        for (EngineTrafficDirection direction : directions)
        {
          totalTimeRemaining += y1564Params.getY1564Parameters().getStepDuration();
          
          if (y1564Params.getY1564Parameters().getStepPercents() != null && y1564Params.getY1564Parameters().getStepPercents().size() > 0)
          {
        	  // Add the number of test steps to timer    
				totalTimeRemaining += ((y1564Params.getY1564Parameters().getStepPercents().size()) * y1564Params.getY1564Parameters().getStepDuration());
          }
          
        }


        // This section accounts for Config Test - EIR (optional)
        directions = Utils.getTestableDirections(y1564Params.getY1564Parameters().getMode(), y1564Stream.getEirFromEngineA(), y1564Stream.getEirFromEngineB());
        for (EngineTrafficDirection direction : directions)
        {
          totalTimeRemaining += y1564Params.getY1564Parameters().getStepDuration();
        }


        // This section accounts for Config Test - Policing
        directions = Utils.getTestableDirections(y1564Params.getY1564Parameters().getMode(), y1564Stream.shouldRunPolicingFromEngineA() ? 1 : 0, y1564Stream.shouldRunPolicingFromEngineB() ? 1 : 0);
        for (EngineTrafficDirection direction : directions)
        {
          totalTimeRemaining += y1564Params.getY1564Parameters().getStepDuration();
        }
      }
    }

    // The performance test adds its own duration once, whatever the number of streams or
    // directions.
    if (y1564Params.getY1564Parameters().shouldRunPerfTest())
    {
      totalTimeRemaining += y1564Params.getY1564Parameters().getPerfTestDuration();
    }

    return totalTimeRemaining;
  }



  /**
   * Factory method.
   *
   * @param y1564Params Entire Y1564 parameter set
   * @param testConfig Individual stream config, which includes CirFromEngineA/B and EirFromEngineA/B
   * 
   * @return TestStreamConfiguration object for configstep to configure test with run and bandwidth params
   */
  public static TestStreamConfiguration buildConfigWrapper(Y1564Parameters y1564Params, Y1564StreamConfig testConfig)
  {
    // Any layer other than L2 gives the L3 wrapper, and that includes a null layer.
    if (y1564Params.getY1564Parameters().getLayer() == Y1564GlobalParameters.Layer.L2)
      return new L2TestStreamConfiguration(testConfig, y1564Params.getY1564Parameters().getUnitConvention());
    else
      return new L3TestStreamConfiguration(testConfig, y1564Params.getY1564Parameters().getUnitConvention());
  }



  public static List<EngineTrafficDirection> getTestableDirections(Y1564GlobalParameters.Mode mode, int slaEngineA, int slaEngineB)
  {
    List<EngineTrafficDirection> directions = new ArrayList<EngineTrafficDirection>();

    if (mode != null)
    {
      switch (mode)
      {
        case LOOPBACK:
          if (slaEngineA > 0)
            directions.add(EngineTrafficDirection.LOOPBACK_ENGINE_A);
          break;

        case UNIDIRECTIONAL:
          if (slaEngineA > 0)
            directions.add(EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);
          break;

        case SEQUENTIAL_BIDIRECTIONAL:
          if (slaEngineA > 0)
            directions.add(EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);

          if (slaEngineB > 0)
            directions.add(EngineTrafficDirection.ENGINE_B_TO_ENGINE_A);
          break;

        case CONCURRENT_BIDIRECTIONAL:
          // When only one engine has a nonzero SLA, concurrent mode falls back to the single
          // direction from that engine; when neither does, the list stays empty.
          if (slaEngineA > 0 && slaEngineB > 0)
            directions.add(EngineTrafficDirection.CONCURRENT_BIDIRECTIONAL);
          else if (slaEngineA > 0)
            directions.add(EngineTrafficDirection.ENGINE_A_TO_ENGINE_B);
          else if (slaEngineB > 0)
            directions.add(EngineTrafficDirection.ENGINE_B_TO_ENGINE_A);
          break;
      }
    }

    return directions;
  }



  public static String getTestIdFromWorkflowId(String workflowInstanceId)
  {
    // The id is the text between the last colon and the last dash. For example "run:abc:42-7"
    // gives "42". With no dash, substring(0, -1) throws StringIndexOutOfBoundsException.
    int lastDash = workflowInstanceId.lastIndexOf('-');

    String testIdFront = workflowInstanceId.substring(0, lastDash);
    workflowInstanceId.substring(lastDash+1);

    int lastColon = testIdFront.lastIndexOf(':');
    StringBuilder testIdNum = new StringBuilder(testIdFront.substring(lastColon+1));

    return testIdNum.toString();
  }

  
  public static String getErrorDescription(String errorMsg)
  {
	  String descStr;
	  // When a double quote appears after index 0, the result is the text between the last quote
	  // and the one before it. For example, for the message "code":"Bad value", bigStr is
	  // code":"Bad value and the result is Bad value. When there is no earlier quote, all of
	  // bigStr is returned. With no quote, or one only at index 0, every character that is not a
	  // letter or a separator is removed.
	  int lastQuote = errorMsg.lastIndexOf("\"");
	  if ( lastQuote > 0 )
	  {
		String bigStr = errorMsg.substring(1, lastQuote);
		descStr = bigStr.substring( bigStr.lastIndexOf("\"")+1 );
	  }
	  else
	  {
		  descStr = errorMsg.replaceAll("[^\\p{L}\\p{Z}]","");
	  }
	  return descStr;
  }

}
