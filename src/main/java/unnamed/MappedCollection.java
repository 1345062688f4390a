package unnamed;

import java.io.IOException;
import java.util.Iterator;

import pro.fennovio.MainActivity;

/**
 * One class for several roles, chosen by kind. Kind 0 is a lazy sequence that applies transform
 * (a Function1) to each element of source (a Sequence); kind 1 is a lazy sequence of the elements of
 * collection (a kind 0 sequence) that filter rejects; kind 2 is MainActivity's draft saver; kind 7
 * is the callback of a websocket's upgrade call. connection is the HTTP/2 connection whose
 * received settings SettingsTask applies.
 */
public final class MappedCollection implements Sequence, HttpCallback {
    public final int kind;
    public final Object source;
    public final Object transform;
    public final Object collection;
    public final Object filter;
    public Object owner;
    public Object callback;
    public Object connection;

    /**
     * kind 0: source mapped through transform.
     */
    public MappedCollection(Sequence source, Function1 transform) {
        this.kind = 0;
        this.source = source;
        this.transform = transform;
        this.collection = null;
        this.filter = null;
    }

    /**
     * kind 1: the elements of collection (a kind 0 sequence) that filter, a predicate returning
     * Boolean, rejects. ChatUi.collectWebSources drops the lines it could not parse so.
     */
    public MappedCollection(MappedCollection collection, Function1 filter, int kind) {
        // kind is taken as given. Only 1 makes iterator() filter.
        this.kind = kind;
        this.source = null;
        this.transform = null;
        this.collection = collection;
        this.filter = filter;
    }

    /**
     * kind 2: the draft saver, owner the activity and callback the PostedRunnable (kind 4) that
     * saves the composer text; the composer's TextWatcherAdapter runs it as the text changes.
     */
    public MappedCollection(MainActivity activity) {
        this.kind = 2;
        this.source = null;
        this.transform = null;
        this.collection = null;
        this.filter = null;
        this.owner = activity;
        this.callback = new PostedRunnable(4, activity);
    }

    /**
     * kind 7: source the WebSocketImpl and transform the upgrade request. The response goes to the
     * socket, which checks it and then reads frames on this thread; a failed call fails the
     * socket.
     */
    public MappedCollection(WebSocketImpl webSocket, Request request, int kind, boolean unused) {
        // kind is taken as given. LiveSession passes 7.
        this.kind = kind;
        this.source = webSocket;
        this.transform = request;
        this.collection = null;
        this.filter = null;
    }

    @Override
    public final Iterator iterator() {
        // Only kind 1 filters. Every other kind gets a MappedIterator over source and transform.
        switch (this.kind) {
            case 1:
                return new FilteringIterator(this);
            default:
                return new MappedIterator(this);
        }
    }

    @Override
    public final void onResponse(HttpCall call, Response response) {
        ((WebSocketImpl) this.source).onUpgrade(response);
    }

    @Override
    public final void onFailure(HttpCall call, IOException e) {
        ((WebSocketImpl) this.source).fail(e);
    }
}
