package unnamed;

import java.util.ArrayList;

/**
 * The pooling-container listeners a view keeps under R.id.pooling_container_listener_holder_tag.
 */
public final class PoolingTag {
    /**
     * Starts empty; an ArrayList keeps listeners in the order added and allows duplicates.
     */
    public final ArrayList listeners = new ArrayList();
}
