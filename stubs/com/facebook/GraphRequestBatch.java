/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): runs its requests, then
 * its callbacks.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch
{
    private final List<GraphRequest> requests = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public interface Callback
    {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    public boolean add(GraphRequest request)
    {
        return requests.add(request);
    }

    public void addCallback(Callback callback)
    {
        callbacks.add(callback);
    }

    /**
     * Discards the responses here; the Facebook SDK's executeAndWait returns them as a list.
     */
    public void executeAndWait()
    {
        for (GraphRequest request : requests)
        {
            request.executeAndWait();
        }
        for (Callback callback : callbacks)
        {
            callback.onBatchCompleted(this);
        }
    }
}
