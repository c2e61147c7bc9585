/*
 * Callback pair that BaseAgent calls on the main thread for each registered listener after each
 * request.
 */
package com.talvefen.deluyi.heater.agent;

public interface APIListener {

    void OnFetchDataSuccess(int opCode, int operatorId, String body);

    void OnFetchDataFailed(int opCode, Throwable exception, String body);
}
