package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pro.fennovio.AppHarness;
import pro.fennovio.MainActivity;
import stubs.AndroidKeyStoreStub;

/** ChatUi's diff of a chat's old and new messages, as the chat list receives and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DiffOutcomeTest {
    private static JSONObject chat(String... rolesIdsAndTexts) throws Exception {
        JSONArray messages = new JSONArray();
        for (String message : rolesIdsAndTexts) {
            // Each argument is "role|id|content", split on a literal "|", so a text must not
            // contain "|".
            String[] parts = message.split("\\|");
            messages.put(new JSONObject().put("role", parts[0]).put("id", parts[1])
                    .put("content", parts[2]));
        }
        return new JSONObject().put("id", "t1").put("title", "Чат").put("messages", messages);
    }

    @Test
    public void reloadedMessagesReachTheListAsRemovesInsertsMovesAndChanges() throws Exception {
        AndroidKeyStoreStub.register();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 holds assistant message p ("Ищу").
        activity.currentThread = chat("user|u0|Вопрос 0", "assistant|p|Ищу", "assistant|q|Нашёл",
                "assistant|r|Ответ 0", "user|u1|Вопрос 1", "assistant|s|Ответ 1");
        ChatUtilsKt.openNewChat(activity);
        shadowOf(Looper.getMainLooper()).idle();
        MessageNavigatorView navigator = activity.messageNavigator;
        // Kept so the test can check, after the move, that the same view was reused.
        View searching = navigator.layoutManager.findViewByPosition(1);

        // q now comes before p, whose text changed, and t replaced r. The last exchange (one row
        // keyed by its user message) stays as it was.
        activity.currentThread = chat("user|u0|Вопрос 0", "assistant|q|Нашёл", "assistant|p|Ищу снова",
                "assistant|t|Ответ 0 заново", "user|u1|Вопрос 1", "assistant|s|Ответ 1");
        ChatUi.renderChatMessages(activity, true);
        List<String> updates = new ArrayList<>();
        for (Object item : navigator.recycler.adapterUpdates.items) {
            UpdateOp op = (UpdateOp) item;
            // Format is "cmd positionStart itemCount payload". For a move (8), itemCount holds the
            // target position.
            updates.add(op.cmd + " " + op.positionStart + " " + op.itemCount + " " + op.payload);
        }
        // As UpdateOp counts them (1 add, 2 remove, 4 change, 8 move to): r goes and t comes at 3,
        // p moves from 1 to 2 and is bound again with its new text.
        assertEquals(List.of("2 3 1 null", "1 3 1 null", "8 1 2 null", "4 2 1 content"), updates);

        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < navigator.layoutManager.getChildCount(); i++) {
            shown.add(((ContentHostLayout) navigator.layoutManager.getChildAt(i)).key);
        }
        assertEquals(List.of("user:0", "message:q", "message:p", "message:t", "user:1"), shown);
        // The moved row keeps its View instance. It is rebound with the new text, not recreated.
        assertSame(searching, navigator.layoutManager.findViewByPosition(2));
        assertNotNull(AppHarness.find(searching, "Ищу снова"));
        assertNotNull(AppHarness.find(navigator.layoutManager.findViewByPosition(3), "Ответ 0 заново"));
    }
}
