/*
 * Adapts a list of chat rows for a RecyclerView with stable ids. Each distinct row key gets a
 * sequential long id the first time it is asked for and then keeps it, so a row keeps its id when
 * the list is replaced or reordered. Binding hands each row to its ContentHostLayout.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;

public final class StableIdAdapter extends AdapterBase {

    public final MessageNavigatorView navigator;
    public List items = EmptyList.INSTANCE;
    public final LinkedHashMap idMap = new LinkedHashMap();
    /**
     * The next id to hand out; it starts at 0 and only grows.
     */
    public long nextId;

    public StableIdAdapter(MessageNavigatorView navigator) {
        this.navigator = navigator;
        // Stable ids must be switched on before any observer registers, so the constructor checks
        // for observers before setting the flag.
        if (observers.hasObservers()) {
            KeyedTask.throwState("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            throw null;
        } else {
            hasStableIds = true;
        }
    }

    @Override
    public final long getItemId(int position) {
        String chatItemId = ((ChatRow) items.get(position)).key;
        LinkedHashMap idMap = this.idMap;
        Object cachedId = idMap.get(chatItemId);
        // Runs on the first request for a key: asking for keys a, b and then a again gives 0, 1
        // and 0.
        if (cachedId == null) {
            long l = nextId;
            nextId = l + 1;
            cachedId = Long.valueOf(l);
            idMap.put(chatItemId, cachedId);
        }
        return ((Number) cachedId).longValue();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Every row is shown in a ContentHostLayout as wide as the list, which keeps its child while the
     * row's key stays the same.
     */
    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentHostLayout host = new ContentHostLayout(navigator.activity);
        host.setLayoutParams(new BaseLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(host);
    }

    @Override
    public final void onBindViewHolder(ItemHolder holder, int position) {
        ((ContentHostLayout) holder.view).setContent((ChatRow) items.get(position));
    }
}
