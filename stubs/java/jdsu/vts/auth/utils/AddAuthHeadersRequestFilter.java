/*
 * JAX-RS client filter whose filter method is empty.
 */
package jdsu.vts.auth.utils;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

/**
 * Stand-in for the maker's sign-in library, which is not served by any registry. The real filter
 * adds the test set's authentication headers to each TCP engine request; there is no sign-in
 * service here, so requests go out as they are.
 */
public class AddAuthHeadersRequestFilter implements ClientRequestFilter {

    @Override
    public void filter(ClientRequestContext requestContext) {
    }
}
