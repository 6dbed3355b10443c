package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimplyNumberResponse extends BaseResponse {
    /**
     * This is a primitive int, so an absent "response" leaves 0, not null.
     */
    @SerializedName("response")
    @Expose
    private int status;

    public int getStatus () {
        return status;
    }
}
