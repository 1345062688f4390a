/*
 * Background task that runs a GraphQL mutation, whose field name comes from providersField, for
 * one provider and returns the result of queryGraphql. When promo is false, the query also
 * declares an optional promoCode variable. Any failure, checked or not, propagates from invoke
 * without being wrapped.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ProviderMutation implements Task {
    public final boolean promo;
    public final String provider;
    public final String promoCode;
    public final String providersField;
    public final MainActivity activity;

    public ProviderMutation(MainActivity activity, boolean promo, String providersField, String provider, String promoCode) {
        this.activity = activity;
        this.promo = promo;
        this.providersField = providersField;
        this.provider = provider;
        this.promoCode = promoCode;
    }

    @Override // unnamed.Task
    public final Object invoke() {
        try {
            ApiClient api = this.activity.getApi();
            String query;
            // With promo set, the query has no promoCode variable at all, and any stored code is
            // ignored.
            if (this.promo) {
                query = "mutation($provider: String!) { " + this.providersField + "(provider: $provider) { url secret } }";
            } else {
                query = "mutation($provider: String!, $promoCode: String) { " + this.providersField + "(provider: $provider, promoCode: $promoCode) { url secret } }";
            }
            JSONObject variables = ChatUi.buildJsonObject(new GraphQlVariable("provider", this.provider));
            // A null or blank code is left out, so the variable is absent rather than empty.
            if (!this.promo && this.promoCode != null && !StringUtils.isBlank(this.promoCode)) {
                variables.put("promoCode", this.promoCode);
            }
            return ApiClient.queryGraphql(api, query, variables, !this.promo, null, 24);
        } catch (Throwable thrown) {
            // invoke declares no checked exceptions, so rethrow passes any checked exception
            // through unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast has no effect, and the original throwable is thrown; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
