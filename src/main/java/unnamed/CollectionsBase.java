package unnamed;

/**
 * Base of the mutable-collection helpers; it carries the list helpers so they are reachable from
 * there too.
 */
public abstract class CollectionsBase extends ListUtils {
}
