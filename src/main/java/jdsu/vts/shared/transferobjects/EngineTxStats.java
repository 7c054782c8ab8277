package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The tx part of EngineStats. Nothing reads its counters, so its keys are all dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EngineTxStats {

}
