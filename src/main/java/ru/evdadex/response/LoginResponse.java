package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse extends BaseResponse {
    /**
     * The token payload sits under "response". It stays null when the key is missing.
     */
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse () {
        return response;
    }

    /**
     * Inner class. "expires" is kept as the raw string sent, with no parsing.
     */
    public class Response implements Serializable {
        @Expose
        @SerializedName("expires")
        private String expires;

        @Expose
        @SerializedName("token")
        private String token;

        public String getToken () {
            return token;
        }

        public String getExpires () {
            return expires;
        }
    }
}
