package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pro.fennovio.AppHarness.anywhere;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.enter;
import static pro.fennovio.AppHarness.field;
import static pro.fennovio.AppHarness.press;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page: the chat list from the server, projects, pinning, the chat menu, search, the
 * model choice, new chats and deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Each test gets a fresh harness and its own account, so chats and projects never carry over
     * between tests.
     */
    private AppHarness app;
    private JSONObject auth;

    @Before
    public void startServer() throws Exception {
        app = new AppHarness();
        auth = app.server.createUser("home@example.org", "password1", true);
    }

    @After
    public void stopServer() {
        app.stop();
    }

    /** The chat titles the sidebar shows, top to bottom (the rows with a chat menu). */
    private static List<String> sidebar(MainActivity activity) {
        // Only rows that carry a chat menu count, so group headers, project names and buttons such
        // as "Показать все" stay out of the list.
        List<String> titles = new ArrayList<>();
        collect(activity.searchPanel.historyScrollView, titles);
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        // Children are visited before their parent is checked, so titles come out in on-screen
        // order, top to bottom. For a view that is not a ViewGroup the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), titles);
        }
        // isShown() leaves out rows in collapsed groups. A button counts only when its parent
        // yields the menu description built from that button's own text.
        if (view instanceof Button && view.isShown()
                && AppHarness.described((View) view.getParent(), "Действия с чатом " + ((Button) view).getText()) != null) {
            titles.add(((Button) view).getText().toString());
        }
    }

    /** The stand-in's answer to a query of this account, as another client. */
    private JSONObject gql(String query, Object... variables) throws Exception {
        // Variables come in name, value pairs. Names must be Strings, and an odd count throws at
        // variables[i + 1].
        JSONObject values = new JSONObject();
        for (int i = 0; i < variables.length; i += 2) {
            values.put((String) variables[i], variables[i + 1]);
        }
        return app.graphql(auth.getString("accessToken"), query, values);
    }

    private String makeChat(String title, String projectId) throws Exception {
        // A missing project is sent as JSONObject.NULL, because org.json drops a key put with
        // plain null, and the input then would not carry an explicit null.
        return gql("mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                "input", new JSONObject().put("title", title).put("projectId", projectId == null ? JSONObject.NULL : projectId))
                .getJSONObject("createChatThread").getString("id");
    }

    private String makeProject(String name) throws Exception {
        return gql("mutation($input: CreateProjectInput!) { createProject(input: $input) { id } }", "input", new JSONObject().put("name", name))
                .getJSONObject("createProject").getString("id");
    }

    private JSONArray chats() throws Exception {
        return gql("query { chatThreads { id title chatModel pinned pinnedRank projectId } }").getJSONArray("chatThreads");
    }

    /**
     * Returns null when no chat has this id, so a caller chaining getString on the result fails
     * with a NullPointerException.
     */
    private JSONObject chat(String id) throws Exception {
        JSONArray all = chats();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray memories(String projectId) throws Exception {
        return gql("query($projectId: String!) { projectMemories(projectId: $projectId) }", "projectId", projectId).getJSONArray("projectMemories");
    }

    /** Whether the stand-in opens the chat shared with token. */
    private boolean shareOpens(String id, String token) {
        // A null result and any thrown error, whether a refusal or a transport failure, both count
        // as the link not opening.
        try {
            return !gql("query($threadId: String!, $token: String!) { sharedChatThread(threadId: $threadId, token: $token) }", "threadId", id, "token", token)
                    .isNull("sharedChatThread");
        } catch (Exception refused) {
            return false;
        }
    }

    private JSONArray projects() throws Exception {
        return gql("query { projects { id name } }").getJSONArray("projects");
    }

    /** Waits until the stand-in holds count chats. */
    private void awaitChats(int count) {
        await(() -> {
            try {
                // A failed query is rethrown as an AssertionError instead of being read as "not
                // yet".
                return chats().length() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static JSONObject listed(MainActivity activity, String title) {
        for (Object chat : activity.chats) {
            if (((JSONObject) chat).optString("title").equals(title)) {
                return (JSONObject) chat;
            }
        }
        // An empty object instead of null lets optString and optBoolean give "" and false. A
        // waiting condition then just stays false until the chat appears.
        return new JSONObject();
    }

    /** Opens the chat's menu and taps item; a live update that rebuilds the list closes an open menu, which is then opened again. */
    private static void menu(String chat, String item) {
        await(() -> {
            // The menu button is pressed only while the item is absent, so a menu that is already
            // open is not pressed again.
            if (anywhere(item) == null) {
                press("Действия с чатом " + chat);
            }
            return anywhere(item) != null;
        });
        press(item);
    }

    // ---- one test a job ----

    @Test
    public void theListGroupsChatsByProjectNewestFirstAndOpensATappedChat() throws Exception {
        String work = makeProject("Работа");
        makeChat("Отчёт за квартал", work);
        makeChat("Рецепты", null);
        // The pause gives "Отпуск" a later creation time than "Рецепты", so the newest-first order
        // checked below does not depend on timing.
        Thread.sleep(5);
        String newest = makeChat("Отпуск", null);
        MainActivity activity = app.start(auth);
        await(() -> sidebar(activity).size() == 3);
        // The Работа group's chat comes first. The default group follows, newest first: "Отпуск",
        // then "Рецепты".
        assertEquals(Arrays.asList("Отчёт за квартал", "Отпуск", "Рецепты"), sidebar(activity));
        assertNotNull(anywhere("ПО УМОЛЧАНИЮ"));
        // Tapping the project header collapses its group and hides its one chat. The second tap
        // brings it back.
        press("Работа");
        assertEquals(Arrays.asList("Отпуск", "Рецепты"), sidebar(activity));
        press("Работа");
        assertEquals(3, sidebar(activity).size());
        press("Отпуск");
        await(() -> "chat".equals(activity.page) && activity.currentThread != null);
        assertEquals(newest, activity.currentThread.getString("id"));
    }

    @Test
    public void createsRenamesAndDeletesAProjectAndMovesAChatIntoIt() throws Exception {
        String id = makeChat("Рецепты", null);
        MainActivity activity = app.start(auth);
        await(() -> anywhere("Рецепты") != null);
        press("По умолчанию");
        press("+ Создать проект");
        enter("Название", "Работа");
        press("Сохранить");
        await(() -> anywhere("Работа") != null);
        // It is the only project, so it sits at index 0.
        String work = projects().getJSONObject(0).getString("id");

        menu("Рецепты", "Переместить в проект");
        press("Работа");
        await(() -> work.equals(listed(activity, "Рецепты").optString("projectId")));
        assertEquals(work, chat(id).getString("projectId"));

        press("Настройки проекта Работа");
        press("Переименовать");
        enter("Название", "Дом");
        press("Сохранить");
        await(() -> anywhere("Дом") != null);
        assertEquals("Дом", projects().getJSONObject(0).getString("name"));

        press("Настройки проекта Дом");
        press("Удалить проект, сохранить чаты");
        press("Подтвердить");
        await(() -> activity.projects.isEmpty() && anywhere("Дом") == null);
        assertEquals(0, projects().length());
        // Deleting the project while keeping its chats leaves the chat with a null projectId, and
        // the chat returns to the default group.
        assertTrue(chat(id).isNull("projectId"));
        assertEquals(Arrays.asList("Рецепты"), sidebar(activity));
    }

    @Test
    public void projectMemoriesAreAddedEditedAndRemoved() throws Exception {
        String work = makeProject("Работа");
        app.start(auth);
        press("Настройки проекта Работа");
        press("Память проекта");
        press("Добавить");
        enter("Текст", "Отвечай кратко");
        press("Сохранить");
        await(() -> anywhere("Новая запись") == null && anywhere("Отвечай кратко") != null);
        press("Изменить");
        enter("Текст", "Отвечай подробно");
        press("Сохранить");
        await(() -> anywhere("Изменить запись") == null && anywhere("Отвечай подробно") != null);
        // Exactly one entry after the edit shows that editing replaced the text instead of adding
        // a second entry.
        assertEquals("[\"Отвечай подробно\"]", memories(work).toString());
        press("Удалить");
        press("Подтвердить");
        await(() -> anywhere("Нет записей") != null);
        assertEquals(0, memories(work).length());
    }

    @Test
    public void aRevokedShareLinkNoLongerOpens() throws Exception {
        String id = makeChat("Рецепты", null);
        MainActivity activity = app.start(auth);
        menu("Рецепты", "Поделиться");
        // After "Поделиться" the shared token shows up in activity.recordingName, and the test
        // reads it from there.
        await(() -> activity.recordingName != null);
        String token = activity.recordingName;
        assertTrue(shareOpens(id, token));
        // the form comes filled with the token just shared
        menu("Рецепты", "Отозвать ссылку");
        press("Сохранить");
        // The toast is the only sign on screen that the revoke went through.
        await(() -> "Ссылка отозвана".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shareOpens(id, token));
    }

    @Test
    public void compactingAChatIsDoneByTheServer() throws Exception {
        String id = makeChat("Длинный разговор", null);
        app.start(auth);
        menu("Длинный разговор", "Сжать контекст");
        press("Подтвердить");
        await(() -> {
            try {
                // Only the first history entry is checked, and it must be a compaction of this
                // very chat.
                JSONObject item = gql("query { myUsageHistory(limit: 30) { items { kind threadId } } }")
                        .getJSONObject("myUsageHistory").getJSONArray("items").optJSONObject(0);
                return item != null && "compaction".equals(item.getString("kind")) && id.equals(item.getString("threadId"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pinsAChatAndMovesItUpAmongThePinned() throws Exception {
        String first = makeChat("Первый", null);
        String second = makeChat("Второй", null);
        String third = makeChat("Третий", null);
        // Pinned through the server before the app starts, so the list opens with one chat already
        // pinned.
        gql("mutation($id: String!) { pinChatThread(id: $id) { id } }", "id", first);
        MainActivity activity = app.start(auth);
        await(() -> sidebar(activity).size() == 3);
        assertEquals("Первый", sidebar(activity).get(0));

        menu("Второй", "Закрепить");
        await(() -> listed(activity, "Второй").optBoolean("pinned"));
        menu("Третий", "Закрепить");
        await(() -> listed(activity, "Третий").optBoolean("pinned"));
        assertTrue(chat(second).getBoolean("pinned"));
        // Pinned chats are listed in the order they were pinned.
        assertEquals(Arrays.asList("Первый", "Второй", "Третий"), sidebar(activity));

        // The moved chat goes first; the others keep their pinned order, on screen and on the server.
        menu("Третий", "Выше в закреплённых");
        await(() -> sidebar(activity).get(0).equals("Третий"));
        assertEquals(Arrays.asList("Третий", "Первый", "Второй"), sidebar(activity));
        menu("Второй", "Выше в закреплённых");
        await(() -> sidebar(activity).get(0).equals("Второй"));
        assertEquals(Arrays.asList("Второй", "Третий", "Первый"), sidebar(activity));
        // The server returns the chats in the same order the screen shows.
        JSONArray order = chats();
        assertEquals(Arrays.asList(second, third, first), Arrays.asList(order.getJSONObject(0).getString("id"),
                order.getJSONObject(1).getString("id"), order.getJSONObject(2).getString("id")));
    }

    @Test
    public void renamesAndDeletesAChatFromItsMenu() throws Exception {
        String id = makeChat("Черновик", null);
        MainActivity activity = app.start(auth);
        menu("Черновик", "Переименовать");
        // Leading and trailing spaces are trimmed: "  План поездки " is saved and shown as "План
        // поездки".
        enter("Название", "  План поездки ");
        press("Сохранить");
        await(() -> anywhere("План поездки") != null);
        assertEquals("План поездки", chat(id).getString("title"));

        menu("План поездки", "Удалить");
        press("Подтвердить");
        // Once the last chat is deleted the list is replaced by the empty-history text.
        await(() -> anywhere("История пуста. Начните новый разговор.") != null);
        assertEquals(0, chats().length());
        assertTrue(activity.chats.isEmpty());
    }

    @Test
    public void searchFindsAChatOpensItAndKeepsTheQueryForNextTime() throws Exception {
        String id = makeChat("Отпуск в горах", null);
        makeChat("Рецепты", null);
        MainActivity activity = app.start(auth);
        await(() -> anywhere("Рецепты") != null);
        press("Поиск по чатам");
        enter("Поиск по чатам", "горах");
        press("Открыть результат: Отпуск в горах");
        await(() -> "chat".equals(activity.page) && activity.currentThread != null);
        assertEquals(id, activity.currentThread.getString("id"));

        activity.onBackPressed();
        assertEquals("home", activity.page);
        press("Поиск по чатам");
        await(() -> anywhere("Открыть результат: Отпуск в горах") != null);
        // The query typed before the chat was opened is still in the field after coming back.
        assertEquals("горах", field("Поиск по чатам").getText().toString());
    }

    @Test
    public void thePickedModelIsUsedForTheNextChat() throws Exception {
        MainActivity activity = app.start(auth);
        await(() -> !activity.messages.isEmpty());
        press("Новый чат");
        assertEquals("chat", activity.page);
        press("Авто");
        press("Stub Reasoner");
        // Picking the display name "Stub Reasoner" stores its model id, "m-think".
        assertEquals("m-think", activity.model);
        assertNotNull(anywhere("Stub Reasoner"));
        enter("Сообщение…", "Привет");
        press("Отправить сообщение");
        // The chat exists on the server only after the first message is sent, not when "Новый чат"
        // is pressed.
        awaitChats(1);
        assertEquals("m-think", chats().getJSONObject(0).getString("chatModel"));
    }

    @Test
    public void startsANewChatInAProject() throws Exception {
        String work = makeProject("Работа");
        MainActivity activity = app.start(auth);
        press("Новый чат в проекте Работа");
        assertEquals("chat", activity.page);
        enter("Сообщение…", "Привет");
        press("Отправить сообщение");
        awaitChats(1);
        assertEquals(work, chats().getJSONObject(0).getString("projectId"));
    }

    @Test
    public void aSharedChatLinkOpensTheSharedChat() throws Exception {
        String id = makeChat("Поход", null);
        app.server.setStreamDelay(0);
        // This sends the user message that the shared page is expected to show below.
        gql("mutation($input: ChatCompletionInput!) { chatCompletion(input: $input) { threadId } }", "input",
                new JSONObject().put("threadId", id).put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", "Что взять в поход?"))));
        String token = gql("mutation($threadId: String!) { createChatShareLink(threadId: $threadId) }", "threadId", id).getString("createChatShareLink");
        // The manifest hands a share link in either form to MainActivity, as a browser's tap would.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent custom = new Intent(Intent.ACTION_VIEW, Uri.parse("fennovio://share/" + id + "?token=" + token)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The custom-scheme form must resolve to MainActivity through the manifest alone.
        assertEquals(MainActivity.class.getName(), packages.resolveActivity(custom, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/share/" + id + "?token=" + token)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo resolved = packages.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        // The https link is started with the component the manifest resolved it to, so that intent
        // filter is exercised too.
        MainActivity activity = app.start(auth, link.setClassName(resolved.packageName, resolved.name));
        await(() -> "shared".equals(activity.page));
        assertNotNull(anywhere("Поход"));
        assertNotNull(anywhere("Что взять в поход?"));
    }

    // ---- rules and error paths ----

    @Test
    public void droppingAChatOnAProjectMovesItAndItsOwnGroupRefusesTheDrop() throws Exception {
        String work = makeProject("Работа");
        String id = makeChat("Рецепты", null);
        MainActivity activity = app.start(auth);
        await(() -> anywhere("Рецепты") != null && anywhere("Работа") != null);
        JSONObject dragged = listed(activity, "Рецепты");
        // Three getParent() steps climb from the header text to the group container. A change in
        // the row layout's nesting breaks this lookup.
        View own = (View) anywhere("ПО УМОЛЧАНИЮ").getParent().getParent().getParent();
        // The dragged chat's JSON goes in as the event's local state. Its own group refuses the
        // drag at the start by returning false.
        assertFalse(own.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, dragged, null, null, null, null, false)));
        View group = (View) anywhere("Работа").getParent().getParent().getParent();
        assertTrue(group.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, dragged, null, null, null, null, false)));
        // The drop, at (1, 1) inside the group, is accepted and moves the chat. The toast names
        // both the chat and the project.
        assertTrue(group.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 1, 1, 0, 0, 0, dragged, null, null, null, null, false)));
        await(() -> work.equals(listed(activity, "Рецепты").optString("projectId")));
        assertEquals(work, chat(id).getString("projectId"));
        assertEquals("Чат «Рецепты» перемещён в «Работа»", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupShowsSevenChatsUntilShowAllAndCollapseAllHidesEveryGroup() throws Exception {
        for (int i = 1; i <= 9; i++) {
            makeChat("Чат " + i, null);
        }
        MainActivity activity = app.start(auth);
        // With 9 chats a group shows only 7, and the show-all button carries the total: "Показать
        // все (9)".
        await(() -> sidebar(activity).size() == 7);
        press("Показать все (9)");
        assertEquals(9, sidebar(activity).size());
        press("Свернуть все проекты");
        assertEquals(0, sidebar(activity).size());
        press("Развернуть все проекты");
        // Expanding again goes back to the 7-row limit, so show-all does not outlast a collapse.
        assertEquals(7, sidebar(activity).size());
    }

    @Test
    public void deletingAProjectWithItsChatsDeletesTheChats() throws Exception {
        String work = makeProject("Работа");
        makeChat("Отчёт", work);
        String kept = makeChat("Рецепты", null);
        MainActivity activity = app.start(auth);
        press("Настройки проекта Работа");
        press("Удалить проект с чатами");
        press("Подтвердить");
        // Only the project's own chats go. The chat outside any project stays, both on screen and
        // on the server.
        await(() -> activity.projects.isEmpty() && activity.chats.size() == 1);
        assertEquals(1, chats().length());
        assertEquals(kept, chats().getJSONObject(0).getString("id"));
        assertEquals(Arrays.asList("Рецепты"), sidebar(activity));
    }

    @Test
    public void searchNarrowsToAProjectAndSaysWhenNothingMatches() throws Exception {
        String work = makeProject("Работа");
        makeChat("План работы", work);
        makeChat("План отпуска", null);
        MainActivity activity = app.start(auth);
        await(() -> activity.projects.size() == 1);
        press("Поиск по чатам");
        enter("Поиск по чатам", "план");
        await(() -> anywhere("Открыть результат: План работы") != null && anywhere("Открыть результат: План отпуска") != null);
        press("Все чаты");
        // This narrows the search from all chats to the Работа project, which drops "План
        // отпуска".
        press("Поиск: Работа");
        await(() -> anywhere("Открыть результат: План отпуска") == null && anywhere("Открыть результат: План работы") != null);
        enter("Поиск по чатам", "пицца");
        await(() -> anywhere("Ничего не найдено. Измените запрос или проект.") != null);
    }

    @Test
    public void aFailedSearchSaysSoAndOffersARetry() throws Exception {
        makeChat("Отпуск", null);
        MainActivity activity = app.start(auth);
        await(() -> anywhere("Отпуск") != null);
        // The server stops only after the list has loaded, so only the search request fails.
        app.server.stop();
        press("Поиск по чатам");
        enter("Поиск по чатам", "отпуск");
        await(() -> anywhere("Поиск временно недоступен. Вы можете открыть чат из истории.") != null);
        assertNotNull(anywhere("Повторить поиск"));
    }

    @Test
    public void renamingAProjectDeletedElsewhereShowsTheServerError() throws Exception {
        String work = makeProject("Работа");
        MainActivity activity = app.start(auth);
        await(() -> anywhere("Работа") != null);
        // The project is deleted through another client while the app still shows it. The rename
        // then gets the server's error as a toast.
        gql("mutation($id: String!) { deleteProject(id: $id, deleteThreads: false) }", "id", work);
        press("Настройки проекта Работа");
        press("Переименовать");
        enter("Название", "Дом");
        press("Сохранить");
        await(() -> "Проект не найден".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theModelPickerListsAndSearchesTheServersModels() throws Exception {
        MainActivity activity = app.start(auth);
        await(() -> !activity.messages.isEmpty());
        press("Новый чат");
        press("Авто");
        // The picker lists the automatic choice plus the four models the server offers.
        for (String name : new String[]{"Модель подбирается под запрос", "Stub Fast", "Stub Reasoner", "Stub Image", "Stub Voice"}) {
            assertNotNull(name, anywhere(name));
        }
        enter("Поиск модели", "reason");
        // "reason" matches "Stub Reasoner", so the model search ignores case.
        assertNull(anywhere("Stub Fast"));
        assertNotNull(anywhere("Stub Reasoner"));
        enter("Поиск модели", "нет такой");
        assertNotNull(anywhere("Ничего не найдено"));
    }

    @Test
    public void aSuggestLinkStartsANewChatWithItsPrompt() throws Exception {
        // The prompt is sent with spaces around it and is expected to arrive trimmed: "Сколько
        // будет 2+2".
        MainActivity activity = app.start(auth, new Intent(Intent.ACTION_VIEW, Uri.parse("fennovio://suggest?q=" + Uri.encode(" Сколько будет 2+2 "))));
        await(() -> {
            try {
                // The thread can exist before its messages, so the wait also needs at least one
                // message.
                return chats().length() == 1 && gql("query($id: String!) { chatThread(id: $id) { messages { role } } }", "id",
                        chats().getJSONObject(0).getString("id")).getJSONObject("chatThread").getJSONArray("messages").length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("chat", activity.page);
        JSONArray messages = gql("query($id: String!) { chatThread(id: $id) { messages { role content } } }", "id", chats().getJSONObject(0).getString("id"))
                .getJSONObject("chatThread").getJSONArray("messages");
        assertEquals("Сколько будет 2+2", messages.getJSONObject(0).getString("content"));
    }

    @Test
    public void aShareLinkWithAWrongTokenShowsTheErrorAndStaysHome() throws Exception {
        String id = makeChat("Общий чат", null);
        MainActivity activity = app.start(auth, new Intent(Intent.ACTION_VIEW, Uri.parse("fennovio://share/" + id + "?token=wrong")));
        // A refused token gives an error toast and the page stays "home".
        await(() -> "Ссылка недействительна".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("home", activity.page);
    }

    @Test
    public void theSelectedProjectCollapsedGroupsAndSearchSurviveARecreate() throws Exception {
        String work = makeProject("Работа");
        makeChat("Отчёт", work);
        makeChat("Рецепты", null);
        MainActivity first = app.start(auth);
        await(() -> sidebar(first).size() == 2);
        // Collapsing the default group is why only "Отчёт" is listed after the recreate.
        press("ПО УМОЛЧАНИЮ");
        press("По умолчанию");
        press("Работа");
        assertEquals(work, first.projectId);
        press("Поиск по чатам");
        enter("Поиск по чатам", "отч");
        press("Все чаты");
        press("Поиск: Работа");
        // Closing the search keeps the query and the search's project, which are checked after the
        // recreate.
        press("Закрыть поиск");

        MainActivity activity = app.recreate();
        await(() -> activity.isRefreshing && anywhere("Отчёт") != null);
        assertEquals(work, activity.projectId);
        assertNotNull(anywhere("Выбрать проект: Работа"));
        assertEquals(Arrays.asList("Отчёт"), sidebar(activity));
        assertEquals("отч", activity.searchPanel.searchInput.getText().toString());
        assertEquals(work, activity.searchPanel.selectedProjectId);
    }
}
