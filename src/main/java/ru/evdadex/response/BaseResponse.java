package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every API answer holds either its "response" payload or an "error". Serializable so that inner
 * payloads such as LoginResponse.Response can be passed between activities.
 */
public class BaseResponse implements Serializable {

    @Expose
    @SerializedName("error")
    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error implements Serializable {
        @Expose
        @SerializedName("error_code")
        private int errorCode;

        @Expose
        @SerializedName("error_msg")
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
