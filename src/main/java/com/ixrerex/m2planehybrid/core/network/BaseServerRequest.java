/*
 * Runs a request in three steps that a subclass supplies: getRequest gives the raw stream request,
 * getParameters its parameters, and getParser the parser that turns the stream into the result.
 * execute copies the parameters into the raw request before running it, so they are sent with it,
 * and then parses the returned stream.
 */
package com.ixrerex.m2planehybrid.core.network;

import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseServerRequest<T> extends Request<T> {

    public BaseServerRequest(boolean cancelable, String cacheKey, long cacheExpiry) {
        super(cancelable, cacheKey, cacheExpiry);
    }

    public BaseServerRequest(boolean cancelable, String cacheKey) {
        super(cancelable, cacheKey);
    }

    public T execute() throws Exception {
        Request<InputStream> request = getRequest();
        addRequestParameters(request);
        Parser<T> parser = getParser();
        InputStream responseStream = request.execute();
        return parser.parse(responseStream);
    }

    /**
     * A null map adds nothing; each entry replaces any parameter of the same name already on the
     * request.
     */
    private void addRequestParameters(Request<InputStream> request) {
        Map<String, String> params = getParameters();
        if (params != null){
            Iterator<Map.Entry<String, String>> paramIter = params.entrySet().iterator();
            while (paramIter.hasNext()) {
                Map.Entry<String, String> currentEntry = paramIter.next();
                request.addParameter(currentEntry.getKey(), currentEntry.getValue());
            }
        }
    }

    protected abstract Parser<T> getParser();

    protected abstract Request<InputStream> getRequest();

    protected abstract Map<String, String> getParameters();
}
