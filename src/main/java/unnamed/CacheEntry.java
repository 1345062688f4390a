package unnamed;

import java.util.ArrayList;

/**
 * The pooled holders of one view type. At most maxScrap are kept; more are dropped.
 */
public final class CacheEntry {
    public final ArrayList scrapHeap = new ArrayList();
    /**
     * The default for a new entry; public so it can be changed for one view type.
     */
    public int maxScrap = 5;
}
