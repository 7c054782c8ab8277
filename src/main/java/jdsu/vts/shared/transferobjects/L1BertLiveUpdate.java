/*
 * Accumulates live per-DS1 results in a list that starts empty.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Live L1 BERT results, one entry per DS1, without verdicts. "result-update" separates it from the
 * "result-snapshot" type of final results in polymorphic JSON.
 */
@JsonTypeName("result-update")
public class L1BertLiveUpdate extends WorkflowResults {
    private List<L1BertTestResults> results;

    /**
     * The list is never null after construction.
     */
    public L1BertLiveUpdate() {
        results = new ArrayList<L1BertTestResults>();
    }

    /**
     * Returns the list itself, so changes made by callers show in this object. addResult appends
     * and keeps duplicates.
     */
    public List<L1BertTestResults> getResults() {
        return results;
    }

    public void addResult(L1BertTestResults result) {
        results.add(result);
    }
}
