package converter;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/** The converter ApiFactory gives Retrofit: JSON through Gson. */
public final class ConverterFactories {
    private ConverterFactories() {
    }

    public static Converter.Factory converterFactory() {
        return GsonConverterFactory.create();
    }
}
