package unnamed;

/**
 * Immutable pair of a session and a user, both fixed at construction.
 */
public final class PairHolder {
   public final SessionInfo first;
   public final UserInfo second;

   public PairHolder(SessionInfo first, UserInfo second) {
      this.first = first;
      this.second = second;
   }
}
