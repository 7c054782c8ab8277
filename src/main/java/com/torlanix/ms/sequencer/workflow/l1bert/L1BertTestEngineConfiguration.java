/*
 * Wraps a list of per-DS1 engine configurations; the constructor stores the given list reference
 * and the getter returns it unchanged, so both share one list.
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import java.util.List;

import jdsu.vts.shared.transferobjects.EngineL1BertDs1Configuration;

public class L1BertTestEngineConfiguration {
    List<EngineL1BertDs1Configuration> ds1TestConfigurations;

    public L1BertTestEngineConfiguration(List<EngineL1BertDs1Configuration> ds1TestConfigurations) {
        this.ds1TestConfigurations = ds1TestConfigurations;
    }

    public List<EngineL1BertDs1Configuration> getDs1TestConfigurations() {
        return ds1TestConfigurations;
    }
}
