package com.talvefen.deluyi.heater.agent;

/** cachePath carries the response body. */
public interface APIListener {

    void OnFetchDataSuccess(int opCode, int operatorId, String cachePath);

    void OnFetchDataFailed(int opCode, Throwable exception, String cachePath);
}
