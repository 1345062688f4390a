package unnamed;

import java.io.IOException;

/**
 * Runs one of three jobs picked by type: 0 passes merged settings to the connection listener, 1
 * passes a new stream to it, and any other value merges received settings into the peer settings.
 * Every branch returns -1.
 */
public final class SettingsTask extends ScheduledTask {
    public final int type;
    public final Object target;
    public final Object payload;

    public SettingsTask(String name, Object target, Object payload, int type) {
        super(name, true);
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final long runOnce() {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.type) {
            case 0:
                // Hands the merged settings over to the connection listener.
                ((FramedStream) target).listener.onSettings((FramedStream) target, (Http2Settings) ((ObjectRef) payload).value);
                return -1L;
            case 1:
                try {
                    ((FramedStream) target).listener.onStream((Http2Stream) payload);
                } catch (IOException e) {
                    Platform platform2 = Platform.instance;
                    String message = "Http2Connection.Listener failure for " + ((FramedStream) target).connectionName;
                    platform2.getClass();
                    Platform.log(message, 4, e);
                    try {
                        ((Http2Stream) payload).close(2, e);
                    } catch (IOException ignored) {
                    }
                }
                return -1L;
            default:
                MappedCollection mappedCollection = (MappedCollection) target;
                Http2Settings http2Settings = (Http2Settings) payload;
                ObjectRef buttonHolder = new ObjectRef(0);
                FramedStream framedStream = (FramedStream) mappedCollection.connection;
                long windowDelta;
                Http2Stream[] http2StreamArr;
                // The writer lock is taken before the connection lock. Holding it until the ack is
                // written keeps other writes on this writer out between publishing the new peer
                // settings and acknowledging them.
                synchronized (framedStream.writer) {
                    synchronized (framedStream) {
                        Http2Settings http2Settings2 = framedStream.peerSettings;
                        Http2Settings http2Settings3 = new Http2Settings();
                        http2Settings2.getClass();
                        // Merge the current settings with the received ones; received values win.
                        for (int i = 0; i < 10; i++) {
                            // Bit i of setFlags marks slot i as present. Only the 10 slots are
                            // copied.
                            if (((1 << i) & http2Settings2.setFlags) != 0) {
                                http2Settings3.set(i, http2Settings2.values[i]);
                            }
                        }
                        for (int i2 = 0; i2 < 10; i2++) {
                            if (((1 << i2) & http2Settings.setFlags) != 0) {
                                http2Settings3.set(i2, http2Settings.values[i2]);
                            }
                        }
                        buttonHolder.value = http2Settings3;
                        // For example, an old initial window of 65535 and a new one of 100000 give
                        // +34465 for every open stream. A smaller new value gives a negative
                        // delta.
                        windowDelta = (long) http2Settings3.initialWindowSize() - http2Settings2.initialWindowSize();
                        // The streams are copied under the lock so their windows can be adjusted
                        // after the connection lock is released.
                        if (windowDelta != 0 && !framedStream.streams.isEmpty()) {
                            http2StreamArr = (Http2Stream[]) framedStream.streams.values().toArray(new Http2Stream[0]);
                        } else {
                            http2StreamArr = null;
                        }
                        Http2Settings mergedSettings = (Http2Settings) buttonHolder.value;
                        mergedSettings.getClass();
                        framedStream.peerSettings = mergedSettings;
                        // The listener is told through the queue, not called here, so it runs
                        // outside both locks.
                        framedStream.listenerQueue.schedule(new SettingsTask(framedStream.connectionName + " onSettings", framedStream, buttonHolder, 0), 0L);
                    }
                    try {
                        framedStream.writer.applyAndAckSettings((Http2Settings) buttonHolder.value);
                    } catch (IOException e) {
                        // A failure to send the ack closes the whole connection.
                        framedStream.close(2, 2, e);
                    }
                }
                if (http2StreamArr != null) {
                    for (Http2Stream http2Stream : http2StreamArr) {
                        synchronized (http2Stream) {
                            http2Stream.writeBytesMaximum += windowDelta;
                            // Only a larger window can unblock a writer waiting on this stream, so
                            // a shrink wakes no one.
                            if (windowDelta > 0) {
                                http2Stream.notifyAll();
                            }
                        }
                    }
                }
                return -1L;
        }
    }
}
