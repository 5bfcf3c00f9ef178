package com.dalbelio.iad;

/**
 * Called with the data of IAdsManager.notify(event, data) for the event code it is registered under.
 */
public interface IAdsManagerCallback {

    /**
     * An event code with no callback registered is dropped, not queued.
     */
    void callback(String data);
}
