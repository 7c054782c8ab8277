/*
 * Accumulates final per-DS1 results in a list that starts empty.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Final L1 BERT results, one entry per DS1, each with its verdict. "result-snapshot" separates it
 * from the "result-update" type of live updates in polymorphic JSON.
 */
@JsonTypeName("result-snapshot")
public class L1BertResults extends WorkflowResults {
    private List<L1BertTestResults> results;

    public L1BertResults() {
        results = new ArrayList<L1BertTestResults>();
    }

    /**
     * Returns the list itself, not a copy, so changes made through it show here.
     */
    public List<L1BertTestResults> getResults() {
        return results;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addResult(L1BertTestResults result) {
        results.add(result);
    }
}
