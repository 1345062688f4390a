package unnamed;

/**
 * The state that stands for "no super state" (EmptyState.EMPTY_STATE).
 */
public final class ViewState extends EmptyState {
}
