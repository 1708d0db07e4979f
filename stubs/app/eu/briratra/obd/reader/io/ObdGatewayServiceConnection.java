/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.reader.io;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import eu.briratra.obd.reader.IPostListener;

/**
 * The connection an activity binds ObdGatewayService with; hands the listener to the service.
 */
public class ObdGatewayServiceConnection implements ServiceConnection {

    private volatile ObdGatewayService service = null;
    private IPostListener listener = null;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ObdGatewayService bound = ((ObdGatewayService.ObdGatewayServiceBinder) binder).getService();
        bound.setListener(listener);
        service = bound;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /** True while bound and the service is running. */
    public boolean isRunning() {
        ObdGatewayService s = service;
        return s != null && s.isRunning();
    }

    public void addJobToQueue(ObdCommandJob job) {
        ObdGatewayService s = service;
        if (s != null) {
            s.queueJob(job);
        }
    }

    public void setServiceListener(IPostListener listener) {
        this.listener = listener;
    }
}
