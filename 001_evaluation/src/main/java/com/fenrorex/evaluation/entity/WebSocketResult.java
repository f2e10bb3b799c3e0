/*
 * Envelope for one message from the scoring socket. It holds token and uuid identifiers, an audio
 * URL, the request, and result and error objects, with a plain getter and setter for each.
 */
package com.fenrorex.evaluation.entity;

public class WebSocketResult {
    private String tokenId;
    private String uuid;
    private String audioUrl;
    private OpenApiRequest request;
    private OpenApiResult result;

    public OpenApiError getError() {
        return error;
    }

    public void setError(OpenApiError error) {
        this.error = error;
    }

    /**
     * Declared after its accessors; in Java the order of fields and methods has no effect.
     */
    private OpenApiError error;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public OpenApiResult getResult() {
        return result;
    }

    public void setResult(OpenApiResult result) {
        this.result = result;
    }

    public OpenApiRequest getRequest() {
        return request;
    }

    public void setRequest(OpenApiRequest request) {
        this.request = request;
    }

    @Override
    public String toString() {
        // toString prints every field except request.
        return "WebSocketResult{" +
                "tokenId='" + tokenId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", result=" + result +
                ", error=" + error +
                '}';
    }
}
