package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Body of the registration PUT to the results collector (/taskresults/register/v2/{id}). The task
 * id travels in the path, so the body carries no fields; the annotations let both Jackson versions
 * write it as an empty object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResultsServer {
}
