package com.torlanix.ms.sequencer.workflow.y1564;

import jdsu.vts.shared.transferobjects.Verdict;
import jdsu.vts.shared.transferobjects.Y1564StreamConfig;
import jdsu.vts.shared.transferobjects.Y1564StreamResults;

public class VerdictUtils
{
  /**
   * Perform the Frame Loss verdict logic
   *
   * @param streamConfig   Test stream config object
   * @param streamResults  Single test type results object
   *
   * @return verdict (PASS or FAIL)
   */
  public static Verdict assessFrameLossRatioVerdict(Y1564StreamConfig streamConfig, Y1564StreamResults streamResults)
  {
    Verdict verdict = Verdict.NO_VERDICT;

    // The ratio is scaled by 100 and compared with the threshold as a percentage. For example,
    // 0.0005 becomes 0.05 and passes a threshold of 0.1. A value equal to the threshold passes.
    if ((streamResults.getFrameLossRatio() * 100.0F) <= streamConfig.getFrameLossRatioThreshold())
      verdict = Verdict.PASS;
    else
      verdict = Verdict.FAIL;

    return verdict;
  }


  /**
   * Perform the Frame Delay verdict logic
   *
   * @param streamConfig   Test stream config object
   * @param streamResults  Single test type results object
   *
   * @return verdict (PASS, FAIL or NO_VERDICT if frame delay not enabled)
   */
  public static Verdict assessFrameDelayVerdict(Y1564StreamConfig streamConfig, Y1564StreamResults streamResults)
  {
    Verdict verdict = Verdict.NO_VERDICT;

    if (streamConfig.isFrameDelayEnabled() == true)
    {
      // The RTD average is divided by 1000 before the comparison, so 2500 is checked as 2.5.
      // Equality passes.
      if ((streamResults.getRtdAvg() / 1000.0F) <= streamConfig.getFrameDelayThreshold())
        verdict = Verdict.PASS;
      else
        verdict = Verdict.FAIL;
    }

    return verdict;
  }



  /**
   * Populate top level verdict based on component verdicts
   */
  public static Verdict assessOverallVerdict(Y1564StreamResults streamResults)
  {
    Verdict verdict = Verdict.NO_VERDICT;
    
    if (streamResults.getFrameLossRatioVerdict() != Verdict.NO_VERDICT)
    {
      if (streamResults.getFrameLossRatioVerdict() == Verdict.PASS)
        verdict = Verdict.PASS;
      else
        verdict = Verdict.FAIL;
    }

    if (streamResults.getFrameDelayVerdict() != Verdict.NO_VERDICT)
    {
      if (streamResults.getFrameDelayVerdict() == Verdict.PASS && verdict != Verdict.FAIL)
        verdict = Verdict.PASS;
      else
        verdict = Verdict.FAIL;
    }

    return verdict;
  }
}
