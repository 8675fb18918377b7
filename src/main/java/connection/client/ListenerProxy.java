/*
 * Wraps one listener for a ConnectionClient, so it is notified through deliverCallback and then
 * removed from the client's callback proxy collection. Subclasses supply notifyListener, and
 * onCallbackDelivered for the path where the proxy is released without notifying. The listener and
 * delivered flag are guarded by this object's lock, and the collection by its own lock.
 */
package connection.client;

import android.util.Log;

public abstract class ListenerProxy<TListener>
{
    final ConnectionClient service;
    private boolean delivered;
    private TListener listener;

    public ListenerProxy(ConnectionClient paramC, Object paramObject)
    {
        this.service = paramC;
        this.listener = (TListener) paramObject;
        this.delivered = false;
    }

    protected abstract void notifyListener(TListener paramObject);

    protected abstract void onCallbackDelivered();

    public final void clearListener()
    {
        synchronized (this)
        {
            this.listener = null;
        }
    }

    /**
     * Reads the listener under the lock but calls notifyListener outside it. A repeat call logs a
     * warning; because the first call's unregister already cleared the listener, a repeat notifies
     * nothing.
     */
    public final void deliverCallback()
    {
        Object currentListener;
        synchronized (this)
        {
            currentListener = this.listener;
            if (this.delivered)
            {
                String str1 = toString();
                int i = str1.length();
                StringBuilder localStringBuilder1 = new StringBuilder(i + 47);
                localStringBuilder1.append("Callback proxy ");
                localStringBuilder1.append(str1);
                localStringBuilder1.append(" being reused. This is not safe.");
                Log.w("GmsClient", localStringBuilder1.toString());
            }
        }

        if (currentListener != null) {
            try {
                notifyListener((TListener) currentListener);
            } catch (RuntimeException localRuntimeException) {
                throw localRuntimeException;
            }
        }
        synchronized (this)
        {

            this.delivered = true;
        }

        unregister();
    }



    /**
     * Clears the listener first, so a concurrent deliverCallback sees null and skips notifying.
     */
    public final void unregister()
    {
        clearListener();
        synchronized (ConnectionClient.getCallbackProxies(this.service))
        {
            ConnectionClient.getCallbackProxies(this.service).remove(this);
            return;
        }
    }
}
