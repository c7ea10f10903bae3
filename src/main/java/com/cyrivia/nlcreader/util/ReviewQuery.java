/*
 * Extends DoubanQuery with an orderby custom parameter whose setter replaces any earlier value and
 * whose getter reads the first stored one.
 */
package com.cyrivia.nlcreader.util;

import com.google.gdata.client.Query;

import java.net.URL;
import java.util.List;

public class ReviewQuery extends DoubanQuery
{
    private static final String ORDERBY = "orderby";

    public ReviewQuery(URL feedUrl)
    {
        super(feedUrl);
    }

    public String getOrderby()
    {
        return getCustomParameterValue(ORDERBY);
    }

    public void setOrderby(String orderby)
    {
        // A null orderby is ignored, so any earlier value stays in the query.
        if (orderby != null)
        {
            overwriteCustomParameter(ORDERBY, orderby);
        }
    }

    /**
     * Drops the entries getCustomParameters(name) returns from the getCustomParameters() list,
     * then appends the new pair unless value is null.
     */
    @Override
    void overwriteCustomParameter(String name, String value)
    {
        List<Query.CustomParameter> customParams = getCustomParameters();
        for (Query.CustomParameter existingValue : getCustomParameters(name))
        {
            customParams.remove(existingValue);
        }
        if (value != null)
        {
            customParams.add(new Query.CustomParameter(name, value));
        }
    }

    @Override
    String getCustomParameterValue(String parameterName)
    {
        List<Query.CustomParameter> customParams = getCustomParameters(parameterName);
        return customParams.isEmpty() ? null : customParams.get(0).getValue();
    }

}
