/*
 * Queues drone events from any thread and delivers them to registered listeners on the Handler's
 * thread. postEvent adds to a lock-free queue and posts one shared task. The task drains the whole
 * queue, passing each event with the inherited drone field to every listener.
 */
package com.pelmebex.moment.SimToo_MAVLink;

import android.os.Handler;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageDispatcher extends DroneEventSource {

    private final ConcurrentLinkedQueue eventQueue = new ConcurrentLinkedQueue();

    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            do {
                // Removes pending posts of this same task, since this run already drains every
                // queued event; events polled while no listener is registered are dropped.
                handler.removeCallbacks(this);

                final DroneEvent event = (DroneEvent) eventQueue.poll();
                if (event == null || listeners.isEmpty())
                    continue;

                for (DroneEventListener listener : listeners) {
                    listener.onDroneEvent(event, drone);
                }

            } while (!eventQueue.isEmpty());
        }
    };

    private final ConcurrentLinkedQueue<DroneEventListener> listeners = new ConcurrentLinkedQueue<>();
    private final Handler handler;

    public MessageDispatcher(MavlinkManager api, Handler handler) {
        super(api);
        this.handler = handler;
    }

    public void postEvent(DroneEvent event) {
        eventQueue.offer(event);
        handler.post(dispatchTask);
    }

    public void addListener(DroneEventListener listener) {
        // Rejects null and listeners already registered, so each listener gets each event once.
        if (!(listener != null & !listeners.contains(listener)))
            return;

        listeners.add(listener);
    }
}
