/*
 * Turns marketplace client failures into responses without a body, whose status alone tells the
 * REST client what went wrong.
 */
package com.atlassian.upm.rest;

import com.atlassian.marketplace.client.MpacException;
import com.atlassian.upm.rest.representations.UpmRepresentationFactory;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Answers a marketplace failure: the marketplace's 404 stays 404, anything else is a bad gateway
 * (502).
 */
@Provider
public class MpacExceptionMapper implements ExceptionMapper<MpacException>
{
    private final UpmRepresentationFactory representationFactory;

    public MpacExceptionMapper(UpmRepresentationFactory representationFactory)
    {
        this.representationFactory = checkNotNull(representationFactory, "representationFactory");
    }

    public Response toResponse(MpacException e)
    {
        // Only a ServerError carries a status to check. Examples: ServerError with 404 gives 404,
        // ServerError with 500 gives 502, any other MpacException gives 502.
        boolean notFound = e instanceof MpacException.ServerError && ((MpacException.ServerError) e).getStatus() == 404;
        return Response.status(notFound ? 404 : 502).build();
    }
}
