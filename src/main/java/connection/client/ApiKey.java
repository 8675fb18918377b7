/*
 * Immutable options value holding one optional key string, created only through the Builder, with
 * equality and hash code based on that string. toBundle packs the key under "api" for transport.
 */
package connection.client;

import android.os.Bundle;

import api.ClientApi.ApiOptions;

public class ApiKey implements ApiOptions {

    private final String key;

    private ApiKey(
          String paramString
    )
    {
        this.key = paramString;
    }

    public final boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof ApiKey))
            return false;

        ApiKey apiKey = (ApiKey) o;
        return ObjectComparer.equal(this.key, apiKey.key);
    }


    public final Bundle toBundle()
    {
        Bundle paramBundle = new Bundle();

        String paramZ = this.key;
        // A null key leaves the bundle empty rather than storing a null entry.
        if (paramZ != null)
            paramBundle.putString("api", paramZ);
        return paramBundle;
    }

    public final int hashCode()
    {
        return ObjectComparer.hash(new Object[] { this.key });
    }

    public static class Builder {
        private String key;

        private Builder() {}

        public ApiKey build()
        {
            return new ApiKey(this.key);
        }
    }

    /**
     * Built from a fresh Builder whose key starts null, so DEFAULT has a null key and an empty
     * bundle.
     */
    public static final ApiKey DEFAULT = builder().build();

    public static Builder builder()
    {
        return new Builder();
    }
}
