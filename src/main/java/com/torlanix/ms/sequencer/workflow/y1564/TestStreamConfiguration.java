/*
 * Holds the settings for one test stream: its number, a committed rate from each engine, the unit
 * convention and the Y1564StreamConfig it was built from. The two-argument constructor copies the
 * stream number and both CIR values out of that config. The setters change only these copies, so
 * getStreamConfig still returns the config as it was passed in. The no-argument constructor leaves
 * the bandwidths at 0 and both references null.
 */
package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.UnitConvention;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;

public class TestStreamConfiguration
{
  private int streamNum;              // numeric identifier for this stream

  // bandwidth from either Engine A or B perspective, selected by EngineTrafficOriginator in getBandwidthForOriginator()
  private int bandwidthFromEngineA;
  private int bandwidthFromEngineB;
  
  private UnitConvention unitConvention;
  private Y1564StreamConfig streamConfig;

  /**
   * Constructor
   */
  public TestStreamConfiguration()
  {
  }


  /**
   * Constructor.
   *
   * @param streamConfig Y1564StreamConfig object.  Contains; streamNum, CirFromEngineA/B
   * @param unitConvention unit convention of the bandwidth values
   */
  public TestStreamConfiguration(Y1564StreamConfig streamConfig, UnitConvention unitConvention)
  {
    // Only the CIR values are copied into the bandwidth fields; EIR and the other settings are
    // read through getStreamConfig().
    streamNum            = streamConfig.getStreamNum();
    bandwidthFromEngineA = streamConfig.getCirFromEngineA();
    bandwidthFromEngineB = streamConfig.getCirFromEngineB();

    this.unitConvention  = unitConvention;
    this.streamConfig    = streamConfig;
  }



  public void setStreamNum(int streamNum)
  {
    this.streamNum = streamNum;
  }



  public int getStreamNum()
  {
    return streamNum;
  }



  public void setBandwidthFromEngineA(int curBandwidth)
  {
    bandwidthFromEngineA = curBandwidth;
  }



  public void setBandwidthFromEngineB(int curBandwidth)
  {
    bandwidthFromEngineB = curBandwidth;
  }



  /**
   * Any value other than ENGINE_A returns engine B's bandwidth, and that includes null.
   */
  public int getBandwidthForOriginator(EngineTrafficOriginator trafficOrig)
  {
    if (trafficOrig == EngineTrafficOriginator.ENGINE_A)
      return bandwidthFromEngineA;
    else
      return bandwidthFromEngineB;
  }



  public void setUnitConvention(UnitConvention unitConvention)
  {
    this.unitConvention = unitConvention;
  }



  public UnitConvention getUnitConvention()
  {
    return unitConvention;
  }



  public Y1564StreamConfig getStreamConfig()
  {
    return streamConfig;
  }

}
