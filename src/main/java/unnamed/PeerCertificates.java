package unnamed;

import java.util.List;

/**
 * Kind 0 hands back the certificate list it was given.
 */
public final class PeerCertificates implements Task {
    public final int kind;
    public final List certificates;

    public PeerCertificates(int kind, List certificates) {
        this.kind = kind;
        this.certificates = certificates;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default:
                // Every kind reaches default, so the same list reference is returned.
                return this.certificates;
        }
    }
}
