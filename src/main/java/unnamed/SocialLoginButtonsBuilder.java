/*
 * Receives the server's settings JSON and, if its socialAuthProviders array names any supported
 * provider, fills the social-login container with a heading and one sign-in button per provider.
 * Provider keys are deduplicated in first-seen order and then filtered to the three known keys.
 * Each kept key is mapped to its button label. The enabled state of each button is fixed from the
 * busy flag when it is built.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SocialLoginButtonsBuilder implements Function1 {
    /**
     * Checked for attachment, so a callback that arrives after the screen is gone adds nothing.
     */
    public final LinearLayout root;
    /**
     * Made visible only once at least one supported provider is found.
     */
    public final LinearLayout socialContainer;
    public final MainActivity activity;
    /**
     * Shared flag; buttons start disabled while it is set.
     */
    public final BooleanRef busyFlag;
    public final BooleanRef registering;
    public final EditText promoField;
    public final int textColor;

    public SocialLoginButtonsBuilder(LinearLayout root, LinearLayout socialContainer, MainActivity activity, BooleanRef busyFlag, BooleanRef registering, EditText promoField, int textColor) {
        this.root = root;
        this.socialContainer = socialContainer;
        this.activity = activity;
        this.busyFlag = busyFlag;
        this.registering = registering;
        this.promoField = promoField;
        this.textColor = textColor;
    }

    @Override
    public final Object invoke(Object providersJson) {
        try {
            JSONObject providers = (JSONObject) providersJson;
            providers.getClass();
            LinearLayout root = this.root;
            // A late result for a detached screen is dropped.
            if (!root.isAttachedToWindow()) {
                return Unit.INSTANCE;
            }
            JSONArray providersArray = providers.optJSONArray("socialAuthProviders");
            // A reply without the array leaves the container untouched.
            if (providersArray == null) {
                return Unit.INSTANCE;
            }
            // Supported provider keys and their button labels; any other key from the server is
            // ignored.
            Map knownProviders = MapUtils.mapOf(
                    new GraphQlVariable("yandex", "Яндекс"),
                    new GraphQlVariable("vk", "VK ID"),
                    new GraphQlVariable("telegram", "Telegram"));
            // Reads every array entry as a string, in order.
            IndexRange indexRange = ChatUtilsKt.until(0, providersArray.length());
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(indexRange));
            Iterator iterator = indexRange.iterator();
            while (true) {
                StepIterator it = (StepIterator) iterator;
                if (!it.hasNext) {
                    break;
                }
                arrayList.add(providersArray.getString(it.nextInt()));
            }

            // The LinkedHashSet drops repeats but keeps first-seen order, so [vk, yandex, vk,
            // other] becomes [vk, yandex, other], and the filter below leaves [vk, yandex].
            Iterable distinctProviders = ListUtils.toList(new LinkedHashSet(arrayList));
            ArrayList providerNames = new ArrayList();

            Iterator iterator2 = distinctProviders.iterator();
            while (true) {
                if (!iterator2.hasNext()) {
                    // Reached once every key has been filtered; nothing is shown when no key is
                    // supported.
                    if (!providerNames.isEmpty()) {
                        LinearLayout container = this.socialContainer;
                        container.setVisibility(View.VISIBLE);

                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height
                        // of the content.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        MainActivity act = this.activity;
                        params.topMargin = ViewFactory.dp(act, 14);
                        params.bottomMargin = ViewFactory.dp(act, 14);
                        container.setLayoutParams(params);

                        TextView label = ViewFactory.createLabelText(act, "Войти через сервис", 16.0F);
                        label.setPadding(0, 0, 0, ViewFactory.dp(act, 10));
                        label.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        container.addView(label);

                        Iterator providerIterator = providerNames.iterator();
                        while (providerIterator.hasNext()) {
                            String providerName = (String) providerIterator.next();

                            String displayName = (String) knownProviders.get(providerName);
                            // The keys were filtered against this same map, so the lookup finds a
                            // label for each one.
                            if (displayName == null && !knownProviders.containsKey(providerName)) {
                                throw new NoSuchElementException("Key " + providerName + " is missing in the map.");
                            }

                            // Each button's action carries the provider key together with both
                            // the busy and registration flags and the promo field.
                            Button button = ViewFactory.createButton(
                                    act,
                                    displayName,
                                    new ActionTask2(this.busyFlag, act, providerName, this.registering, this.promoField)
                            );
                            // The enabled state is read from the busy flag only at creation time.
                            button.setEnabled(!this.busyFlag.value);
                            button.setTextSize(15.0F);
                            button.setTypeface(Typeface.DEFAULT);
                            button.setTextColor(this.textColor);
                            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                            button.setPadding(
                                    ViewFactory.dp(act, 12),
                                    ViewFactory.dp(act, 12),
                                    ViewFactory.dp(act, 12),
                                    ViewFactory.dp(act, 12)
                            );
                            button.setMinHeight(ViewFactory.dp(act, 54));
                            // The background uses the card color from the activity's defaults.
                            button.setBackground(ViewFactory.createRoundedBackground(act, 0, 10, act.defaults.card));

                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
                            buttonParams.bottomMargin = ViewFactory.dp(act, 10);
                            container.addView(button, buttonParams);
                        }
                    }

                    return Unit.INSTANCE;
                }

                // Keeps only supported keys, in the deduplicated order.
                Object next = iterator2.next();
                if (knownProviders.containsKey((String) next)) {
                    providerNames.add(next);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lets invoke rethrow checked exceptions such as JSONException without declaring them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
