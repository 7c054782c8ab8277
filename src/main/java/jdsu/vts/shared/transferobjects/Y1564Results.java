/*
 * Snapshot of Y.1564 results, tagged "result-snapshot" as a WorkflowResults subtype, with separate
 * lists of per-stream configuration results and performance results. Both lists start empty and
 * grow through the single-item and list add methods, and the getters return the lists themselves.
 * clear empties only the performance list. clone copies each element so the copy and the original
 * can be changed separately.
 */
package jdsu.vts.shared.transferobjects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("result-snapshot")
public class Y1564Results extends WorkflowResults {
    @XmlAttribute(name = "configuration-results") 
    @JsonProperty("configuration-results")
    private List<Y1564StreamResults> configurationResults;
    
    @XmlAttribute(name = "performance-results") 
    @JsonProperty("performance-results")
    private List<Y1564StreamResults> performanceResults;
    
    public Y1564Results() {
        configurationResults = new ArrayList<Y1564StreamResults>(); 
        performanceResults = new ArrayList<Y1564StreamResults>();
    }
    
    public List<Y1564StreamResults> getConfigurationResults() {
        return this.configurationResults;
    }
    
    public void addConfigurationResults(Y1564StreamResults streamResult) {
        configurationResults.add(streamResult);
    }
    
    /**
     * addAll appends in list order; passing a null list throws NullPointerException.
     */
    public void addConfigurationResults(List<Y1564StreamResults> streamResults) {
        configurationResults.addAll(streamResults);
    }
    
    public List<Y1564StreamResults> getPerformanceResults() {
        return this.performanceResults;
    }
    
    public void addPerformanceResults(Y1564StreamResults streamResult) {
        performanceResults.add(streamResult);
    }
    
    public void addPerformanceResults(List<Y1564StreamResults> streamResults) {
        performanceResults.addAll(streamResults);
    }
    
    /**
     * Configuration results are kept; only the performance list is emptied.
     */
    @JsonIgnore
    public void clear() {
        this.performanceResults.clear();
    }
    
    /**
     * After super.clone, both list fields are replaced by new lists of cloned elements, so the
     * copy holds its own lists and clear on one leaves the other alone. A
     * CloneNotSupportedException from any element propagates to the caller.
     */
    public Object clone() throws CloneNotSupportedException {
        Y1564Results obj = (Y1564Results) super.clone();
        obj.configurationResults = new ArrayList<>(this.configurationResults.size());
        for (Y1564StreamResults oe : this.configurationResults) {
            obj.configurationResults.add((Y1564StreamResults) oe.clone());
        }
        obj.performanceResults = new ArrayList<>(this.performanceResults.size());
        for (Y1564StreamResults oe : this.performanceResults) {
            obj.performanceResults.add((Y1564StreamResults) oe.clone());
        }        
        return obj;
    }
}
