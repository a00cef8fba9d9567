/*
 * Fetches the list of supported countries from getSupportedCountries, passing no id token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.requests.auth.TelveLixRequest;

import java.util.List;

import retrofit2.Call;

public class SupportedCountriesRequest extends TelveLixRequest<List<Country>> {

    public SupportedCountriesRequest() {
        // A class literal cannot carry a type argument, so the raw List.class is cast through
        // Class<?> to match the superclass's Class<List<Country>> parameter.
        super((Class<List<Country>>) (Class<?>) List.class);
    }

    @Override
    public Call<List<Country>> loadDataFromNetwork() throws Exception {
        return getService().getSupportedCountries();
    }
}
