package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutResponse extends BaseResponse {
    /**
     * Wraps the status string found under "response". It is null if that key is missing.
     */
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse () {
        return response;
    }

    public class Response {
        @Expose
        @SerializedName("status")
        private String status;

        public String getStatus () {
            return status;
        }
    }
}
