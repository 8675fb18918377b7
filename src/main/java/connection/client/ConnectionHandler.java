/*
 * Handles messages posted to a looper for a ConnectionClient. arg1 carries the connection
 * generation and what selects the case. A message for another generation, or one arriving when the
 * client is in an unfitting state, only releases its ListenerProxy without notifying. Otherwise,
 * codes 3, 4 and 5 report a failed connection to resultListener and onConnectionFailed; code 4 may
 * instead move to state 3 for a retry. Code 6 reports suspension, codes 1, 2 and 7 deliver their
 * proxy's callback, and any other code is logged as unhandled.
 */
package connection.client;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import messaging.MessageHandler;

import common.ConnectionResult;

final class ConnectionHandler extends MessageHandler
{

    final ConnectionClient service;

    public ConnectionHandler(ConnectionClient paramC, Looper paramLooper)
    {
        super(paramLooper);
        this.service =paramC;
    }

    /**
     * Runs the proxy's onCallbackDelivered hook and then unregisters it, which clears the
     * listener, so notifyListener never runs on this path.
     */
    private static final void dispatchCallback(Message paramMessage)
    {
        ListenerProxy paramz = (ListenerProxy)paramMessage.obj;
        paramz.onCallbackDelivered();
        paramz.unregister();
    }

    /**
     * Codes 1, 2 and 7 are the ones whose obj this handler treats as a ListenerProxy.
     */
    private static final boolean isCallbackMessage(Message paramMessage)
    {
        int i = paramMessage.what;
        return i == 2 || i == 1 || i == 7;
    }

    public final void handleMessage(Message paramMessage)
    {
        // Messages sent for another connection only release their callback proxy
        if (this.service.connectionGeneration.get() != paramMessage.arg1)
        {
            // Only callback codes are cast to a proxy; other codes are dropped silently.
            if (isCallbackMessage(paramMessage))
                dispatchCallback(paramMessage);
            return;
        }

        // While the client is not connecting, codes 1, 7 and 5 go straight to dispatchCallback.
        // Code 4 does too, when the client does not handle failed connections itself.
        if (((paramMessage.what == 1) || (paramMessage.what == 7) || ((paramMessage.what == 4) && (!this.service.handlesFailedConnection())) || (paramMessage.what == 5)) && (!this.service.isConnecting()))
        {
            dispatchCallback(paramMessage);
            return;
        }
        if (paramMessage.what == 4)
        {
            // arg2 is the error code. It is stored as the last result before deciding whether to
            // retry.
            ConnectionClient.setLastResult(this.service, new ConnectionResult(paramMessage.arg2));
            // A first failure that may be retried moves the client to state 3 and reports nothing
            // yet.
            if ((ConnectionClient.canRetry(this.service)) && (!ConnectionClient.hasRetried(this.service)))
            {
                ConnectionClient.setState(this.service, 3, null);
                return;
            }
            ConnectionResult paramC;
            // Without a stored result, a result with code 8 is reported instead.
            if (ConnectionClient.getLastResult(this.service) != null)
                paramC = ConnectionClient.getLastResult(this.service);
            else
                paramC = new ConnectionResult(8);
            this.service.resultListener.onResult(paramC);
            this.service.onConnectionFailed(paramC);
            return;
        }if (paramMessage.what == 5)
        {
            ConnectionResult paramC;
            if (ConnectionClient.getLastResult(this.service) != null)
                paramC = ConnectionClient.getLastResult(this.service);
            else
                paramC = new ConnectionResult(8);
            this.service.resultListener.onResult(paramC);
            this.service.onConnectionFailed(paramC);
            return;
        }
        PendingIntent paramC;
        if (paramMessage.what == 3)
        {
            // An optional PendingIntent in obj is attached to the reported result; anything else
            // is ignored.
            if ((paramMessage.obj instanceof PendingIntent))
                paramC = (PendingIntent)paramMessage.obj;
            else
                paramC = null;
            ConnectionResult c = new ConnectionResult(paramMessage.arg2, paramC);
            this.service.resultListener.onResult(c);
            this.service.onConnectionFailed(c);
            return;
        }
        if (paramMessage.what == 6)
        {
            // State is 5 while the suspension listeners run. The compare-and-set then returns to 1
            // only if nothing changed the state in the meantime.
            ConnectionClient.setState(this.service, 5, null);
            if (ConnectionClient.getSuspendListener(this.service) != null)
                ConnectionClient.getSuspendListener(this.service).onConnectionSuspended(paramMessage.arg2);
            this.service.onConnectionSuspended(paramMessage.arg2);
            ConnectionClient.compareAndSetState(this.service, 5, 1, null);
            return;
        }
        // Code 2 needs a connected client; otherwise its proxy is released without notifying.
        if ((paramMessage.what == 2) && (!this.service.isConnected()))
        {
            dispatchCallback(paramMessage);
            return;
        }
        if (isCallbackMessage(paramMessage))
        {
            ((ListenerProxy)paramMessage.obj).deliverCallback();
            return;
        }
        int i = paramMessage.what;
        String str1 = "Don't know how to handle message: ";
        // 45 is only the builder's starting capacity; it grows if the text is longer.
        StringBuilder str3 = new StringBuilder(45);
        str3.append(str1);
        str3.append(i);
        StringBuilder localStringBuilder3 = str3;
        Exception localException2 = new Exception();
        Log.wtf("GmsClient", localStringBuilder3.toString(), localException2);
    }

}
