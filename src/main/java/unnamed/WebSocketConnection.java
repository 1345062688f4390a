package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * An open websocket over a pair of upgraded streams. The reader runs on the thread that opened the
 * socket; outgoing frames wait in pongQueue (answers to pings, sent first) and messageQueue
 * (messages and the close frame, as opcode/payload pairs) until the writer task on taskQueue
 * writes them. Closing is a handshake: each side sends one close frame, and the streams are
 * released once both have. Any I/O failure ends the socket through fail(). State is guarded by
 * this object.
 */
public abstract class WebSocketConnection {
    // Messages queued beyond 16 MiB close the socket instead (1001 going away).
    public static final long MAX_QUEUE_SIZE = 16L * 1024 * 1024;
    // A peer that does not answer our close within this time is cut off.
    public static final long CANCEL_AFTER_CLOSE_MILLIS = 60000L;

    public final Request listener;
    public final Random random;
    public final long minimumDeflateSize;
    public final long pingIntervalMillis;
    public final TaskQueue taskQueue;
    public String name;
    public WebSocketExtensions extensions;
    public StreamPair streams;
    public WebSocketFrameReader reader;
    public WebSocketFrameWriter writer;
    public WebSocketTask writerTask;
    public final ArrayDeque pongQueue = new ArrayDeque();
    public final ArrayDeque messageQueue = new ArrayDeque();
    /**
     * Counts only queued message bytes, not pongs or the close frame. Each message's size is
     * subtracted once that message has been written.
     */
    public long queueSize;
    public boolean enqueuedClose;
    /**
     * -1 means the peer's close frame has not arrived yet; loopReader stops as soon as this
     * changes.
     */
    public int receivedCloseCode = -1;
    public String receivedCloseReason;
    public boolean failed;
    public int sentPingCount;
    public int receivedPingCount;
    public int receivedPongCount;
    public boolean awaitingPong;

    public WebSocketConnection(TaskRunner taskRunner, Request listener, Random random, long minimumDeflateSize, long pingIntervalMillis) {
        this.listener = listener;
        this.random = random;
        this.minimumDeflateSize = minimumDeflateSize;
        this.pingIntervalMillis = pingIntervalMillis;
        this.taskQueue = taskRunner.newQueue();
    }

    /**
     * Drops the underlying connection at once, without a close handshake.
     */
    public abstract void cancel();

    /**
     * Sets up the reader and writer over streams, with permessage-deflate when it was agreed, and
     * starts the pings. Frames queued before (a close) go out now.
     */
    public final void initReaderAndWriter(String name, StreamPair streams) {
        // Read outside the lock: onUpgrade sets extensions before it calls this.
        WebSocketExtensions extensions = this.extensions;
        boolean deflate = extensions != null && extensions.perMessageDeflate;
        synchronized (this) {
            this.name = name;
            this.streams = streams;
            this.writer = new WebSocketFrameWriter((BufferedSink) streams.sink, this.random, deflate, deflate && extensions.clientNoContextTakeover, this.minimumDeflateSize);
            this.writerTask = new WebSocketTask(name + " writer", this, 0);
            if (this.pingIntervalMillis != 0) {
                // Used as the first delay too. For example, 30000 ms becomes 30,000,000,000 ns.
                long intervalNanos = TimeUnit.MILLISECONDS.toNanos(this.pingIntervalMillis);
                this.taskQueue.schedule(new PingTask(name + " ping", this, intervalNanos), intervalNanos);
            }
            // A close queued before the writer existed (runWriter found no task then) is sent now.
            if (!this.messageQueue.isEmpty()) {
                runWriter();
            }
        }
        // loopReader must not run before this line, as it uses reader.
        this.reader = new WebSocketFrameReader(streams.source, this, deflate);
    }

    /**
     * Reads frames until the peer's close frame has arrived. A failure ends the socket.
     */
    public final void loopReader() {
        try {
            while (this.receivedCloseCode == -1) {
                this.reader.processNextFrame();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Queues a text message. False when the socket is closing or failed, or when the queue would
     * pass 16 MiB (the socket is then closed).
     */
    public final synchronized boolean send(String text) {
        // Encoded first so the limit counts UTF-8 bytes, not chars; "é" counts as 2.
        ByteString data = ByteString.encodeUtf8(text);
        if (this.failed || this.enqueuedClose) {
            return false;
        }
        // For example, with 16 MiB minus 10 bytes queued, an 11-byte message closes the socket
        // instead of being queued.
        if (this.queueSize + data.size() > MAX_QUEUE_SIZE) {
            close(1001, null);
            return false;
        }
        this.queueSize += data.size();
        // Opcode 1 is a text message.
        this.messageQueue.add(new GraphQlVariable(Integer.valueOf(1), data));
        runWriter();
        return true;
    }

    /**
     * Starts the close handshake with code and an optional reason (at most 123 UTF-8 bytes).
     * False when the socket is already closing or failed.
     */
    public final synchronized boolean close(int code, String reason) {
        // Arguments are checked before the state, so a bad code or reason throws even on a closing
        // or failed socket.
        String codeError = WebSocketFrameWriter.closeCodeError(code);
        if (codeError != null) {
            throw new IllegalArgumentException(codeError);
        }
        Buffer payload = new Buffer();
        payload.writeShort(code);
        if (reason != null) {
            ByteString reasonBytes = ByteString.encodeUtf8(reason);
            // 123 because a control payload holds at most 125 bytes, and the code takes 2 of them.
            if (reasonBytes.size() > 123) {
                throw new IllegalArgumentException("reason.size() > 123: " + reason);
            }
            payload.write(reasonBytes);
        }
        if (this.failed || this.enqueuedClose) {
            return false;
        }
        this.enqueuedClose = true;
        // Opcode 8 is the close frame. It is queued behind any pending messages, so they go out
        // first, and enqueuedClose stops any further sends.
        this.messageQueue.add(new GraphQlVariable(Integer.valueOf(8), payload.readByteString()));
        runWriter();
        return true;
    }

    /**
     * Caller holds this lock. The writer task runs once the writer exists.
     */
    public final void runWriter() {
        // writerTask is null until initReaderAndWriter runs, so frames queued before then wait.
        WebSocketTask task = this.writerTask;
        if (task != null) {
            this.taskQueue.schedule(task, 0L);
        }
    }

    /**
     * Writes one queued frame, pongs first. False when nothing is left to write (or the socket
     * failed). Writing our close frame after the peer's ends the socket; before it, the peer gets
     * 60 s to answer.
     */
    public final boolean writeOneFrame() throws IOException {
        WebSocketFrameWriter writer;
        ByteString pong;
        GraphQlVariable frame = null;
        StreamPair finished = null;
        WebSocketFrameReader finishedReader = null;
        int closeCode = -1;
        String closeReason = null;
        // The next frame is picked under the lock; the write itself happens outside it, so callers
        // are not blocked on the socket.
        synchronized (this) {
            if (this.failed) {
                return false;
            }
            writer = this.writer;
            // Pongs go ahead of every queued message.
            pong = (ByteString) this.pongQueue.poll();
            if (pong == null) {
                frame = (GraphQlVariable) this.messageQueue.poll();
                if (frame == null) {
                    return false;
                }
                if (((Integer) frame.first).intValue() == 8) {
                    // The peer's close has already arrived, so this is the last frame. The streams
                    // are taken here and released in the finally block.
                    if (this.receivedCloseCode != -1) {
                        closeCode = this.receivedCloseCode;
                        closeReason = this.receivedCloseReason;
                        finished = this.streams;
                        this.streams = null;
                        finishedReader = this.reader;
                        this.reader = null;
                        this.writer = null;
                        this.taskQueue.shutdown();
                    } else {
                        // Kind 1 cancels the call if the peer has not sent its close within 60 s.
                        this.taskQueue.schedule(new WebSocketTask(this.name + " cancel", this, 1), TimeUnit.MILLISECONDS.toNanos(CANCEL_AFTER_CLOSE_MILLIS));
                    }
                }
            }
        }
        try {
            if (pong != null) {
                writer.writeControlFrame(10, pong);
            } else {
                int opcode = ((Integer) frame.first).intValue();
                ByteString payload = (ByteString) frame.second;
                if (opcode == 8) {
                    writer.writeControlFrame(8, payload);
                    if (finished != null) {
                        // onClosed is called only once both close frames have gone through.
                        this.listener.onClosed(this, closeCode, closeReason);
                    }
                } else {
                    writer.writeMessageFrame(opcode, payload);
                    synchronized (this) {
                        // Freed only after the write, so send's limit also covers bytes not yet
                        // written.
                        this.queueSize -= payload.size();
                    }
                }
            }
            return true;
        } finally {
            // The streams are released even when the final write throws.
            if (finished != null) {
                HttpCall.closeQuietly(finished);
                HttpCall.closeQuietly(finishedReader);
                HttpCall.closeQuietly(writer);
            }
        }
    }

    public final void onReadMessage(String text) {
        this.listener.onMessage(this, text);
    }

    /**
     * Binary messages are not part of the protocol spoken here; they are dropped.
     */
    public final void onReadMessage(ByteString bytes) {
    }

    /**
     * A ping is answered with a pong carrying the same payload, unless we are done writing.
     */
    public final synchronized void onReadPing(ByteString payload) {
        // Once our close has left the queue, the writer has closed, so no pong can follow.
        if (this.failed || this.enqueuedClose && this.messageQueue.isEmpty()) {
            return;
        }
        this.pongQueue.add(payload);
        runWriter();
        this.receivedPingCount++;
    }

    public final synchronized void onReadPong(ByteString payload) {
        this.receivedPongCount++;
        this.awaitingPong = false;
    }

    /**
     * The peer's close frame. The listener answers it (closing); if our close was already sent,
     * the socket is done here.
     */
    public final void onReadClose(int code, String reason) {
        StreamPair finished = null;
        WebSocketFrameReader finishedReader = null;
        WebSocketFrameWriter finishedWriter = null;
        synchronized (this) {
            this.receivedCloseCode = code;
            this.receivedCloseReason = reason;
            // Our close has already been written, so both sides are done. If it is still queued,
            // writeOneFrame finishes the socket instead.
            if (this.enqueuedClose && this.messageQueue.isEmpty()) {
                finished = this.streams;
                this.streams = null;
                finishedReader = this.reader;
                this.reader = null;
                finishedWriter = this.writer;
                this.writer = null;
                this.taskQueue.shutdown();
            }
        }
        try {
            // Always called; the listener may answer with close().
            this.listener.onClosing(this, code, reason);
            if (finished != null) {
                this.listener.onClosed(this, code, reason);
            }
        } finally {
            HttpCall.closeQuietly(finished);
            HttpCall.closeQuietly(finishedReader);
            HttpCall.closeQuietly(finishedWriter);
        }
    }

    /**
     * Ends the socket after an error: no more frames either way, the listener is told, the
     * streams are released. Only the first failure counts.
     */
    public final void fail(Exception e) {
        StreamPair finished;
        WebSocketFrameReader finishedReader;
        WebSocketFrameWriter finishedWriter;
        synchronized (this) {
            if (this.failed) {
                return;
            }
            // From here on, send, close, onReadPing and writeOneFrame all do nothing.
            this.failed = true;
            finished = this.streams;
            this.streams = null;
            finishedReader = this.reader;
            this.reader = null;
            finishedWriter = this.writer;
            this.writer = null;
            this.taskQueue.shutdown();
        }
        try {
            this.listener.onFailure(this, e);
        } finally {
            // The streams are released even if the listener throws.
            HttpCall.closeQuietly(finished);
            HttpCall.closeQuietly(finishedReader);
            HttpCall.closeQuietly(finishedWriter);
        }
    }
}
