/*
 * Fetches the airport list with a GET to a URL taken from a string resource and turns the response
 * into an AirportModel with AirportListParser. The result goes to the caller's callback through
 * the shared requestHandler.
 */
package com.ixrerex.m2planehybrid.ak.service;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.ak.xml.AirportListParser;
import com.ixrerex.m2planehybrid.core.model.AirportModel;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.BaseServerRequest;
import com.ixrerex.m2planehybrid.core.network.GetRequest;
import com.ixrerex.m2planehybrid.core.network.Request;
import com.ixrerex.m2planehybrid.core.service.AbstractAsyncService;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.utils.LanguageSetting;
import com.ixrerex.m2planehybrid.core.xml.Parser;

import java.io.InputStream;
import java.util.Map;

import roboguice.inject.InjectResource;

/**
 * This service is responsible with retrieval of information about airports; the response
 * is parsed as an XML airport list
 * <p/>
 * Airports are cached per language
 */
public class AirAsiaAirportService extends AbstractAsyncService implements AirportService {
    /**
     * Filled by RoboGuice from a string resource when the service is injected, and passed
     * unchanged to GetRequest.
     */
    @InjectResource(R.string.airport_url)
    private String airportsPath;

    @Override
    public void getAirports(AsyncCallback<AirportModel> callback) {
        // Not cancellable unless the caller uses the two-argument overload.
        getAirports(callback, false);
    }

    @Override
    public void getAirports(AsyncCallback<AirportModel> callback, boolean isCancellable) {
        // The key depends on the current language, so a language change looks up a different
        // entry; for example, language en gives airports-en.
        String cacheKey = "airports-" + LanguageSetting.get().getLanguage();
        requestHandler.execute(new AirportRequest(isCancellable, cacheKey), callback);
    }

    private class AirportRequest extends BaseServerRequest<AirportModel> {
        AirportRequest(boolean isCancellable, String cacheKey) {
            super(isCancellable, cacheKey);
        }

        @Override
        protected Parser<AirportModel> getParser() {
            return new AirportListParser();
        }

        @Override
        protected Request<InputStream> getRequest() {
            return new GetRequest(airportsPath, handler);
        }

        @Override
        protected Map<String, String> getParameters() {
            // No query parameters are sent for this request, and null is used to say so.
            return null;
        }
    }
}
