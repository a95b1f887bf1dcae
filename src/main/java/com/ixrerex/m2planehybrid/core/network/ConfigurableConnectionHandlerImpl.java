/*
 * Stores the campaign, skin and locale from Configuration as request parameters that are sent with
 * each later get, and changes the endpoint in the shared Configuration that every get reads.
 */
package com.ixrerex.m2planehybrid.core.network;

import com.ixrerex.m2planehybrid.core.common.Configuration;
import com.ixrerex.m2planehybrid.core.utils.StringUtils;

import java.util.Locale;

public class ConfigurableConnectionHandlerImpl extends ConnectionHandlerImpl {

    protected void copyDefaultRequestParameters() {
        String campaign = Configuration.get().getCampaign();
        setRequestParameter("c", StringUtils.toStringOrEmpty(campaign));
        setRequestParameter("skin", "xmlSkin");

        Locale locale = Configuration.get().getLocale();
        // A null campaign is sent as an empty value, whereas a null locale is left out.
        if (locale != null) {
            setRequestParameter("locale", locale.toString());
        }
    }

    public void setEndpointURL(String endpoint){
        Configuration.get().setEndpoint(endpoint);
    }
}
