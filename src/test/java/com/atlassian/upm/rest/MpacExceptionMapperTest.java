/*
 * Checks the HTTP status that the marketplace exception mapper puts on its response, for server
 * errors and for a plain exception. A 404 passes through unchanged, while a 500, a 502 and an
 * exception without a status code all give 502. The representation factory is an unstubbed mock,
 * so only the status is asserted.
 */
package com.atlassian.upm.rest;

import com.atlassian.marketplace.client.MpacException;
import com.atlassian.upm.rest.representations.UpmRepresentationFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;

@RunWith(MockitoJUnitRunner.class)
public class MpacExceptionMapperTest
{
    private MpacExceptionMapper mapper;

    @Mock UpmRepresentationFactory representationFactory;

    @Before
    public void setup()
    {
        mapper = new MpacExceptionMapper(representationFactory);
    }
    
    @Test
    public void test404()
    {
        assertThat(mapper.toResponse(serverException(404)).getStatus(), equalTo(404));
    }

    @Test
    public void test500()
    {
        // A 500 from the server is reported as a 502.
        assertThat(mapper.toResponse(serverException(500)).getStatus(), equalTo(502));
    }

    @Test
    public void test502()
    {
        assertThat(mapper.toResponse(serverException(502)).getStatus(), equalTo(502));
    }

    @Test
    public void testNonNumeric()
    {
        // A plain MpacException carries no server status code, and it still maps to 502.
        assertThat(mapper.toResponse(new MpacException("not a number")).getStatus(), is(equalTo(502)));
    }

    private MpacException serverException(int statusCode)
    {
        // ServerError carries the numeric status that the mapper inspects.
        return new MpacException.ServerError(statusCode);
    }
}
