/*
 * Contract for an ad-request host: it is configured, loaded with an AdRequest and a tag set,
 * started and stopped, and reports its formats, id, tags, state and closed, loaded and ready
 * flags.
 */
package app.mainthread;

import adclient.AdConfig;
import adclient.AdRequest;

import adtypes.AdFormat;

import app.util.Dispatcher;

import java.util.Set;

public interface AdRequestHost {
    void configure(AdConfig config);

    AdFormat[] getFormats();

    String getId();

    Set getTags();

    boolean isClosed();

    boolean isLoaded();

    boolean isReady();

    void load(AdRequest request, Set tags);

    void setDispatcher(Dispatcher dispatcher);

    void setTag(String tag);

    void start();

    int getState();

    void stop();
}
