package com.telvelix.acl2.requests.auth;

import com.telvelix.acl2.TelveLix;

import retrofit2.Call;

/**
 * Base for plain requests that carry a TelveLix service. Subclasses build and execute their call
 * in loadDataFromNetwork.
 */
abstract public class TelveLixRequest<RESPONSE>
{

    /**
     * Null until setService is called, so getService returns null before then.
     */
    public TelveLix service;

    /**
     * creates TelveLixRequest; the response class is not used
     */
    public TelveLixRequest(Class<RESPONSE> responseClass)
    {

    }

    /**
     * Method must implement loading of data by users request
     *
     * @return call, that can be used later to change token and refresh data
     * @throws Exception,
     *             that can be handled in generic error service
     */
    public abstract Call<RESPONSE> loadDataFromNetwork() throws Exception;

    /** TelveLix API implementation */
    public TelveLix getService()
    {
        return service;
    }

    /**
     * See {@link #getService()}
     */
    public void setService(TelveLix service)
    {
        this.service = service;
    }
}
