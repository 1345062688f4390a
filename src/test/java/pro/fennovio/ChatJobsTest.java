package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.enter;
import static pro.fennovio.AppHarness.press;
import static pro.fennovio.AppHarness.shown;
import static pro.fennovio.AppHarness.shownStartingWith;
import static pro.fennovio.AppHarness.tap;
import static pro.fennovio.AppHarness.tapDescribed;
import static pro.fennovio.AppHarness.type;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The chat page against the stand-in: the composer, the streamed answer, message actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private AppHarness app;
    private JSONObject auth;

    @Before
    public void startServer() throws Exception {
        app = new AppHarness();
        auth = app.server.createUser("chat@example.org", "password1", true);
    }

    @After
    public void stopServer() {
        app.stop();
    }

    private JSONArray serverMessages(String threadId) throws Exception {
        return app.graphql(auth.getString("accessToken"), "query($id: String!) { chatThread(id: $id) { messages { role content parts { type url } } } }",
                new JSONObject().put("id", threadId)).getJSONObject("chatThread").getJSONArray("messages");
    }

    /** A chat made on the server by another client: one question and an answer whose text is then set to markdown. */
    private String chatWithAnswer(String title, String prompt, String answer) throws Exception {
        String token = auth.getString("accessToken");
        String id = app.graphql(token, "mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("title", title))).getJSONObject("createChatThread").getString("id");
        app.graphql(token, "mutation($input: ChatCompletionGqlInput!) { chatCompletion(input: $input) { threadId } }", new JSONObject().put("input",
                new JSONObject().put("threadId", id).put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", prompt)))));
        // With a null answer the server's own generated reply stays as it is.
        if (answer != null) {
            app.graphql(token, "mutation($t: String!, $i: Int!, $c: String!) { editChatMessage(threadId: $t, index: $i, content: $c) }",
                    new JSONObject().put("t", id).put("i", serverMessages(id).length() - 1).put("c", answer));
        }
        return id;
    }

    @Test
    public void opensAChatAndRendersItsMarkdown() throws Exception {
        chatWithAnswer("Заметки по Java", "Покажи пример", "Пример:\n\n```java\nint x = 1;\n```\n\n| Имя | Тип |\n| --- | --- |\n| x | int |\n\n"
                + "Подробнее: [документация](https://docs.example.org/java)");
        MainActivity activity = app.start(auth);
        tap(activity, "Заметки по Java");
        await(() -> shown(activity, "Покажи пример") != null);
        // The code block with its language, the table's cells, and the link as a tappable span.
        assertNotNull(shown(activity, "int x = 1;"));
        assertNotNull(shown(activity, "java"));
        assertNotNull(shown(activity, "Тип"));
        assertNotNull(shown(activity, "int"));
        TextView link = shown(activity, "Подробнее: документация");
        // The link must be the only clickable span in the text.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        // Taking the started intent also removes it from the activity's queue.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://docs.example.org/java"), opened.getData());
    }

    @Test
    public void copiesAMessageThenEditsAndResendsIt() throws Exception {
        String id = chatWithAnswer("Вопросы", "Сколько слов здесь", null);
        MainActivity activity = app.start(auth);
        tap(activity, "Вопросы");
        await(() -> shown(activity, "Сколько слов здесь") != null);
        // The first message's actions are the question's.
        tapDescribed(activity, "Скопировать всё сообщение");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Сколько слов здесь", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapDescribed(activity, "Редактировать сообщение");
        enter("Сообщение", "Сколько букв здесь");
        press("Сохранить");
        // The question is replaced in place and answered again.
        await(() -> shown(activity, "Вы написали: «Сколько букв здесь»") != null && activity.activeGenerations.isEmpty());
        JSONArray messages = serverMessages(id);
        assertEquals("Сколько букв здесь", messages.getJSONObject(0).getString("content"));
        // Two messages, the edited question and one new answer, so the old answer was replaced
        // rather than added to.
        assertEquals(2, messages.length());
        assertNull(shown(activity, "Сколько слов здесь"));
    }

    /** The picker's side: the picked file's type, name and size, as a content provider tells them. */
    public static final class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            // a file named big-* is one byte over the 25 MB limit
            cursor.addRow(new Object[]{uri.getLastPathSegment(), uri.getLastPathSegment().startsWith("big-") ? 26214401L : 68L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void attachesAPickedImageSendsItAndOpensIt() throws Exception {
        // The authority matches the picked URIs, so their name, size and type come from
        // PickedFiles.
        Robolectric.setupContentProvider(PickedFiles.class, "pro.fennovio.test.files");
        Uri picked = Uri.parse("content://pro.fennovio.test.files/cat.png");
        // These bytes are served as the picked file's content.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        MainActivity activity = app.start(auth);
        tap(activity, "Новый чат");
        tapDescribed(activity, "Прикрепить файл");
        press("Изображение");
        // The chat is made first, then the system picker opens for request 101.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        // The stream has to be registered before the result arrives, because the app reads the
        // file when it handles the result.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> shown(activity, "cat.png") != null);
        type(activity, "Сообщение…", "Что на картинке?");
        tapDescribed(activity, "Отправить сообщение");
        await(() -> activity.activeGenerations.isEmpty() && shown(activity, "Вложения: cat.png.") != null);
        // Message 0 is the question that carried the attachment.
        JSONObject question = serverMessages(activity.currentThread.getString("id")).getJSONObject(0);
        assertEquals("image", question.getJSONArray("parts").getJSONObject(0).getString("type"));
        // Tapping the picture in the message opens the media viewer on its address.
        tapDescribed(activity, "Открыть изображение");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(question.getJSONArray("parts").getJSONObject(0).getString("url"), viewer.getStringExtra("url"));
        // Its share action hands the full address to the share sheet.
        tapDescribed(activity, "Поделиться");
        // The share sheet is a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent sheet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer gets a server-relative address; the shared text has the server's base
        // prepended.
        assertEquals(app.server.url() + viewer.getStringExtra("url"), sheet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFileOverTwentyFiveMegabytesIsRefusedBeforeUpload() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "pro.fennovio.test.files");
        MainActivity activity = app.start(auth);
        tap(activity, "Новый чат");
        tapDescribed(activity, "Прикрепить файл");
        press("Видео");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pro.fennovio.test.files/big-film.mp4")));
        // String.valueOf keeps the check null-free while no toast has been shown yet.
        await(() -> "Максимум 25 МБ".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Nothing is attached, and the composer takes files again.
        await(() -> activity.uploadingThreads.isEmpty() && AppHarness.described(activity.getWindow().getDecorView(), "Прикрепить файл").isEnabled());
        // No message was sent, so the history stays empty.
        assertTrue(activity.history.isEmpty());
        assertNull(shown(activity, "big-film.mp4"));
    }

    @Test
    public void recordsAVoiceNoteAndPutsItsTranscriptInTheComposer() throws Exception {
        MainActivity activity = app.start(auth);
        // Permission is granted before the microphone is tapped, so recording starts without a
        // permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(activity, "Новый чат");
        tapDescribed(activity, "Микрофон");
        assertNotNull(activity.recorder);
        tapDescribed(activity, "Завершить запись");
        // The recording goes to the server's speech service; what it heard lands in the composer.
        await(() -> shown(activity, "Голосовое сообщение, 0 КБ") != null);
        assertNull(activity.recorder);
        assertNotNull(AppHarness.described(activity.getWindow().getDecorView(), "Микрофон"));
    }

    @Test
    public void textTypedJustBeforeTheMicrophoneStaysInTheComposer() throws Exception {
        MainActivity activity = app.start(auth);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(activity, "Новый чат");
        type(activity, "Сообщение…", "Быстрый вопрос");
        // The composer is rebuilt at once for the recording and again when it ends.
        tapDescribed(activity, "Микрофон");
        tapDescribed(activity, "Завершить запись");
        // The typed text and the transcript are joined by one space. The EditText check makes sure
        // they sit in the composer and not in a sent message.
        await(() -> shown(activity, "Быстрый вопрос Голосовое сообщение, 0 КБ") instanceof EditText);
    }

    @Test
    public void answersTheModelsQuestion() throws Exception {
        MainActivity activity = app.start(auth);
        tap(activity, "Новый чат");
        type(activity, "Сообщение…", "Спроси меня");
        tapDescribed(activity, "Отправить сообщение");
        // The model asks through ask_question; the card offers its options, the answer goes back to it.
        await(() -> shown(activity, "Какой вариант выбрать?") != null);
        // The option's text may carry more than its label, so it is matched by prefix.
        shownStartingWith(activity.getWindow().getDecorView(), "Второй").performClick();
        tap(activity, "Подтвердить");
        await(() -> activity.activeGenerations.isEmpty() && shownStartingWith(activity.getWindow().getDecorView(), "Ваш ответ:") != null);
        // The tool got one list of chosen labels per question, and the card shows the answer in place of its options.
        JSONArray messages = serverMessages(activity.currentThread.getString("id"));
        // The tool result is a JSON array holding one list of chosen labels per question. Here
        // there is one question with one choice.
        assertEquals("[[\"Второй\"]]", messages.getJSONObject(2).getString("content"));
        assertNotNull(shown(activity, "Второй"));
        assertNull(shown(activity, "Подтвердить"));
    }

    @Test
    public void sharesAChatLinkThatAnotherUserOpens() throws Exception {
        String id = chatWithAnswer("Рецепт супа", "Как сварить суп", null);
        MainActivity activity = app.start(auth);
        tap(activity, "Рецепт супа");
        tapDescribed(activity, "Поделиться чатом");
        // The server makes a link token; the link goes to the system share sheet.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sheet.getStringExtra(Intent.EXTRA_TEXT);
        // The link must name this thread and carry a token query parameter. It is printed on
        // failure.
        assertTrue(link, link.startsWith("https://app.example/share/" + id + "?token="));
        // Someone else opens the link in the app and reads the chat.
        MainActivity other = app.start(app.server.createUser("friend@example.org", "password1", true));
        // The link is delivered the way the system hands a VIEW intent to a running activity.
        other.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        await(() -> "shared".equals(other.page) && shown(other, "Как сварить суп") != null);
        assertNotNull(shown(other, "Рецепт супа"));
    }

    @Test
    public void anAnswerStartedOnAnotherDeviceStreamsHereAndASecondSendIsRefused() throws Exception {
        String id = chatWithAnswer("Общий чат", "Первый вопрос", null);
        MainActivity activity = app.start(auth);
        tap(activity, "Общий чат");
        await(() -> shown(activity, "Первый вопрос") != null);
        // Slowed streaming keeps the other device's answer running while the second send is tried.
        app.server.setStreamDelay(300);
        Thread elsewhere = new Thread(() -> {
            try {
                app.graphql(auth.getString("accessToken"), "mutation($input: ChatCompletionGqlInput!) { chatCompletion(input: $input) { threadId } }",
                        new JSONObject().put("input", new JSONObject().put("threadId", id).put("messages",
                                new JSONArray().put(new JSONObject().put("role", "user").put("content", "Теперь найди котиков")))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        elsewhere.start();
        // The other device's answer streams into the open chat over the live session.
        await(() -> String.valueOf(activity.pendingRequests.get(id)).startsWith("Вы написали"));
        // Meanwhile the server refuses a second answer in the same chat: the user is told, and the text stays in the composer.
        type(activity, "Сообщение…", "Ещё вопрос");
        tapDescribed(activity, "Отправить сообщение");
        await(() -> "Ответ в этом чате ещё генерируется".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        await(() -> shown(activity, "Ещё вопрос") instanceof EditText);
        // The other request must have returned before the final state is checked.
        elsewhere.join();
        // The finished answer from the other device settles the chat here.
        await(() -> shown(activity, "Нашёл 2 источника по запросу [1][2].") != null && activity.pendingRequests.isEmpty());
        // The refused message is never stored on the server.
        assertFalse(serverMessages(id).toString().contains("Ещё вопрос"));
        assertTrue(shown(activity, "Ещё вопрос") instanceof EditText);
    }

    @Test
    public void stoppingAnAnswerKeepsWhatWasWritten() throws Exception {
        // The delay is set before sending so the answer is still streaming when stop is tapped.
        app.server.setStreamDelay(300);
        MainActivity activity = app.start(auth);
        tap(activity, "Новый чат");
        type(activity, "Сообщение…", "Расскажи длинную историю про море");
        tapDescribed(activity, "Отправить сообщение");
        await(() -> activity.liveAnswer.startsWith("Вы написали"));
        tapDescribed(activity, "Остановить генерацию");
        await(() -> "Остановка запрошена".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        await(() -> activity.activeGenerations.isEmpty() && AppHarness.described(activity.getWindow().getDecorView(), "Отправить сообщение") != null);
        // The server keeps the part already streamed, shorter than the whole answer, and the chat shows it.
        String kept = serverMessages(activity.currentThread.getString("id")).getJSONObject(1).getString("content");
        // The kept text is also the failure message. "наоборот" occurs only later in the full
        // answer, so its absence shows the text was cut off.
        assertTrue(kept, kept.startsWith("Вы написали") && !kept.contains("наоборот"));
        // Only the first line is matched, because the markdown renderer may split the text across
        // several views.
        await(() -> shownStartingWith(activity.getWindow().getDecorView(), kept.split("\n")[0]) != null);
    }

    @Test
    public void sendsAMessageAndShowsTheStreamedAnswer() throws Exception {
        // Slowed streaming lets the reasoning and partial answer be seen before the generation
        // ends.
        app.server.setStreamDelay(250);
        MainActivity activity = app.start(auth);
        tap(activity, "Новый чат");
        type(activity, "Сообщение…", "Привет, найди котиков");
        tapDescribed(activity, "Отправить сообщение");
        // The reasoning, the tool's status and the answer arrive over the live session while it streams.
        await(() -> activity.reasoningText.startsWith("Читаю запрос") && !activity.activeGenerations.isEmpty());
        await(() -> activity.liveAnswer.startsWith("Вы написали") && !activity.activeGenerations.isEmpty());
        assertNotNull(shown(activity, "Поиск завершён"));
        await(() -> activity.activeGenerations.isEmpty() && shown(activity, "Нашёл 2 источника по запросу [1][2].") != null);
        // The finished answer is kept by the server and shown from it.
        JSONArray messages = serverMessages(activity.currentThread.getString("id"));
        assertEquals("Привет, найди котиков", messages.getJSONObject(0).getString("content"));
        // The last message is the assistant's answer, which echoes the question.
        assertTrue(messages.getJSONObject(messages.length() - 1).getString("content").startsWith("Вы написали: «Привет, найди котиков»"));
        assertNotNull(shown(activity, "Вы написали: «Привет, найди котиков»"));
    }

    @Test
    public void aSentMessageScrollsIntoViewInAChatThatFillsTheScreen() throws Exception {
        StringBuilder answer = new StringBuilder();
        // Forty paragraphs separated by blank lines give a chat longer than the screen.
        for (int i = 1; i <= 40; i++) {
            answer.append("Строка ").append(i).append("\n\n");
        }
        chatWithAnswer("Длинный чат", "Дай сорок строк", answer.toString());
        app.server.setStreamDelay(300);
        MainActivity activity = app.start(auth);
        tap(activity, "Длинный чат");
        await(() -> shown(activity, "Дай сорок строк") != null);
        type(activity, "Сообщение…", "Новый вопрос");
        tapDescribed(activity, "Отправить сообщение");
        // The list moves to the question while its answer still streams below it.
        await(() -> {
            TextView sent = shown(activity, "Новый вопрос");
            // Null pendingScrollTarget means the scroll has been carried out. The EditText check
            // skips the composer, which can hold the same text. A true visible rect means the
            // bubble is on screen. A generation still running proves the list moved while the
            // answer streamed, not after it.
            return activity.pendingScrollTarget == null && sent != null && !(sent instanceof EditText)
                    && sent.getGlobalVisibleRect(new Rect()) && !activity.activeGenerations.isEmpty();
        });
    }
}
