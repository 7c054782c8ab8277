/*
 * JAX-RS exception mapper that turns a ParameterValidationException into a 400 Bad Request
 * response with the exception's ErrorBase as its JSON body.
 */
package com.torlanix.ms.sequencer.workflow.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ParameterValidationExceptionHandler implements ExceptionMapper<ParameterValidationException> {
	
	@Override
	public Response toResponse(final ParameterValidationException pe) {
		return Response.status(Response.Status.BAD_REQUEST).entity(pe.getErrors()).type("application/json").build();
	}
	
}
