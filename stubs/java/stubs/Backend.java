// Stand-in server (stubs/, tests only): its in-memory state and the GraphQL operations it serves.
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (stubs/): its state, in memory, and the GraphQL operations the app sends,
 * matched by root field. Accounts with PBKDF2-hashed passwords, access tokens that expire and
 * refresh tokens that rotate, sessions, threads and messages, projects, memories, API keys,
 * promo codes and usage records from completions. The mail service prints its codes to the
 * console, billing never grants a paid tariff, and completions come from StubModel, streamed
 * to the user's live sockets as chatThreadUserEvents.
 */
final class Backend {
    static final long MINUTE = 60_000L;
    static final long COOLDOWN_SECONDS = 60;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final String[] SOCIAL = {"yandex", "vk", "telegram"};

    /** Who a request comes from: its bearer token and device label. */
    static final class Ctx {
        final String token;
        final String device;

        Ctx(String token, String device) {
            this.token = token == null ? "" : token;
            this.device = device == null || device.isEmpty() ? "Android" : device;
        }
    }

    /** A socket subscribed to a user's events. */
    interface Live {
        String userId();

        void send(JSONObject event);
    }

    static final class Token {
        final String userId;
        final String sessionId;
        final boolean refresh;
        final long expires;

        Token(String userId, String sessionId, boolean refresh, long expires) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.refresh = refresh;
            this.expires = expires;
        }
    }

    static final class Media {
        final String id;
        final String name;
        final String mimeType;
        final String userId;
        final byte[] bytes;

        Media(String id, String name, String mimeType, String userId, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.userId = userId;
            this.bytes = bytes;
        }
    }

    final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    String baseUrl = "";
    long accessTtl = 15 * MINUTE;
    long refreshTtl = 30L * 24 * 60 * MINUTE;
    long streamDelay = 20;
    long toolWaitMillis = 10 * MINUTE;
    int updateVersion = 2;
    String updateMessage = "";
    private long lastStamp;
    private int serial;

    final List<Live> sockets = new CopyOnWriteArrayList<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    final Map<String, JSONObject> threads = new LinkedHashMap<>();
    final Map<String, JSONObject> projects = new LinkedHashMap<>();
    final Map<String, JSONObject> apiKeys = new LinkedHashMap<>();
    final Map<String, JSONObject> promos = new LinkedHashMap<>();
    final Map<String, JSONObject> social = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final List<JSONObject> usage = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, List<String>> mail = new LinkedHashMap<>();
    final Map<String, List<String>> mailLinks = new LinkedHashMap<>();
    final Map<String, CompletableFuture<String>> executions = new HashMap<>();
    final Map<String, String> executionOwners = new HashMap<>();
    final Map<String, Long> resetSent = new HashMap<>();
    final java.util.Set<String> stopped = java.util.concurrent.ConcurrentHashMap.newKeySet();
    final JSONArray models;
    final JSONArray tariffs;

    Backend() {
        random.nextBytes(secret);
        try {
            JSONObject imageGen = o("type", "image", "fields", new JSONArray()
                    .put(o("key", "size", "label", "Размер", "values", new JSONArray().put("256x256").put("512x512")))
                    .put(o("key", "style", "label", "Стиль", "values", new JSONArray().put("фото").put("рисунок"))));
            models = new JSONArray()
                    .put(model("m-fast", "stub-fast", "Stub Fast", "Быстрая модель-заглушка", 1.0, "text", 1, false, "text", null))
                    .put(model("m-think", "stub-reasoner", "Stub Reasoner", "Рассуждающая модель-заглушка", 2.5, "reasoning", 2, false, "text", null))
                    .put(model("m-image", "stub-image", "Stub Image", "Генерация изображений", 1.0, "image", 3, false, "image", imageGen))
                    .put(model("m-voice", "stub-voice", "Stub Voice", "Расшифровка голоса", 1.0, "audio", 4, true, "text", null));
            tariffs = new JSONArray()
                    .put(o("id", "free", "displayName", "Бесплатный", "pointsAllowance", 100, "persistent", true, "default", true,
                            "disabled", false, "hidden", false, "order", 0, "duration", null, "type", "free"))
                    .put(o("id", "plus", "displayName", "Плюс", "pointsAllowance", 2000, "persistent", false, "default", false,
                            "disabled", false, "hidden", false, "order", 1, "duration", 30, "type", "paid"))
                    .put(o("id", "pro", "displayName", "Про", "pointsAllowance", 10000, "persistent", false, "default", false,
                            "disabled", false, "hidden", false, "order", 2, "duration", 30, "type", "paid"));
            promos.put("WELCOME10", o("id", "promo-welcome", "code", "WELCOME10", "type", "bonus", "points", 10, "uses", 0,
                    "expiresAt", null, "_ownerId", null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject model(String id, String modelId, String name, String description, double multiplier, String category,
            int order, boolean stt, String output, JSONObject mediaGeneration) throws Exception {
        return o("id", id, "modelId", modelId, "displayName", name, "description", description, "providerName", "Stub",
                "supportsTools", mediaGeneration == null, "displayMultiplier", multiplier, "category", category, "order", order,
                "isDefaultSTT", stt, "inputModalities", new JSONArray().put(stt ? "audio" : "text").put("image"),
                "outputModalities", new JSONArray().put(output), "contextWindow", 32000, "mediaGeneration", mediaGeneration);
    }

    // ---- GraphQL over HTTP ----

    /** Runs a {query, variables} request body and returns the reply: data, and errors if any. */
    JSONObject graphql(String body, Ctx ctx) {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (Exception e) {
            return reply(null, error(new GraphQl.Error("BAD_REQUEST", "Тело запроса не JSON"), null));
        }
        return execute(request.optString("query"), request.optJSONObject("variables"), ctx);
    }

    JSONObject execute(String query, JSONObject variables, Ctx ctx) {
        GraphQl.Operation op;
        try {
            op = GraphQl.parse(query);
        } catch (RuntimeException e) {
            return reply(null, error(e instanceof GraphQl.Error ? e : new GraphQl.Error("GRAPHQL_PARSE_FAILED", "Syntax Error"), null));
        }
        JSONObject data = new JSONObject();
        JSONArray errors = new JSONArray();
        for (GraphQl.Field f : op.fields) {
            Object value;
            try {
                JSONObject a = GraphQl.args(f, variables);
                if (op.type.equals("subscription")) {
                    throw new GraphQl.Error("BAD_REQUEST", "Подписки работают через websocket /graphql");
                }
                // a completion streams for a while, so it takes the lock only now and then
                if (f.name.equals("chatCompletion")) {
                    value = GraphQl.select(complete(input(a), ctx), f.selections);
                } else {
                    synchronized (this) {
                        value = GraphQl.select(resolve(f.name, a, ctx), f.selections);
                    }
                }
            } catch (Exception e) {
                value = JSONObject.NULL;
                errors.put(error(e, f.key()));
            }
            put(data, f.key(), value);
        }
        return reply(data, errors.length() == 0 ? null : errors);
    }

    private static JSONObject reply(JSONObject data, Object errors) {
        JSONObject r = new JSONObject();
        put(r, "data", data == null ? JSONObject.NULL : data);
        if (errors != null) {
            put(r, "errors", errors instanceof JSONArray ? errors : new JSONArray().put(errors));
        }
        return r;
    }

    static JSONObject error(Throwable e, String path) {
        GraphQl.Error g = e instanceof GraphQl.Error ? (GraphQl.Error) e : null;
        if (g == null) {
            e.printStackTrace();
        }
        try {
            JSONObject err = o("message", g != null ? g.getMessage() : "Внутренняя ошибка сервера",
                    "extensions", o("code", g != null ? g.code : "INTERNAL_SERVER_ERROR"));
            if (path != null) {
                err.put("path", new JSONArray().put(path));
            }
            return err;
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    /** Every root field the app asks for, by name; arguments come in a, or inside a.input. */
    private Object resolve(String field, JSONObject a, Ctx c) throws Exception {
        JSONObject in = input(a);
        switch (field) {
            // accounts and sessions
            case "register":
            case "signUp":
                return register(in, c);
            case "login":
            case "signIn":
                return login(in, c);
            case "refresh":
                return refresh(s(a, "refreshToken"), c);
            case "logout": {
                Token t = tokens.get(s(a, "refreshToken") == null ? c.token : s(a, "refreshToken"));
                if (t != null) {
                    endSession(t.sessionId);
                }
                return true;
            }
            case "me":
                return me(user(c));
            case "verifyEmail":
                return verifyEmail(in, c);
            case "resendVerificationEmailWithStatus":
                return resendVerification(user(c));
            case "verificationEmailCooldown": {
                long left = left(user(c).optLong("_verifySent"));
                return o("accepted", left == 0, "retryAfterSeconds", left);
            }
            case "requestPasswordResetWithStatus":
                return requestReset(s(in, "email"));
            case "resetPassword":
                return resetPassword(in, c);
            case "changePassword": {
                JSONObject u = user(c);
                if (!checkPassword(u, s(in, "currentPassword"))) {
                    throw new GraphQl.Error("BAD_USER_INPUT", "Текущий пароль неверен");
                }
                setPassword(u, s(in, "newPassword"));
                return true;
            }
            case "myAuthSessions": {
                JSONObject u = user(c);
                JSONArray out = new JSONArray();
                for (JSONObject s : sessions.values()) {
                    if (s.getString("_userId").equals(u.getString("id"))) {
                        out.put(new JSONObject(s.toString()).put("current", s.getString("id").equals(tokens.get(c.token).sessionId)));
                    }
                }
                return out;
            }
            case "revokeAuthSession": {
                JSONObject s = sessions.get(s(a, "sessionId"));
                if (s == null || !s.getString("_userId").equals(user(c).getString("id"))) {
                    throw new GraphQl.Error("NOT_FOUND", "Сессия не найдена");
                }
                endSession(s.getString("id"));
                return true;
            }
            case "notificationHeartbeat":
                user(c);
                return true;
            // social sign-in
            case "socialAuthProviders":
                return new JSONArray(java.util.Arrays.asList(SOCIAL));
            case "mySocialAccounts":
                return user(c).optJSONArray("_social");
            case "startSocialLogin":
            case "startSocialLink":
                return startSocial(s(a, "provider"), s(a, "promoCode"), field.equals("startSocialLink") ? user(c) : null);
            case "finishSocialLogin":
            case "finishSocialLink":
                return finishSocial(s(a, "secret"), field.equals("finishSocialLink") ? user(c) : null, c);
            case "cancelSocialLogin":
                return social.remove(s(a, "secret")) != null;
            case "unlinkSocialAccount": {
                JSONObject u = user(c);
                JSONArray list = u.getJSONArray("_social");
                int i = indexOf(list, "provider", s(a, "provider"));
                if (i < 0) {
                    throw new GraphQl.Error("NOT_FOUND", "Аккаунт не привязан");
                }
                list.remove(i);
                return payload(u, tokens.get(c.token).sessionId);
            }
            // billing, tariffs, promo codes, usage
            case "myTariffOptions":
                user(c);
                return tariffs;
            case "changeMyTariff": {
                JSONObject u = user(c);
                JSONObject t = find(tariffs, "id", s(in, "tariffId"));
                if (t == null) {
                    throw new GraphQl.Error("NOT_FOUND", "Тариф не найден");
                }
                if (t.getString("type").equals("paid")) {
                    // the billing stand-in never sees a payment, so a paid tariff is never granted
                    System.out.println("[billing] " + u.getString("email") + ": тариф " + t.getString("id") + " не оплачен");
                    throw new GraphQl.Error("PAYMENT_REQUIRED", "Оплата не получена");
                }
                u.put("_tariff", t.getString("id")).put("_tariffStarted", now());
                return me(u);
            }
            case "createMyInvitePromoCode": {
                JSONObject u = user(c);
                JSONObject own = invite(u);
                if (own == null) {
                    String code = "INV" + hex(3).toUpperCase(Locale.ROOT);
                    own = o("id", id("promo"), "code", code, "type", "invite", "points", 50, "uses", 0, "expiresAt", null,
                            "_ownerId", u.getString("id"));
                    promos.put(code, own);
                }
                return own;
            }
            case "myInvitePromoCode":
                return invite(user(c));
            case "myPromoRedemptions":
                return user(c).getJSONArray("_redemptions");
            case "applyPromoCode":
                return applyPromo(user(c), s(a, "code"));
            case "myUsageHistory":
                return usageHistory(user(c), s(a, "before"), a.optInt("limit", 30));
            case "submitFeedback": {
                feedback.add(in);
                System.out.println("[feedback] " + in.optString("email") + ": " + in.optString("message"));
                return true;
            }
            case "androidAppUpdate":
                return o("latestVersionCode", updateVersion, "downloadUrl", baseUrl + "/downloads/app.apk",
                        "message", updateMessage.isEmpty() ? null : updateMessage);
            // API keys
            case "myApiKeys": {
                JSONArray out = new JSONArray();
                for (JSONObject k : apiKeys.values()) {
                    if (k.getString("_userId").equals(user(c).getString("id"))) {
                        out.put(k);
                    }
                }
                return out;
            }
            case "createMyApiKey": {
                String key = "sk-stub-" + hex(24);
                JSONObject k = o("id", id("key"), "name", s(in, "name") == null ? "Ключ" : s(in, "name"), "createdAt", now(),
                        "lastUsedAt", null, "_userId", user(c).getString("id"), "_hash", sha256(key));
                apiKeys.put(k.getString("id"), k);
                return new JSONObject(k.toString()).put("key", key);
            }
            case "revokeMyApiKey": {
                JSONObject k = apiKeys.get(s(a, "id"));
                if (k == null || !k.getString("_userId").equals(user(c).getString("id"))) {
                    throw new GraphQl.Error("NOT_FOUND", "Ключ не найден");
                }
                apiKeys.remove(k.getString("id"));
                return true;
            }
            // memories
            case "myMemories":
                return user(c).getJSONArray("_memories");
            case "addMyMemory":
            case "replaceMyMemory":
            case "removeMyMemory": {
                JSONObject u = user(c);
                editList(u.getJSONArray("_memories"), field.substring(0, field.indexOf("My")), a);
                return o("memories", u.getJSONArray("_memories"));
            }
            // projects
            case "projects": {
                JSONArray out = new JSONArray();
                for (JSONObject p : projects.values()) {
                    if (p.getString("_userId").equals(user(c).getString("id"))) {
                        out.put(p);
                    }
                }
                return out;
            }
            case "createProject": {
                String name = s(in, "name");
                if (name == null || name.trim().isEmpty()) {
                    throw new GraphQl.Error("BAD_USER_INPUT", "Введите название проекта");
                }
                JSONObject p = o("id", id("project"), "name", name.trim(), "createdAt", now(), "updatedAt", now(),
                        "memories", new JSONArray(), "_userId", user(c).getString("id"));
                projects.put(p.getString("id"), p);
                return p;
            }
            case "renameProject":
            case "updateProject": {
                JSONObject p = project(s(a, "id"), c);
                p.put("name", s(in, "name") != null ? s(in, "name") : s(a, "name")).put("updatedAt", now());
                return p;
            }
            case "deleteProject": {
                JSONObject p = project(s(a, "id"), c);
                projects.remove(p.getString("id"));
                for (JSONObject t : new ArrayList<>(threads.values())) {
                    if (p.getString("id").equals(t.optString("projectId"))) {
                        if (a.optBoolean("deleteThreads")) {
                            deleteThread(t);
                        } else {
                            t.put("projectId", JSONObject.NULL);
                            publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                        }
                    }
                }
                return true;
            }
            case "projectMemories":
                return project(s(a, "projectId"), c).getJSONArray("memories");
            case "addProjectMemory":
            case "replaceProjectMemory":
            case "removeProjectMemory": {
                JSONObject p = project(s(a, "projectId"), c);
                editList(p.getJSONArray("memories"), field.substring(0, field.indexOf("Project")), a);
                p.put("updatedAt", now());
                return p;
            }
            // threads
            case "chatModels":
                return models;
            case "mediaGenerationQuote": {
                user(c);
                JSONObject m = find(models, "id", s(a, "modelId"));
                if (m == null || m.isNull("mediaGeneration")) {
                    throw new GraphQl.Error("BAD_USER_INPUT", "Модель не создаёт медиа");
                }
                JSONObject opts = a.optJSONObject("options");
                return o("points", mediaPoints(opts), "quoteKey", "quote-" + hex(8), "modelId", m.getString("id"));
            }
            case "chatThreads": {
                // pinned chats first by pinnedRank, then the others newest first, as the app's list shows them
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject t : threads.values()) {
                    if (t.getString("_userId").equals(user(c).getString("id"))) {
                        mine.add(t);
                    }
                }
                mine.sort((x, y) -> x.optBoolean("pinned") != y.optBoolean("pinned") ? (x.optBoolean("pinned") ? -1 : 1)
                        : x.optBoolean("pinned") ? Double.compare(x.optDouble("pinnedRank", 0), y.optDouble("pinnedRank", 0))
                        : y.optString("updatedAt").compareTo(x.optString("updatedAt")));
                return new JSONArray(mine);
            }
            case "chatThread":
                return thread(s(a, "id"), c);
            case "createChatThread": {
                JSONObject u = user(c);
                String projectId = s(in, "projectId");
                if (projectId != null) {
                    project(projectId, c);
                }
                String model = s(in, "chatModel");
                JSONObject t = o("id", id("thread"), "title", s(in, "title") == null ? "" : s(in, "title"), "createdAt", now(), "updatedAt", now(),
                        "chatModel", model == null || model.isEmpty() ? "auto" : model, "inputDraft", "", "pinned", false, "pinnedRank", null,
                        "projectId", projectId, "lastContextTokens", 0, "pendingQuestion", null, "messages", new JSONArray(),
                        "_userId", u.getString("id"), "_shares", new JSONArray());
                threads.put(t.getString("id"), t);
                publish(u.getString("id"), event("THREAD_UPDATED", t, false));
                return t;
            }
            case "renameChatThread": {
                JSONObject t = thread(s(a, "id"), c);
                t.put("title", s(a, "title")).put("updatedAt", now());
                publish(t.getString("_userId"), event("THREAD_UPDATED", t, false).put("title", t.getString("title")));
                return t;
            }
            case "updateChatThread": {
                JSONObject t = thread(s(a, "id"), c);
                for (String k : new String[]{"title", "chatModel", "inputDraft", "pinned", "projectId"}) {
                    if (in.has(k)) {
                        t.put(k, in.get(k));
                    }
                }
                publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                return t;
            }
            case "pinChatThread":
            case "unpinChatThread":
            case "setChatThreadPinned": {
                JSONObject t = thread(s(a, "id") != null ? s(a, "id") : s(a, "threadId"), c);
                boolean pin = field.equals("unpinChatThread") ? false : a.optBoolean("pinned", true);
                double rank = -1;
                for (JSONObject o : threads.values()) {
                    if (o.getString("_userId").equals(t.getString("_userId")) && o.optBoolean("pinned")) {
                        rank = Math.max(rank, o.optDouble("pinnedRank", 0));
                    }
                }
                t.put("pinned", pin).put("pinnedRank", pin ? (Object) (rank + 1) : JSONObject.NULL);
                publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                return t;
            }
            case "reorderPinnedChatThreads": {
                JSONArray ids = a.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject t = thread(ids.getString(i), c);
                    t.put("pinned", true).put("pinnedRank", i);
                    publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                }
                return true;
            }
            case "moveThreadToProject": {
                JSONObject t = thread(s(a, "threadId"), c);
                String projectId = s(a, "projectId");
                if (projectId != null && !projectId.isEmpty()) {
                    project(projectId, c);
                }
                t.put("projectId", projectId == null || projectId.isEmpty() ? JSONObject.NULL : projectId).put("updatedAt", now());
                publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                return true;
            }
            case "deleteChatThread":
                deleteThread(thread(s(a, "id"), c));
                return true;
            case "compactChatThread": {
                JSONObject t = thread(s(a, "id"), c);
                int before = t.optInt("lastContextTokens");
                t.put("lastContextTokens", Math.min(before, 200)).put("updatedAt", now());
                record(user(c), t, "compaction", t.optString("chatModel"), before, Math.min(before, 200), 0.01);
                return true;
            }
            case "createChatShareLink": {
                JSONObject t = thread(s(a, "threadId"), c);
                String token = hex(12);
                t.getJSONArray("_shares").put(token);
                return token;
            }
            case "revokeChatShareLink": {
                JSONObject t = thread(s(a, "threadId") != null ? s(a, "threadId") : s(a, "id"), c);
                JSONArray shares = t.getJSONArray("_shares");
                for (int i = shares.length() - 1; i >= 0; i--) {
                    if (s(a, "token") == null || shares.getString(i).equals(s(a, "token"))) {
                        shares.remove(i);
                    }
                }
                return true;
            }
            case "sharedChatThread":
                return shared(s(a, "threadId"), s(a, "token"));
            case "saveSharedChatThread": {
                JSONObject src = shared(s(a, "threadId"), s(a, "token"));
                JSONObject copy = new JSONObject(src.toString());
                copy.put("id", id("thread")).put("_userId", user(c).getString("id")).put("_shares", new JSONArray())
                        .put("projectId", JSONObject.NULL).put("pinned", false).put("updatedAt", now());
                threads.put(copy.getString("id"), copy);
                return copy;
            }
            case "searchChats":
                return search(user(c), s(a, "query"), s(a, "projectId"), a.optInt("offset"), a.optInt("limit", 20));
            case "stopChatCompletion": {
                JSONObject t = thread(s(a, "threadId"), c);
                if (!t.optBoolean("_busy")) {
                    return false;
                }
                // the running completion sees the flag between pieces and ends with what it has
                stopped.add(t.getString("id"));
                String execution = t.optString("_execution");
                if (executions.containsKey(execution)) {
                    executions.get(execution).complete(o("error", "Остановлено пользователем").toString());
                }
                return true;
            }
            case "editChatMessage": {
                JSONObject t = thread(s(a, "threadId"), c);
                JSONArray messages = t.getJSONArray("messages");
                int index = a.optInt("index", -1);
                if (index < 0 || index >= messages.length()) {
                    throw new GraphQl.Error("BAD_USER_INPUT", "Нет сообщения с таким номером");
                }
                // only the text changes; no new answer is made
                messages.getJSONObject(index).put("content", a.optString("content"));
                t.put("updatedAt", now());
                publish(t.getString("_userId"), event("THREAD_UPDATED", t, false));
                return true;
            }
            case "submitToolResult": {
                String execution = s(in, "executionId");
                CompletableFuture<String> f = executions.get(execution);
                if (f == null || !executionOwners.get(execution).equals(user(c).getString("id"))) {
                    throw new GraphQl.Error("NOT_FOUND", "Вызов инструмента не найден или уже завершён");
                }
                f.complete(in.optString("result"));
                return true;
            }
            default:
                throw new GraphQl.Error("GRAPHQL_VALIDATION_FAILED", "Cannot query field \"" + field + "\"");
        }
    }

    // ---- accounts ----

    JSONObject user(Ctx c) throws Exception {
        Token t = tokens.get(c.token);
        if (t == null || t.refresh || t.expires < System.currentTimeMillis() || !sessions.containsKey(t.sessionId)) {
            throw new GraphQl.Error("UNAUTHENTICATED", "Unauthorized");
        }
        return users.get(t.userId);
    }

    JSONObject userByEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        for (JSONObject u : users.values()) {
            if (u.optString("email").equals(e)) {
                return u;
            }
        }
        return null;
    }

    synchronized JSONObject createUser(String email, String password, String displayName, boolean verified) throws Exception {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+")) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Неверный email");
        }
        if (userByEmail(e) != null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Этот email уже зарегистрирован");
        }
        JSONObject u = o("id", id("user"), "email", e, "displayName", displayName == null || displayName.trim().isEmpty() ? e.substring(0, e.indexOf('@')) : displayName.trim(),
                "emailVerified", verified, "role", "user", "createdAt", now(), "chatSystemContext", "",
                "_tariff", "free", "_tariffStarted", now(), "_bonus", 0, "_spent", 0.0, "_memories", new JSONArray(),
                "_social", new JSONArray(), "_redemptions", new JSONArray());
        if (password != null) {
            setPassword(u, password);
        }
        users.put(u.getString("id"), u);
        if (!verified) {
            sendVerification(u);
        }
        return u;
    }

    private JSONObject register(JSONObject in, Ctx c) throws Exception {
        if (s(in, "password") == null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Введите пароль");
        }
        boolean withPromo = s(in, "promoCode") != null && !s(in, "promoCode").isEmpty();
        if (withPromo) {
            promo(s(in, "promoCode")); // an unknown code is refused before the account is made
        }
        JSONObject u = createUser(s(in, "email"), s(in, "password"), s(in, "displayName"), false);
        if (withPromo) {
            applyPromo(u, s(in, "promoCode"));
        }
        return payload(u, null, c);
    }

    private JSONObject login(JSONObject in, Ctx c) throws Exception {
        JSONObject u = userByEmail(s(in, "email"));
        if (u == null || !checkPassword(u, s(in, "password"))) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Неверный email или пароль");
        }
        return payload(u, null, c);
    }

    private JSONObject refresh(String refreshToken, Ctx c) throws Exception {
        Token t = tokens.get(refreshToken == null ? "" : refreshToken);
        if (t == null || !t.refresh || t.expires < System.currentTimeMillis() || !sessions.containsKey(t.sessionId)) {
            throw new GraphQl.Error("UNAUTHENTICATED", "Сессия истекла, войдите снова");
        }
        // refresh tokens rotate: the old one is spent
        tokens.remove(refreshToken);
        return payload(users.get(t.userId), t.sessionId, c);
    }

    JSONObject payload(JSONObject u, String sessionId, Ctx c) throws Exception {
        if (sessionId == null) {
            JSONObject s = o("id", id("session"), "deviceLabel", c.device, "createdAt", now(), "_userId", u.getString("id"));
            sessions.put(s.getString("id"), s);
            sessionId = s.getString("id");
        }
        return payload(u, sessionId);
    }

    private JSONObject payload(JSONObject u, String sessionId) throws Exception {
        long now = System.currentTimeMillis();
        // tokens are JWT-shaped, as the app reads claims from them: the access token's
        // emailVerified (the account's state now), the refresh token's jti (the session id)
        String access = jwt(o("sub", u.getString("id"), "sid", sessionId, "email", u.getString("email"),
                "emailVerified", u.getBoolean("emailVerified"), "typ", "access", "iat", now / 1000, "exp", (now + accessTtl) / 1000, "n", hex(8)));
        String refresh = jwt(o("sub", u.getString("id"), "jti", sessionId, "typ", "refresh", "iat", now / 1000,
                "exp", (now + refreshTtl) / 1000, "n", hex(8)));
        tokens.put(access, new Token(u.getString("id"), sessionId, false, now + accessTtl));
        tokens.put(refresh, new Token(u.getString("id"), sessionId, true, now + refreshTtl));
        return o("accessToken", access, "refreshToken", refresh, "expiresIn", accessTtl / 1000, "user", me(u));
    }

    /** header.payload.signature, base64url, signed HS256 with the stand-in's own secret; the tokens map stays the authority. */
    private String jwt(JSONObject claims) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString(utf8(o("alg", "HS256", "typ", "JWT").toString()))
                + "." + b64.encodeToString(utf8(claims.toString()));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA256"));
        return head + "." + b64.encodeToString(mac.doFinal(utf8(head)));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void endSession(String sessionId) {
        sessions.remove(sessionId);
        tokens.values().removeIf(t -> t.sessionId.equals(sessionId));
    }

    JSONObject me(JSONObject u) throws Exception {
        JSONObject t = find(tariffs, "id", u.getString("_tariff"));
        double allowance = t.getDouble("pointsAllowance") + u.optDouble("_bonus", 0);
        double spent = round(u.optDouble("_spent", 0));
        return o("id", u.getString("id"), "email", u.getString("email"), "displayName", u.getString("displayName"),
                "emailVerified", u.getBoolean("emailVerified"), "role", u.getString("role"), "createdAt", u.getString("createdAt"),
                "pointsAllowance", allowance, "pointsSpent", spent, "tariff", t,
                "tariffInfo", o("startedAt", u.getString("_tariffStarted"), "willExpireAt", null, "pointsAllowance", allowance, "pointsSpent", spent),
                "chatSystemContext", u.optString("chatSystemContext"));
    }

    private static byte[] pbkdf2(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    private void setPassword(JSONObject u, String password) throws Exception {
        if (password == null || password.length() < 8) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Пароль должен быть не короче 8 символов");
        }
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.put("_salt", Base64.getEncoder().encodeToString(salt))
                .put("_hash", Base64.getEncoder().encodeToString(pbkdf2(password, salt)));
    }

    private static boolean checkPassword(JSONObject u, String password) throws Exception {
        if (password == null || !u.has("_hash")) {
            return false;
        }
        byte[] expected = Base64.getDecoder().decode(u.getString("_hash"));
        return MessageDigest.isEqual(expected, pbkdf2(password, Base64.getDecoder().decode(u.getString("_salt"))));
    }

    // ---- the mail service: it prints what it would send ----

    private void mail(String to, String what, String code, String link) {
        mail.computeIfAbsent(to, k -> new ArrayList<>()).add(code);
        mailLinks.computeIfAbsent(to, k -> new ArrayList<>()).add(link);
        System.out.println("[mail] to " + to + ": " + what + " " + code + " (" + link + ")");
    }

    private void sendVerification(JSONObject u) throws Exception {
        String code = digits();
        String token = hex(16);
        u.put("_verifyCode", code).put("_verifyToken", token).put("_verifySent", System.currentTimeMillis());
        mail(u.getString("email"), "код подтверждения", code, baseUrl + "/verify-email?token=" + token);
    }

    private JSONObject resendVerification(JSONObject u) throws Exception {
        if (u.getBoolean("emailVerified")) {
            return o("accepted", false, "retryAfterSeconds", 0);
        }
        long left = left(u.optLong("_verifySent"));
        if (left > 0) {
            return o("accepted", false, "retryAfterSeconds", left);
        }
        sendVerification(u);
        return o("accepted", true, "retryAfterSeconds", COOLDOWN_SECONDS);
    }

    private JSONObject verifyEmail(JSONObject in, Ctx c) throws Exception {
        JSONObject u;
        String sessionId = null;
        if (s(in, "token") != null) {
            u = null;
            for (JSONObject x : users.values()) {
                if (s(in, "token").equals(x.optString("_verifyToken"))) {
                    u = x;
                }
            }
        } else {
            u = user(c);
            sessionId = tokens.get(c.token).sessionId;
            if (!u.optString("_verifyCode", "-").equals(s(in, "code"))) {
                u = null;
            }
        }
        if (u == null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Неверный или устаревший код");
        }
        markVerified(u);
        return payload(u, sessionId, c);
    }

    void markVerified(JSONObject u) throws Exception {
        u.put("emailVerified", true).remove("_verifyCode");
        u.remove("_verifyToken");
    }

    private JSONObject requestReset(String email) throws Exception {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        long left = left(resetSent.getOrDefault(e, 0L));
        if (left > 0) {
            return o("accepted", false, "retryAfterSeconds", left);
        }
        resetSent.put(e, System.currentTimeMillis());
        JSONObject u = userByEmail(e);
        // the answer is the same whether or not the account exists
        if (u != null) {
            String code = digits();
            String token = hex(16);
            u.put("_resetCode", code).put("_resetToken", token).put("_resetUntil", System.currentTimeMillis() + 15 * MINUTE);
            mail(e, "код сброса пароля", code, baseUrl + "/reset-password?token=" + token);
        }
        return o("accepted", true, "retryAfterSeconds", COOLDOWN_SECONDS);
    }

    private JSONObject resetPassword(JSONObject in, Ctx c) throws Exception {
        JSONObject found = null;
        for (JSONObject u : users.values()) {
            boolean byToken = s(in, "token") != null && s(in, "token").equals(u.optString("_resetToken"));
            boolean byCode = s(in, "code") != null && s(in, "code").equals(u.optString("_resetCode"))
                    && (s(in, "email") == null || u.getString("email").equals(s(in, "email").trim().toLowerCase(Locale.ROOT)));
            if ((byToken || byCode) && u.optLong("_resetUntil") > System.currentTimeMillis()) {
                found = u;
            }
        }
        if (found == null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Неверный или устаревший код");
        }
        setPassword(found, s(in, "newPassword") != null ? s(in, "newPassword") : s(in, "password"));
        found.remove("_resetCode");
        found.remove("_resetToken");
        // a new password ends every session of the account; the code also proves the address
        for (JSONObject s : new ArrayList<>(sessions.values())) {
            if (s.getString("_userId").equals(found.getString("id"))) {
                endSession(s.getString("id"));
            }
        }
        markVerified(found);
        return payload(found, null, c);
    }

    // ---- social sign-in: the provider's page is the stand-in's /social/authorize ----

    private JSONObject startSocial(String provider, String promoCode, JSONObject linkTo) throws Exception {
        if (!java.util.Arrays.asList(SOCIAL).contains(provider)) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Неизвестный провайдер");
        }
        if (promoCode != null && !promoCode.trim().isEmpty()) {
            promo(promoCode); // an unknown code is refused before the provider's page opens
        }
        String secret = hex(16);
        social.put(secret, o("provider", provider, "promoCode", promoCode, "userId", linkTo == null ? null : linkTo.getString("id"),
                "approved", false));
        return o("url", baseUrl + "/social/authorize?secret=" + secret, "secret", secret);
    }

    /** What the provider's page does when the user agrees: the sign-in becomes ready to finish. */
    synchronized boolean approveSocial(String secret, String email, String name) throws Exception {
        JSONObject p = social.get(secret);
        if (p == null) {
            return false;
        }
        String who = email == null || email.isEmpty() ? p.getString("provider") + "-" + secret.substring(0, 6) + "@users.stub" : email;
        p.put("approved", true).put("subject", who.toLowerCase(Locale.ROOT)).put("name", name == null || name.isEmpty() ? who : name);
        return true;
    }

    private Object finishSocial(String secret, JSONObject linkTo, Ctx c) throws Exception {
        JSONObject p = social.get(secret);
        if (p == null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Вход не найден или отменён");
        }
        if (!p.getBoolean("approved")) {
            return JSONObject.NULL;
        }
        social.remove(secret);
        JSONObject account = o("provider", p.getString("provider"), "displayName", p.getString("name"), "_subject", p.getString("subject"));
        JSONObject u = linkTo;
        if (u == null) {
            for (JSONObject x : users.values()) {
                if (indexOf(x.getJSONArray("_social"), "_subject", p.getString("subject")) >= 0) {
                    u = x;
                }
            }
        }
        if (u == null) {
            u = userByEmail(p.getString("subject"));
        }
        if (u == null) {
            u = createUser(p.getString("subject"), null, p.getString("name"), true);
            if (!p.isNull("promoCode")) {
                applyPromo(u, p.getString("promoCode"));
            }
        }
        JSONArray list = u.getJSONArray("_social");
        if (indexOf(list, "provider", p.getString("provider")) < 0) {
            list.put(account);
        }
        return payload(u, linkTo != null ? tokens.get(c.token).sessionId : null, c);
    }

    // ---- billing ----

    private JSONObject invite(JSONObject u) throws Exception {
        for (JSONObject p : promos.values()) {
            if (u.getString("id").equals(p.opt("_ownerId"))) {
                return p;
            }
        }
        return null;
    }

    private JSONObject promo(String code) throws Exception {
        JSONObject p = promos.get(code == null ? "" : code.trim().toUpperCase(Locale.ROOT));
        if (p == null) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Промокод не найден");
        }
        return p;
    }

    private JSONObject applyPromo(JSONObject u, String code) throws Exception {
        JSONObject p = promo(code);
        if (u.getString("id").equals(p.opt("_ownerId"))) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Нельзя применить свой промокод");
        }
        JSONArray mine = u.getJSONArray("_redemptions");
        if (indexOf(mine, "code", p.getString("code")) >= 0) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Промокод уже применён");
        }
        p.put("uses", p.getInt("uses") + 1);
        u.put("_bonus", u.optDouble("_bonus", 0) + p.getDouble("points"));
        JSONObject r = o("code", p.getString("code"), "type", p.getString("type"), "points", p.getDouble("points"),
                "expiresAt", p.opt("expiresAt"), "createdAt", now());
        mine.put(r);
        return r;
    }

    /** Files a usage record and charges its points; returns it. */
    JSONObject record(JSONObject u, JSONObject thread, String kind, String modelId, int promptTokens, int completionTokens,
            double points) throws Exception {
        JSONObject m = find(models, "id", modelId);
        String started = now();
        JSONObject op = o("id", id("op"), "kind", kind, "model", m == null ? modelId : m.getString("modelId"), "provider", "Stub",
                "startedAt", started, "durationMs", 1, "points", round(points), "status", "completed",
                "promptTokens", promptTokens, "completionTokens", completionTokens, "estimated", false,
                "pricing", o("pointsPer1kTokens", m == null ? 1.0 : m.getDouble("displayMultiplier")));
        JSONObject rec = o("id", id("usage"), "kind", kind, "threadId", thread == null ? null : thread.getString("id"),
                "status", "completed", "startedAt", started, "durationMs", 1, "points", round(points),
                "operations", new JSONArray().put(op), "threadTitle", thread == null ? null : thread.optString("title"),
                "_userId", u.getString("id"));
        usage.add(rec);
        u.put("_spent", u.optDouble("_spent", 0) + points);
        return rec;
    }

    private JSONObject usageHistory(JSONObject u, String before, int limit) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = usage.size() - 1; i >= 0; i--) {
            if (usage.get(i).getString("_userId").equals(u.getString("id"))) {
                mine.add(usage.get(i));
            }
        }
        int from = 0;
        if (before != null && !before.isEmpty()) {
            from = mine.size();
            for (int i = 0; i < mine.size(); i++) {
                if (mine.get(i).getString("id").equals(before)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(mine.size(), from + Math.max(1, limit));
        return o("items", new JSONArray(mine.subList(from, to)), "nextCursor", to < mine.size() ? mine.get(to - 1).getString("id") : null);
    }

    private static double mediaPoints(JSONObject options) {
        return options != null && "512x512".equals(options.optString("size")) ? 8 : 5;
    }

    // ---- threads ----

    private JSONObject thread(String id, Ctx c) throws Exception {
        JSONObject t = threads.get(id == null ? "" : id);
        if (t == null || !t.getString("_userId").equals(user(c).getString("id"))) {
            throw new GraphQl.Error("NOT_FOUND", "Чат не найден");
        }
        return t;
    }

    private JSONObject project(String id, Ctx c) throws Exception {
        JSONObject p = projects.get(id == null ? "" : id);
        if (p == null || !p.getString("_userId").equals(user(c).getString("id"))) {
            throw new GraphQl.Error("NOT_FOUND", "Проект не найден");
        }
        return p;
    }

    private JSONObject shared(String threadId, String token) throws Exception {
        JSONObject t = threads.get(threadId == null ? "" : threadId);
        if (t == null || token == null) {
            throw new GraphQl.Error("NOT_FOUND", "Ссылка недействительна");
        }
        JSONArray shares = t.getJSONArray("_shares");
        for (int i = 0; i < shares.length(); i++) {
            if (shares.getString(i).equals(token)) {
                return t;
            }
        }
        throw new GraphQl.Error("NOT_FOUND", "Ссылка недействительна");
    }

    /**
     * searchChats: the user's chats whose title or message text contains the query (any case),
     * newest first, one item per match; the snippet is about 80 characters around the first
     * occurrence, with each occurrence in it wrapped in <mark>.
     */
    private JSONObject search(JSONObject u, String query, String projectId, int offset, int limit) throws Exception {
        String q = query == null ? "" : query.trim();
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : threads.values()) {
            if (t.getString("_userId").equals(u.getString("id")) && (projectId == null || projectId.equals(t.optString("projectId")))) {
                mine.add(t);
            }
        }
        mine.sort((x, y) -> y.optString("updatedAt").compareTo(x.optString("updatedAt")));
        for (JSONObject t : q.isEmpty() ? List.<JSONObject>of() : mine) {
            String title = t.optString("title");
            Object project = t.opt("projectId");
            if (title.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                found.add(o("threadId", t.getString("id"), "title", title, "snippet", snippet(title, q), "role", "assistant", "projectId", project));
            }
            JSONArray messages = t.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                String role = m.optString("role");
                String text = m.optString("content");
                if ((role.equals("user") || role.equals("assistant")) && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                    found.add(o("threadId", t.getString("id"), "title", title, "snippet", snippet(text, q), "role", role, "projectId", project));
                }
            }
        }
        int from = Math.min(Math.max(0, offset), found.size());
        int to = Math.min(found.size(), from + Math.max(1, limit));
        return o("items", new JSONArray(found.subList(from, to)), "hasMore", to < found.size());
    }

    private static String snippet(String text, String q) {
        String flat = text.replaceAll("\\s+", " ").trim();
        String lower = flat.toLowerCase(Locale.ROOT);
        String ql = q.toLowerCase(Locale.ROOT);
        int at = Math.max(0, lower.indexOf(ql));
        int from = Math.max(0, at - (80 - q.length()) / 2);
        int to = Math.min(flat.length(), Math.max(at + q.length(), from + 80));
        StringBuilder sb = new StringBuilder(from > 0 ? "…" : "");
        int i = from;
        for (int m = lower.indexOf(ql, from); m >= 0 && m + ql.length() <= to; m = lower.indexOf(ql, m + ql.length())) {
            sb.append(flat, i, m).append("<mark>").append(flat, m, m + ql.length()).append("</mark>");
            i = m + ql.length();
        }
        return sb.append(flat, i, to).append(to < flat.length() ? "…" : "").toString();
    }

    private void deleteThread(JSONObject t) throws Exception {
        threads.remove(t.getString("id"));
        publish(t.getString("_userId"), o("kind", "THREAD_DELETED", "threadId", t.getString("id")));
    }

    private static void editList(JSONArray list, String op, JSONObject a) throws Exception {
        int index = a.optInt("index", -1);
        if (!op.equals("add") && (index < 0 || index >= list.length())) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Нет записи с таким номером");
        }
        String content = a.optString("content").trim();
        if (!op.equals("remove") && content.isEmpty()) {
            throw new GraphQl.Error("BAD_USER_INPUT", "Пустая запись");
        }
        if (op.equals("add")) {
            list.put(content);
        } else if (op.equals("replace")) {
            list.put(index, content);
        } else {
            list.remove(index);
        }
    }

    // ---- completions ----

    /**
     * chatCompletion: files the user's message, streams the stand-in model's reasoning, tool call
     * and answer to the user's sockets, then files the answer with its usage and charges it.
     */
    JSONObject complete(JSONObject in, Ctx c) throws Exception {
        JSONObject u;
        JSONObject t;
        JSONObject model;
        String prompt;
        List<String> attachments = new ArrayList<>();
        int turn = 0;
        boolean auto;
        synchronized (this) {
            u = user(c);
            if (!u.getBoolean("emailVerified")) {
                throw new GraphQl.Error("FORBIDDEN", "Подтвердите email");
            }
            JSONObject me = me(u);
            if (me.getDouble("pointsSpent") >= me.getDouble("pointsAllowance")) {
                throw new GraphQl.Error("PAYMENT_REQUIRED", "Баллы закончились");
            }
            t = thread(s(in, "threadId"), c);
            if (t.optBoolean("_busy")) {
                throw new GraphQl.Error("CONFLICT", "Ответ в этом чате ещё генерируется");
            }
            String modelId = s(in, "modelMongoId") != null ? s(in, "modelMongoId") : s(in, "model");
            auto = modelId == null || modelId.equals("auto");
            model = find(models, "id", auto ? "m-fast" : modelId);
            if (model == null) {
                throw new GraphQl.Error("BAD_USER_INPUT", "Модель не найдена");
            }
            JSONArray sent = in.optJSONArray("messages");
            JSONObject userMessage = sent == null || sent.length() == 0 ? new JSONObject() : sent.getJSONObject(sent.length() - 1);
            prompt = userMessage.optString("content");
            JSONArray parts = new JSONArray();
            JSONArray mediaIds = userMessage.optJSONArray("mediaIds");
            for (int i = 0; mediaIds != null && i < mediaIds.length(); i++) {
                Media m = media.get(mediaIds.getString(i));
                if (m != null && m.userId.equals(u.getString("id"))) {
                    parts.put(mediaPart(m));
                    attachments.add(m.name);
                }
            }
            JSONArray messages = t.getJSONArray("messages");
            if (in.has("replaceUserMessageIndex")) {
                int index = in.getInt("replaceUserMessageIndex");
                if (index < 0 || index >= messages.length() || !messages.getJSONObject(index).optString("role").equals("user")) {
                    throw new GraphQl.Error("BAD_USER_INPUT", "Нет сообщения с таким номером");
                }
                messages.getJSONObject(index).put("content", prompt).put("parts", parts);
                while (messages.length() > index + 1) {
                    messages.remove(messages.length() - 1);
                }
            } else {
                messages.put(message("user", prompt, null).put("parts", parts));
            }
            for (int i = 0; i < messages.length(); i++) {
                turn += messages.getJSONObject(i).optString("role").equals("user") ? 1 : 0;
            }
            t.put("_busy", true).put("chatModel", auto ? "auto" : model.getString("id")).put("updatedAt", now());
            if (t.optString("title").isEmpty()) {
                t.put("title", StubModel.title(prompt));
                publish(u.getString("id"), event("THREAD_UPDATED", t, false).put("title", t.getString("title")));
            }
        }
        String threadId = t.getString("id");
        try {
            String modelName = model.getString("displayName");
            boolean media = !model.isNull("mediaGeneration");
            JSONObject mediaOptions = in.optJSONObject("mediaOptions") != null ? in.optJSONObject("mediaOptions") : in.optJSONObject("options");
            String reasoning = StubModel.reasoning(prompt);
            // a stop (stopChatCompletion) keeps what was streamed and skips what is still to come
            reasoning = stream(u, t, "reasoning", null, reasoning, true, modelName);
            String tool = stopped.contains(threadId) ? null : media ? "generate_media" : StubModel.toolFor(prompt, in.optBoolean("webSearch"));
            String toolResult = null;
            JSONArray sources = new JSONArray();
            JSONArray answerParts = new JSONArray();
            if (tool != null) {
                String callId = id("call");
                String execution = id("exec");
                JSONObject args = o("query", prompt);
                JSONObject question = null;
                if (tool.equals("ask_question")) {
                    question = o("executionId", execution, "header", "Вопрос", "question", "Какой вариант выбрать?", "multiple", false,
                            "options", new JSONArray().put(o("label", "Первый", "description", "Короткий ответ"))
                                    .put(o("label", "Второй", "description", "Подробный ответ")));
                    args = o("questions", new JSONArray().put(question));
                }
                synchronized (this) {
                    t.getJSONArray("messages").put(message("assistant", "", modelName)
                            .put("toolCalls", new JSONArray().put(o("id", callId, "name", tool, "arguments", args.toString()))));
                }
                publish(u.getString("id"), streamEvent(t, "tool", tool, "", "", false, modelName).put("toolCallId", callId));
                switch (tool) {
                    case "web_search":
                        for (int i = 1; i <= 2; i++) {
                            sources.put(o("title", "Источник " + i + ": " + prompt.trim(),
                                    "url", baseUrl + "/search?q=" + java.net.URLEncoder.encode(prompt.trim(), "UTF-8") + "&n=" + i));
                        }
                        toolResult = o("results", sources).toString();
                        break;
                    case "get_current_datetime":
                        toolResult = ISO.format(Instant.now()).substring(0, 19).replace('T', ' ');
                        break;
                    case "generate_media": {
                        int size = mediaOptions != null && "512x512".equals(mediaOptions.optString("size")) ? 512 : 256;
                        Media m = store("image.png", "image/png", u.getString("id"), StubModel.png(prompt, size));
                        answerParts.put(mediaPart(m));
                        toolResult = o("mediaId", m.id, "url", mediaPart(m).getString("url")).toString();
                        break;
                    }
                    default:
                        // ask_question and client tools wait for the app's submitToolResult
                        toolResult = awaitTool(u, t, execution, tool, args, question);
                        break;
                }
                synchronized (this) {
                    t.getJSONArray("messages").put(message("tool", toolResult, null).put("toolCallId", callId));
                }
            }
            String answer = stopped.contains(threadId) ? "" : media ? "Готово: изображение по запросу «" + prompt.trim() + "»"
                    : StubModel.answer(prompt, turn, attachments, tool, toolResult);
            int insertAt;
            synchronized (this) {
                insertAt = t.getJSONArray("messages").length();
            }
            answer = stream(u, t, "answer", null, answer, false, modelName);
            synchronized (this) {
                JSONObject reply = message("assistant", answer, modelName).put("reasoningContent", reasoning)
                        .put("parts", answerParts).put("webSearchSources", sources);
                int promptTokens = 0;
                JSONArray messages = t.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    promptTokens += StubModel.tokens(messages.getJSONObject(i).optString("content"));
                }
                int completionTokens = StubModel.tokens(answer + reasoning);
                double points = media ? mediaPoints(mediaOptions)
                        : Math.max(0.01, (promptTokens + completionTokens) / 1000.0 * model.getDouble("displayMultiplier"));
                JSONObject rec = record(u, t, "answer", model.getString("id"), promptTokens, completionTokens, points);
                if (auto) {
                    // "auto" first asks a classifier which model to use
                    JSONArray ops = new JSONArray().put(o("id", id("op"), "kind", "classifier", "model", "stub-fast", "provider", "Stub",
                            "startedAt", rec.getString("startedAt"), "durationMs", 1, "points", 0, "status", "completed",
                            "promptTokens", StubModel.tokens(prompt), "completionTokens", 1, "estimated", false, "pricing", null));
                    rec.put("operations", ops.put(rec.getJSONArray("operations").get(0)));
                }
                reply.put("usage", rec);
                messages.put(Math.min(insertAt, messages.length()), reply);
                t.put("lastContextTokens", promptTokens + completionTokens).put("updatedAt", now()).put("_busy", false);
                publish(u.getString("id"), event("COMPLETION_FINISHED", t, true));
            }
            return o("threadId", threadId, "completion", answer);
        } catch (Exception e) {
            synchronized (this) {
                t.put("_busy", false);
                publish(u.getString("id"), o("kind", "COMPLETION_FAILED", "threadId", threadId, "error", e.getMessage()));
            }
            throw e;
        } finally {
            synchronized (this) {
                t.put("_busy", false);
                stopped.remove(threadId);
            }
        }
    }

    /**
     * Sends text in pieces as COMPLETION_STREAM deltas, then (for an answer) a done event with its
     * snapshot; returns what was sent, less than the text when the completion is stopped.
     */
    private String stream(JSONObject u, JSONObject t, String phase, String tool, String text, boolean reasoning, String model) throws Exception {
        int insertAt;
        synchronized (this) {
            insertAt = t.getJSONArray("messages").length();
        }
        StringBuilder sent = new StringBuilder();
        for (String piece : StubModel.pieces(text)) {
            if (stopped.contains(t.getString("id"))) {
                break;
            }
            sent.append(piece);
            JSONObject event = streamEvent(t, phase, tool, reasoning ? "" : piece, reasoning ? piece : "", false, model);
            event.getJSONObject("completionStream").put("assistantInsertAtIndex", insertAt);
            publish(u.getString("id"), event);
            if (streamDelay > 0) {
                Thread.sleep(streamDelay);
            }
        }
        if (!reasoning) {
            JSONObject done = streamEvent(t, phase, tool, "", "", true, model);
            done.getJSONObject("completionStream").put("contentSnapshot", sent.toString()).put("assistantInsertAtIndex", insertAt);
            publish(u.getString("id"), done);
        }
        return sent.toString();
    }

    private String awaitTool(JSONObject u, JSONObject t, String execution, String tool, JSONObject args, JSONObject question)
            throws Exception {
        CompletableFuture<String> f = new CompletableFuture<>();
        synchronized (this) {
            executions.put(execution, f);
            executionOwners.put(execution, u.getString("id"));
            t.put("_execution", execution);
            if (question != null) {
                t.put("pendingQuestion", o("questions", new JSONArray().put(question), "currentIndex", 0, "answers", new JSONArray()));
                publish(u.getString("id"), event("THREAD_UPDATED", t, false));
            }
            publish(u.getString("id"), o("kind", "TOOL_EXECUTION", "threadId", t.getString("id"),
                    "toolExecution", o("executionId", execution, "name", tool, "arguments", args.toString())));
        }
        try {
            return f.get(toolWaitMillis, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            return o("error", "Нет ответа от приложения").toString();
        } finally {
            synchronized (this) {
                executions.remove(execution);
                executionOwners.remove(execution);
                t.remove("_execution");
                t.put("pendingQuestion", JSONObject.NULL);
            }
        }
    }

    private JSONObject streamEvent(JSONObject t, String phase, String tool, String delta, String reasoning, boolean done, String model)
            throws Exception {
        return o("kind", "COMPLETION_STREAM", "threadId", t.getString("id"), "completionStream",
                o("assistantInsertAtIndex", null, "phase", phase, "toolName", tool, "toolCallId", null, "contentDelta", delta,
                        "contentSnapshot", null, "reasoningDelta", reasoning, "done", done, "model", model));
    }

    /** A thread event; the thread goes along whole, or without its messages for a list update. */
    private JSONObject event(String kind, JSONObject t, boolean withMessages) throws Exception {
        JSONObject copy = new JSONObject(t.toString());
        if (!withMessages) {
            copy.remove("messages");
        }
        // the stand-in's own bookkeeping (share tokens, owner) stays on the server
        List<String> names = new ArrayList<>();
        copy.keys().forEachRemaining(names::add);
        for (String k : names) {
            if (k.startsWith("_")) {
                copy.remove(k);
            }
        }
        return o("kind", kind, "threadId", t.getString("id"), "thread", copy, "title", t.optString("title"));
    }

    synchronized void publish(String userId, JSONObject event) {
        for (Live l : sockets) {
            if (userId.equals(l.userId())) {
                l.send(event);
            }
        }
    }

    private JSONObject message(String role, String content, String model) throws Exception {
        return o("id", id("msg"), "role", role, "content", content, "reasoningContent", "", "model", model, "parts", new JSONArray(),
                "webSearchSources", new JSONArray(), "toolCalls", new JSONArray(), "toolCallId", null, "usage", null, "createdAt", now());
    }

    // ---- files ----

    synchronized Media store(String name, String mimeType, String userId, byte[] bytes) {
        String safe = name == null || name.isEmpty() ? "file" : name.replaceAll("[^\\w.\\-]", "_");
        Media m = new Media(id("media"), safe, mimeType == null ? "application/octet-stream" : mimeType, userId, bytes);
        media.put(m.id, m);
        return m;
    }

    static JSONObject mediaPart(Media m) throws Exception {
        String type = m.mimeType.startsWith("image/") ? "image" : m.mimeType.startsWith("audio/") ? "audio"
                : m.mimeType.startsWith("video/") ? "video" : "file";
        String url = "/chat-media/" + m.id + "/" + m.name;
        return o("type", type, "text", m.name, "url", url, "shareUrl", url, "mimeType", m.mimeType, "language", null, "action", null);
    }

    /** The user an API key belongs to, marking the key used; null for an unknown key. */
    synchronized JSONObject apiKeyUser(String key) throws Exception {
        String hash = sha256(key == null ? "" : key);
        for (JSONObject k : apiKeys.values()) {
            if (k.getString("_hash").equals(hash)) {
                k.put("lastUsedAt", now());
                return users.get(k.getString("_userId"));
            }
        }
        return null;
    }

    // ---- small helpers ----

    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return j;
    }

    private static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The input object of a mutation, or the arguments themselves when there is none. */
    private static JSONObject input(JSONObject a) {
        return a.optJSONObject("input") != null ? a.optJSONObject("input") : a;
    }

    /** A string argument, null when absent or null. */
    private static String s(JSONObject a, String k) {
        return a == null || a.isNull(k) ? null : a.optString(k);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        int i = indexOf(list, key, value);
        return i < 0 ? null : list.getJSONObject(i);
    }

    private static int indexOf(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static long left(long sentAt) {
        return Math.max(0, COOLDOWN_SECONDS - (System.currentTimeMillis() - sentAt) / 1000);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Now in ISO-8601 with milliseconds; strictly increasing, so text order is time order. */
    synchronized String now() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return ISO.format(Instant.ofEpochMilli(lastStamp));
    }

    synchronized String id(String prefix) {
        return prefix + "-" + (++serial) + hex(3);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String digits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String sha256(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
