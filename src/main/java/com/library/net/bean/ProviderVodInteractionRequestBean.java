/*
 * Gson-mapped request that pairs an integer action code with a provider book id.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class ProviderVodInteractionRequestBean {

    @SerializedName("action")
    public int action;
    @SerializedName("providerBookId")
    public String providerBookId;
}
