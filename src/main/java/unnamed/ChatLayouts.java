/*
 * Builds the Android views of a chat app and routes its deep links, and also carries low-level
 * helpers for byte buffers, file reading, protocol names, frame padding and a timeout queue. The
 * view builders read theme colors, session data and state lists from MainActivity. Slow work goes
 * to runInBackground as a task plus a callback that updates the views afterwards. buildChatSidebar
 * rebuilds the toolbar and then calls addProjectGroup once for each project and once more with
 * null for the default group, all appending into one history list. Loader helpers all pass through
 * runOrFallback, which picks its wrapping by whether a target layout was given.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.R;

public abstract class ChatLayouts {
    /**
     * A single static ByteCursor shared by every caller of this class, not a fresh one per use.
     */
    public static final ByteCursor scratchBuffer = new ByteCursor();

    /**
     * Pairs a SettingsSectionBinder (selector 2) for this layout with ActivityTask selector 1 and
     * hands both to runOrFallback, so the layout decides the wrapping used.
     */
    public static final void attachLoader(LinearLayout linearLayout, MainActivity mainActivity) {
        SettingsSectionBinder binder = new SettingsSectionBinder(linearLayout, mainActivity, 2);
        runOrFallback(new ActivityTask(mainActivity, 1), binder, linearLayout, mainActivity);
    }

    /**
     * mainActivity must be non-null, because the getClass call below throws NullPointerException
     * on null. A null layout runs the bare task and callback. Otherwise the task is wrapped in
     * CatchingTask, and the callback in a DialogCallback that also receives the original task, the
     * layout and the activity. Both branches pass true as the first argument to runInBackground.
     */
    public static final void runOrFallback(Task task, Function1 callback, LinearLayout linearLayout, MainActivity mainActivity) {
        mainActivity.getClass();
        if (linearLayout == null) {
            mainActivity.runInBackground(true, task, callback);
        } else {
            mainActivity.runInBackground(true, new CatchingTask(task), new DialogCallback(task, callback, linearLayout, mainActivity));
        }
    }

    /**
     * Same flow as attachLoader, but with binder selector 5 and task selector 10.
     */
    public static final void attachMoreLoader(LinearLayout linearLayout, MainActivity mainActivity) {
        SettingsSectionBinder binder = new SettingsSectionBinder(linearLayout, mainActivity, 5);
        runOrFallback(new ActivityTask(mainActivity, 10), binder, linearLayout, mainActivity);
    }

    /**
     * Returns a row holding a media frame and a column of download and share buttons. The image
     * loads in the background after the row is returned. Missing JSON keys read as "", so an
     * attachment without a type gets the square frame and the image wording.
     */
    public static final LinearLayout buildMediaItem(JSONObject attachment, MainActivity mainActivity) {
        Map map;
        attachment.getClass();
        String url = ChatUi.optStringOrDefault(attachment, "url", "");
        String type = ChatUi.optStringOrDefault(attachment, "type", "");
        String shareUrl = ChatUi.optStringOrDefault(attachment, "shareUrl", "");
        // A blank shareUrl falls back to url, so the share button always has a link to pass on.
        if (StringUtils.isBlank(shareUrl)) {
            shareUrl = url;
        }
        // Only this resolved form is loaded and checked against the storage prefix. The unresolved
        // url is what the click, play and download actions receive.
        String resolvedUrl = mainActivity.getApi().resolveUrl(url);
        // The session token is only sent to the app's own server
        if (StringUtils.startsWithOptionalIgnoreCase(resolvedUrl, ((String) mainActivity.getApi().storage) + "/", false)) {
            // The "/" added to the prefix makes the match stop at a path boundary. With storage
            // "h", the URL "h/f.png" gets the header but "h2/f.png" does not. The map is built
            // once and shared by the first load and any retry.
            map = Collections.singletonMap("Authorization", "Bearer ".concat(mainActivity.getSession().getAccessToken()));
            // Throws NullPointerException right away if the map is null.
            map.getClass();
        } else {
            // Any other host is requested with no extra headers.
            map = EmptyMap.INSTANCE;
        }
        LinearLayout mediaRow = ViewFactory.createHorizontalRow(mainActivity);
        mediaRow.setGravity(80);
        mediaRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        AspectRatio aspectRatio = new AspectRatio();
        // Video starts at 16:9 (1.7777778 = 16/9) and everything else at 1:1. The same AspectRatio
        // object goes to the frame and to both load handlers, so they all hold one reference.
        aspectRatio.ratio = type.equals("video") ? 1.7777778f : 1.0f;
        AspectFrameLayout mediaFrame = new AspectFrameLayout(mainActivity, aspectRatio);
        mediaFrame.setBackground(ViewFactory.createRoundedBackground(mainActivity, -16777216, 14, mainActivity.defaults.border));
        // Clipping to the outline keeps the image inside the rounded corners of the background.
        mediaFrame.setClipToOutline(true);
        // Width 0 with weight 1 gives the frame all the width the action column leaves free.
        mediaRow.addView(mediaFrame, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView imageView = new ImageView(mainActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(type.equals("video") ? "Открыть видео" : "Открыть изображение");
        imageView.setOnClickListener(new ClickHandler(mainActivity, url, type, shareUrl));
        mediaFrame.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progressBar = new ProgressBar(mainActivity);
        mediaFrame.addView(progressBar, new FrameLayout.LayoutParams(ViewFactory.dp(mainActivity, 32), ViewFactory.dp(mainActivity, 32), 17));
        // Created with a placeholder task; its click listener is replaced by the MediaLoadHandler
        // further down, and it starts hidden.
        Button retryButton = ViewFactory.createButton(mainActivity, "Повторить загрузку", new KeyedTask(0));
        retryButton.setVisibility(8);
        mediaFrame.addView(retryButton, new FrameLayout.LayoutParams(-2, -2, 17));
        // The play button is built for every type, because the load handlers take it as an
        // argument, but it is only added to the frame for video.
        Button playButton = ViewFactory.createButton(mainActivity, "▶", new TaskRunnable(mainActivity, url, type, shareUrl));
        playButton.setTextSize(26.0f);
        playButton.setTextColor(-1);
        playButton.setContentDescription("Воспроизвести видео");
        playButton.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, -1728053248, 28, 4));
        playButton.setVisibility(8);
        if (type.equals("video")) {
            mediaFrame.addView(playButton, new FrameLayout.LayoutParams(ViewFactory.dp(mainActivity, 56), ViewFactory.dp(mainActivity, 56), 17));
        }
        // The handler gets every view plus the URL, headers and type, so a retry click can repeat
        // the whole load and view update without touching the builder.
        MediaLoadHandler mediaLoadHandler = new MediaLoadHandler(retryButton, progressBar, mainActivity, mediaRow, type, resolvedUrl, map, imageView, aspectRatio, mediaFrame, playButton);
        retryButton.setOnClickListener(mediaLoadHandler);
        // Views are reset to the loading state (retry hidden, spinner shown) before the first
        // background load starts.
        retryButton.setVisibility(8);
        progressBar.setVisibility(0);
        // Unlike the loaders above, this call passes false to runInBackground. TaskRunnable gets
        // the resolved URL and headers, and MediaLoadCallback gets the views it updates.
        mainActivity.runInBackground(false, new TaskRunnable(mediaRow, type, resolvedUrl, map, mainActivity), new MediaLoadCallback(progressBar, imageView, aspectRatio, mediaFrame, retryButton, type, playButton));
        LinearLayout actionColumn = ViewFactory.createVerticalLayout(mainActivity);
        // Download uses the original url and type; share uses shareUrl, which may be the same url
        // after the fallback above.
        addActionButton(actionColumn, mainActivity, "download", "Скачать", new SharedChatQuery(mainActivity, url, type, 1));
        addActionButton(actionColumn, mainActivity, "share", "Поделиться", new AddAction(mainActivity, shareUrl, 13));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.leftMargin = ViewFactory.dp(mainActivity, 8);
        mediaRow.addView(actionColumn, layoutParams);
        return mediaRow;
    }

    /**
     * Adds a 44dp square icon button to a vertical column. The 8dp top margin spaces stacked
     * buttons. In the RippleDrawable the third drawable is the mask, so the ripple stays inside
     * the same 22-radius rounded shape as the input-colored content.
     */
    public static final void addActionButton(LinearLayout linearLayout, MainActivity mainActivity, String icon, String description, Task task) {
        View actionView = ViewFactory.createIconButton(mainActivity, icon, description, task);
        actionView.setBackground(new RippleDrawable(ColorStateList.valueOf(mainActivity.defaults.border), ViewFactory.createDefaultRoundedBackground(mainActivity, mainActivity.defaults.input, 22, 4), ViewFactory.createDefaultRoundedBackground(mainActivity, -1, 22, 4)));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 44), ViewFactory.dp(mainActivity, 44));
        layoutParams.topMargin = ViewFactory.dp(mainActivity, 8);
        linearLayout.addView(actionView, layoutParams);
    }

    /**
     * Builds a card with a header row (language label plus copy button) above selectable monospace
     * code. A blank language shows the fallback label "Код". The code size is 14sp times the
     * session's chat font scale; for example, a scale of 1.2 gives 16.8sp.
     */
    public static final LinearLayout buildCodeBlock(MainActivity mainActivity, String code, String language) {
        String title = language;
        LinearLayout block = ViewFactory.createVerticalLayout(mainActivity);
        ThemeColors mobileTheme = mainActivity.defaults;
        block.setBackground(ViewFactory.createRoundedBackground(mainActivity, mobileTheme.input, 10, mobileTheme.border));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = ViewFactory.dp(mainActivity, 6);
        layoutParams.bottomMargin = ViewFactory.dp(mainActivity, 8);
        block.setLayoutParams(layoutParams);
        LinearLayout header = ViewFactory.createHorizontalRow(mainActivity);
        header.setGravity(16);
        header.setPadding(ViewFactory.dp(mainActivity, 8), 0, ViewFactory.dp(mainActivity, 4), 0);
        if (StringUtils.isBlank(title)) {
            title = "Код";
        }
        TextView titleView = ViewFactory.createLabelText(mainActivity, title, 12.0f);
        titleView.setTextColor(mainActivity.defaults.muted);
        // One line only, so a long language name cannot push the copy button off the header.
        titleView.setMaxLines(1);
        header.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The copy action gets the raw code string, not the TextView's text.
        header.addView(ViewFactory.createIconButton(mainActivity, "copy", "Скопировать код", new AddAction(mainActivity, code, 12)));
        block.addView(header);
        TextView codeView = ViewFactory.createLabelText(mainActivity, code, mainActivity.getSession().getChatFontScale() * 14.0f);
        codeView.setTypeface(Typeface.MONOSPACE);
        codeView.setTextIsSelectable(true);
        // Horizontal scrolling is turned off so long code lines wrap inside the card and do not
        // widen it.
        codeView.setHorizontallyScrolling(false);
        codeView.setBreakStrategy(0);
        codeView.setHyphenationFrequency(0);
        codeView.setPadding(ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 8), ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 12));
        block.addView(codeView, new LinearLayout.LayoutParams(-1, -2));
        return block;
    }

    /**
     * Undoes a drop-target highlight: clears the view's background, hides the hint text, and gives
     * the layout back the color-0 rounded background that addProjectGroup sets on header rows when
     * it creates them.
     */
    public static final void clearDropHighlight(View view, TextView textView, LinearLayout linearLayout, MainActivity mainActivity) {
        view.setBackground(null);
        textView.setVisibility(8);
        linearLayout.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, 0, 8, 4));
    }

    /**
     * Returns a full-width card. On the "settings" page it uses 6dp padding and a 4dp top margin,
     * and on every other page 12dp and 10dp.
     */
    public static final LinearLayout createCardLayout(MainActivity mainActivity) {
        LinearLayout card = ViewFactory.createVerticalLayout(mainActivity);
        ThemeColors mobileTheme = mainActivity.defaults;
        int surface = mobileTheme.card;
        Integer border = mobileTheme.border;
        int padding = 12;
        card.setBackground(ViewFactory.createRoundedBackground(mainActivity, surface, 12, border));
        if (ChatUtilsKt.areEqual(mainActivity.page, "settings")) {
            padding = 6;
        }
        card.setPadding(ViewFactory.dp(mainActivity, padding), ViewFactory.dp(mainActivity, padding), ViewFactory.dp(mainActivity, padding), ViewFactory.dp(mainActivity, padding));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = ViewFactory.dp(mainActivity, ChatUtilsKt.areEqual(mainActivity.page, "settings") ? 4 : 10);
        card.setLayoutParams(layoutParams);
        return card;
    }

    /**
     * Picks from list the chats that belong to one project, or to the default group when project
     * is null. It appends a header with a drop hint and drag listener, then, unless the group is
     * collapsed, one row per chat into linearLayout. Only the first seven rows stay visible; the
     * rest sit behind a show-all button.
     */
    public static final void addProjectGroup(List list, MainActivity mainActivity, LinearLayout linearLayout, JSONObject project) {
        String projectId;
        // A null project means the default group. A project without an id gives "" here and
        // matches no chat, because blank chat project ids become null.
        if (project != null) {
            projectId = ChatUi.optStringOrDefault(project, "id", "");
        } else {
            projectId = null;
        }
        // This key is what collapsedProjects stores, so the default group collapses under
        // "__default__".
        String groupKey = projectId == null ? "__default__" : projectId;
        ArrayList groupChats = new ArrayList();
        for (Object chat : list) {
            String chatProjectId = ChatUi.optStringOrDefault((JSONObject) chat, "projectId", "");
            // A blank projectId is treated as "no project", which sends the chat to the default
            // group.
            if (StringUtils.isBlank(chatProjectId)) {
                chatProjectId = null;
            }
            boolean belongs;
            if (projectId == null) {
                // The default group also collects chats whose project no longer exists
                belongs = true;
                // Example: with projects [A] a chat in project "B" stays in the default group,
                // while a chat in "A" does not. A chat with no project id skips the search and
                // always stays.
                if (chatProjectId != null) {
                    for (Object knownProject : mainActivity.projects) {
                        if (ChatUi.optStringOrDefault((JSONObject) knownProject, "id", "").equals(chatProjectId)) {
                            belongs = false;
                            break;
                        }
                    }
                }
            } else {
                belongs = ChatUtilsKt.areEqual(chatProjectId, projectId);
            }
            if (belongs) {
                groupChats.add(chat);
            }
        }
        // Read once per build; the click listener gets this value to flip it, and the chevron and
        // description use it too.
        boolean collapsed = mainActivity.collapsedProjects.contains(groupKey);
        LinearLayout headerRow = ViewFactory.createHorizontalRow(mainActivity);
        headerRow.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, 0, 8, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = ViewFactory.dp(mainActivity, 4);
        headerRow.setLayoutParams(layoutParams);
        String projectName;
        if (project != null) {
            projectName = ChatUi.optStringOrDefault(project, "name", "");
        } else {
            projectName = "ПО УМОЛЧАНИЮ";
        }
        LinearLayout titleRow = ViewFactory.createHorizontalRow(mainActivity);
        titleRow.setGravity(8388627);
        titleRow.setPadding(ViewFactory.dp(mainActivity, 8), 0, ViewFactory.dp(mainActivity, 8), 0);
        titleRow.setClickable(true);
        titleRow.setFocusable(true);
        // Name, chat count and state go into one spoken description, for example "Work, 3 чатов,
        // свернуто".
        titleRow.setContentDescription(projectName + ", " + groupChats.size() + " чатов, " + (collapsed ? "свернуто" : "развернуто"));
        titleRow.setOnClickListener(new SetToggleClickListener(groupKey, mainActivity, collapsed));
        ImageView chevronView = new ImageView(mainActivity);
        chevronView.setImageDrawable(new IconDrawable(collapsed ? "chevron" : "down", mainActivity.defaults.muted, ViewFactory.dp(mainActivity, 14)));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 14), ViewFactory.dp(mainActivity, 14));
        layoutParams2.setMarginEnd(ViewFactory.dp(mainActivity, 6));
        titleRow.addView(chevronView, layoutParams2);
        TextView nameView = ViewFactory.createLabelText(mainActivity, projectName, 15.0f);
        nameView.setTextColor(mainActivity.defaults.muted);
        nameView.setTypeface(Typeface.create("sans-serif-medium", 0));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.weight = 0.0f;
        titleRow.addView(nameView, layoutParams3);
        // Child 0 is the chevron, so index 1 is the name view added just above.
        View childAt = titleRow.getChildAt(1);
        childAt.getClass();
        TextView textView = (TextView) childAt;
        // The name may use the screen width minus 190dp, but never less than 64dp. For example,
        // 1080px wide at 3x density gives 1080 - 570 = 510px; on a 200px-wide screen at 1x, 200 -
        // 190 = 10 rises to 64.
        int maxWidth = mainActivity.getResources().getDisplayMetrics().widthPixels - ViewFactory.dp(mainActivity, 190);
        int minWidth = ViewFactory.dp(mainActivity, 64);
        if (maxWidth < minWidth) {
            maxWidth = minWidth;
        }
        textView.setMaxWidth(maxWidth);
        TextView countView = ViewFactory.createLabelText(mainActivity, String.valueOf(groupChats.size()), 11.0f);
        countView.setTextColor(mainActivity.defaults.muted);
        ThemeColors mobileTheme = mainActivity.defaults;
        countView.setBackground(ViewFactory.createRoundedBackground(mainActivity, mobileTheme.card, 7, mobileTheme.border));
        countView.setGravity(17);
        countView.setMinWidth(ViewFactory.dp(mainActivity, 22));
        countView.setPadding(ViewFactory.dp(mainActivity, 6), ViewFactory.dp(mainActivity, 2), ViewFactory.dp(mainActivity, 6), ViewFactory.dp(mainActivity, 2));
        // The count is hidden from accessibility because the title row's description already
        // speaks it.
        countView.setImportantForAccessibility(2);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, ViewFactory.dp(mainActivity, 22));
        layoutParams4.setMarginStart(ViewFactory.dp(mainActivity, 6));
        titleRow.addView(countView, layoutParams4);
        // This weighted spacer takes the rest of the title row, so the name and count stay at the
        // start.
        titleRow.addView(new View(mainActivity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        headerRow.addView(titleRow, new LinearLayout.LayoutParams(0, ViewFactory.dp(mainActivity, 36), 1.0f));
        // Only real projects get the add and settings buttons; the default-group header has
        // neither.
        if (project != null) {
            StringBuilder sb = new StringBuilder("Новый чат в проекте ");
            sb.append(projectName);
            // The add action gets the project id, so the new chat is created in this project.
            Button addButton = ViewFactory.createIconButton(mainActivity, "plus", sb.toString(), new AddAction(mainActivity, projectId, 6));
            IconDrawable iconDrawable = new IconDrawable("plus", mainActivity.defaults.muted, ViewFactory.dp(mainActivity, 16));
            addButton.setForeground(iconDrawable);
            addButton.setMinHeight(0);
            addButton.setMinimumHeight(0);
            addButton.setPadding(0, 0, 0, 0);
            addButton.setLayoutParams(new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 28), ViewFactory.dp(mainActivity, 36)));
            headerRow.addView(addButton);
            StringBuilder sb2 = new StringBuilder("Настройки проекта ");
            sb2.append(projectName);
            Button settingsButton = ViewFactory.createIconButton(mainActivity, "more", sb2.toString(), new MutationTask(mainActivity, project, 11));
            settingsButton.setMinHeight(0);
            settingsButton.setMinimumHeight(0);
            settingsButton.setPadding(0, 0, 0, 0);
            settingsButton.setLayoutParams(new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 28), ViewFactory.dp(mainActivity, 36)));
            headerRow.addView(settingsButton);
        }
        // The hint starts empty and hidden; it and the header row are passed to the DragHandler
        // below.
        TextView dropHint = ViewFactory.createLabelText(mainActivity, "", 12.0f);
        dropHint.setVisibility(8);
        dropHint.setTextColor(mainActivity.defaults.accent);
        dropHint.setPadding(ViewFactory.dp(mainActivity, 28), 0, ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 10));
        dropHint.setAccessibilityLiveRegion(1);
        LinearLayout groupContainer = ViewFactory.createVerticalLayout(mainActivity);
        groupContainer.addView(headerRow);
        groupContainer.addView(dropHint);
        linearLayout.addView(groupContainer);
        // The drag listener sits on the container holding only the header and hint. Chat rows are
        // added straight to linearLayout, outside that container.
        groupContainer.setOnDragListener(new DragHandler(projectId, headerRow, mainActivity, dropHint, projectName));
        // A collapsed group shows only its header: no rows and no show-all button.
        if (collapsed) {
            return;
        }
        ArrayList hiddenRows = new ArrayList();
        int index = 0;
        for (Object item : groupChats) {
            int nextIndex = index + 1;
            // index can only turn negative through int overflow, after more than Integer.MAX_VALUE
            // chats; that case goes to throwIndexOverflow.
            if (index < 0) {
                ChatUtilsKt.throwIndexOverflow();
                throw null;
            }
            JSONObject chat = (JSONObject) item;
            LinearLayout chatRow = ViewFactory.createHorizontalRow(mainActivity);
            JSONObject openChat = mainActivity.currentThread;
            // A row is selected when the open thread's id equals this chat's id. With no open
            // thread, null is compared with the id, so no row is selected.
            chatRow.setSelected(ChatUtilsKt.areEqual(openChat != null ? ChatUi.optStringOrDefault(openChat, "id", "") : null, ChatUi.optStringOrDefault(chat, "id", "")));
            if (chatRow.isSelected()) {
                chatRow.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, mainActivity.defaults.segment, 8, 4));
            }
            chatRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Chats without a title show "Новый чат".
            Button chatButton = ViewFactory.createButton(mainActivity, ChatUi.optStringOrDefault(chat, "title", "Новый чат"), new MutationTask(mainActivity, chat, 10));
            chatButton.setTextSize(14.0f);
            chatButton.setMinHeight(0);
            chatButton.setMinimumHeight(0);
            chatButton.setPadding(ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 4), ViewFactory.dp(mainActivity, 8), ViewFactory.dp(mainActivity, 4));
            chatButton.setGravity(8388627);
            chatButton.setMaxLines(1);
            chatButton.setEllipsize(TextUtils.TruncateAt.END);
            chatButton.setOnLongClickListener(new ChatDragListener(chatButton, chat, mainActivity));
            chatRow.addView(chatButton, new LinearLayout.LayoutParams(0, ViewFactory.dp(mainActivity, 36), 1.0f));
            // A spinner appears when either the activity has an active generation under this chat
            // id or the chat JSON itself says isStreaming.
            if (mainActivity.activeGenerations.containsKey(ChatUi.optStringOrDefault(chat, "id", "")) || chat.optBoolean("isStreaming")) {
                ProgressBar progressBar = new ProgressBar(mainActivity);
                progressBar.setIndeterminate(true);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(mainActivity.defaults.accent));
                progressBar.setContentDescription("Идёт генерация ответа: " + ChatUi.optStringOrDefault(chat, "title", ""));
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 18), ViewFactory.dp(mainActivity, 18));
                layoutParams5.setMarginEnd(ViewFactory.dp(mainActivity, 4));
                chatRow.addView(progressBar, layoutParams5);
            }
            if (chat.optBoolean("pinned")) {
                ImageView pinView = new ImageView(mainActivity);
                pinView.setImageDrawable(new IconDrawable("pin", mainActivity.defaults.muted, ViewFactory.dp(mainActivity, 16)));
                pinView.setScaleType(ImageView.ScaleType.CENTER);
                pinView.setContentDescription("Закреплённый чат");
                chatRow.addView(pinView, new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 28), ViewFactory.dp(mainActivity, 36)));
            }
            // Created with a placeholder task; the real listener, which also receives this button,
            // is set a few steps below.
            Button menuButton = ViewFactory.createIconButton(mainActivity, "more", "Действия с чатом " + ChatUi.optStringOrDefault(chat, "title", ""), new KeyedTask(0));
            menuButton.setMinHeight(0);
            menuButton.setMinimumHeight(0);
            menuButton.setPadding(0, 0, 0, 0);
            menuButton.setLayoutParams(new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 28), ViewFactory.dp(mainActivity, 36)));
            menuButton.setOnClickListener(new ChatMenuClickListener(menuButton, chat, mainActivity));
            chatRow.addView(menuButton);
            // Rows from the eighth on are hidden. For example, 10 chats give 7 visible rows, 3
            // hidden ones and a button reading "Показать все (10)".
            if (index >= 7) {
                chatRow.setVisibility(8);
                hiddenRows.add(chatRow);
            }
            linearLayout.addView(chatRow);
            index = nextIndex;
        }
        if (hiddenRows.isEmpty()) {
            return;
        }
        // The holder is created empty because the task needs to reach the button before the button
        // exists; value is filled in right after the button is built.
        ObjectRef buttonHolderNode = new ObjectRef(0);
        // The label shows the whole group's size, not only the hidden count.
        Button showAllButton = ViewFactory.createButton(mainActivity, "Показать все (" + groupChats.size() + ")", new ShowViewsTask(hiddenRows, buttonHolderNode, 1));
        showAllButton.setTextColor(mainActivity.defaults.accent);
        showAllButton.setGravity(8388627);
        showAllButton.setPadding(ViewFactory.dp(mainActivity, 12), 0, ViewFactory.dp(mainActivity, 8), 0);
        buttonHolderNode.value = showAllButton;
        linearLayout.addView(showAllButton);
    }

    /**
     * Adds a show-all button only when there are hidden views. Its label counts hidden views plus
     * extraCount; for example, 5 hidden and extraCount 3 give "Показать все (8)". It uses the same
     * holder pattern as addProjectGroup, with task variant 0.
     */
    public static final void addShowAllButton(MainActivity mainActivity, LinearLayout linearLayout, ArrayList arrayList, int extraCount) {
        if (arrayList.isEmpty()) {
            return;
        }
        ObjectRef buttonHolderNode = new ObjectRef(0);
        StringBuilder sb = new StringBuilder("Показать все (");
        sb.append(arrayList.size() + extraCount);
        sb.append(')');
        TextView showAllView = ViewFactory.createButton(mainActivity, sb.toString(), new ShowViewsTask(arrayList, buttonHolderNode, 0));
        showAllView.setTextColor(mainActivity.defaults.accent);
        buttonHolderNode.value = showAllView;
        linearLayout.addView(showAllView);
    }

    /**
     * Builds the home screen, unless the email verification page is due and shown instead.
     */
    public static final void buildChatSidebar(MainActivity mainActivity) {
        if (ViewFactory.showEmailVerification(mainActivity)) {
            return;
        }
        // page is set before the screen is built; createCardLayout, for example, reads it to pick
        // its spacing.
        mainActivity.page = "home";
        ViewFactory.showScreen("Руплекс", mainActivity, false);
        // The root's first child is taken as the toolbar and rebuilt from empty. The cast throws
        // ClassCastException if that child is not a LinearLayout.
        View childAt = mainActivity.getRoot().getChildAt(0);
        childAt.getClass();
        LinearLayout toolbar = (LinearLayout) childAt;
        toolbar.removeAllViews();
        toolbar.setBackgroundColor(mainActivity.backgroundColor);
        toolbar.setPadding(ViewFactory.dp(mainActivity, 8), 0, ViewFactory.dp(mainActivity, 8), 0);
        toolbar.addView(ViewFactory.createIconButton(mainActivity, "search", "Поиск по чатам", new ActivityTask(mainActivity, 13)), new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 40), ViewFactory.dp(mainActivity, 44)));
        List defaultGroup = ChatUtilsKt.listOfOne("__default__");
        Iterable projects = mainActivity.projects;
        ArrayList projectIds = new ArrayList(CollectionUtils.sizeOrDefault(projects));
        for (Object project : projects) {
            projectIds.add(ChatUi.optStringOrDefault((JSONObject) project, "id", ""));
        }
        // groupKeys starts with "__default__" and then lists every project id in order: the same
        // keys addProjectGroup uses for collapsing.
        ArrayList groupKeys = ListUtils.plus(defaultGroup, projectIds);
        // Stays true only if every key is in collapsedProjects. For example, keys [__default__,
        // p1] with only p1 collapsed give false, so the button offers to collapse all.
        boolean allCollapsed = true;
        if (!groupKeys.isEmpty()) {
            Iterator iterator = groupKeys.iterator();
            while (iterator.hasNext()) {
                if (!mainActivity.collapsedProjects.contains((String) iterator.next())) {
                    allCollapsed = false;
                    break;
                }
            }
        }
        toolbar.addView(ViewFactory.createIconButton(mainActivity, allCollapsed ? "expandGroups" : "collapseGroups", allCollapsed ? "Развернуть все проекты" : "Свернуть все проекты", new ProjectToggleListener(allCollapsed, mainActivity, groupKeys)), new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 36), ViewFactory.dp(mainActivity, 44)));
        // Linear search for the project whose id equals mainActivity.projectId. Finding none
        // leaves null, and the button then reads "По умолчанию".
        Iterator projectIterator = mainActivity.projects.iterator();
        Object found;
        while (true) {
            if (!projectIterator.hasNext()) {
                found = null;
                break;
            }
            found = projectIterator.next();
            if (ChatUi.optStringOrDefault((JSONObject) found, "id", "").equals(mainActivity.projectId)) {
                break;
            }
        }
        JSONObject selectedProject = (JSONObject) found;
        Button projectButton = ViewFactory.createButton(mainActivity, selectedProject != null ? ChatUi.optStringOrDefault(selectedProject, "name", "") : "По умолчанию", new ActivityTask(mainActivity, 14));
        projectButton.setContentDescription("Выбрать проект: " + projectButton.getText());
        projectButton.setMaxLines(1);
        projectButton.setEllipsize(TextUtils.TruncateAt.END);
        projectButton.setGravity(8388627);
        projectButton.setPadding(0, 0, ViewFactory.dp(mainActivity, 4), 0);
        projectButton.setCompoundDrawablePadding(ViewFactory.dp(mainActivity, 4));
        projectButton.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconDrawable("down", mainActivity.defaults.muted, ViewFactory.dp(mainActivity, 14)), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewFactory.dp(mainActivity, 44), 1.0f);
        layoutParams.setMarginEnd(ViewFactory.dp(mainActivity, 8));
        toolbar.addView(projectButton, layoutParams);
        LinearLayout usageChip = ViewFactory.createHorizontalRow(mainActivity);
        usageChip.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, mainActivity.defaults.card, 12, 4));
        usageChip.setPadding(ViewFactory.dp(mainActivity, 8), 0, ViewFactory.dp(mainActivity, 8), 0);
        usageChip.setMinimumHeight(ViewFactory.dp(mainActivity, 36));
        usageChip.setClickable(true);
        usageChip.setFocusable(true);
        usageChip.setOnClickListener(new SidebarClickListener(mainActivity, 0));
        JSONObject usage = mainActivity.profile;
        // Both values are null with no profile, and 0 when the profile lacks the key, so a profile
        // without points data shows "0/0".
        Double allowance = usage != null ? Double.valueOf(usage.optDouble("pointsAllowance", 0.0d)) : null;
        JSONObject usage2 = mainActivity.profile;
        Double spent = usage2 != null ? Double.valueOf(usage2.optDouble("pointsSpent", 0.0d)) : null;
        // Russian formatting with at most two decimals and no grouping. Spent is rounded up first:
        // spent 12.3 of 1500.5 shows "13/1500,5".
        NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.forLanguageTag("ru"));
        numberInstance.setMaximumFractionDigits(2);
        numberInstance.setGroupingUsed(false);
        if (allowance != null && spent != null) {
            TextView pointsView = ViewFactory.createLabelText(mainActivity, numberInstance.format(Math.ceil(spent.doubleValue())) + "/" + numberInstance.format(allowance.doubleValue()), 14.0f);
            pointsView.setCompoundDrawablesWithIntrinsicBounds(new IconDrawable("zap", mainActivity.defaults.accent, ViewFactory.dp(mainActivity, 14)), null, null, null);
            pointsView.setCompoundDrawablePadding(ViewFactory.dp(mainActivity, 4));
            usageChip.addView(pointsView);
        }
        usageChip.setContentDescription(allowance != null && spent != null
                ? "Настройки: использовано " + numberInstance.format(Math.ceil(spent.doubleValue())) + " из " + numberInstance.format(allowance.doubleValue())
                : "Настройки");
        ImageView imageView = new ImageView(mainActivity);
        imageView.setImageResource(R.drawable.ic_launcher);
        imageView.setImportantForAccessibility(2);
        usageChip.addView(imageView, new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 28), ViewFactory.dp(mainActivity, 28)));
        toolbar.addView(usageChip, new LinearLayout.LayoutParams(-2, ViewFactory.dp(mainActivity, 36)));
        // requireNonNull throws if pool is null. The panel is stored on the activity, and its
        // visibility flag is copied from isRefreshing.
        SearchPanel searchPanel = new SearchPanel(mainActivity, mainActivity.defaults, mainActivity.getApi(), Objects.requireNonNull(mainActivity.pool), mainActivity.projects, new CallbackHandler(mainActivity, 8));
        mainActivity.searchPanel = searchPanel;
        mainActivity.searchPanelVisible = mainActivity.isRefreshing;
        ViewGroup content = mainActivity.getRoot();
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        // Negative margins widen the panel by 8dp on each side beyond the root's content area.
        panelParams.leftMargin = -ViewFactory.dp(mainActivity, 8);
        panelParams.rightMargin = -ViewFactory.dp(mainActivity, 8);
        content.addView(searchPanel, panelParams);
        LinearLayout historyList = ViewFactory.createVerticalLayout(mainActivity);
        HistoryScrollView historyScrollView = new HistoryScrollView(mainActivity);
        historyScrollView.setFillViewport(true);
        historyScrollView.setScrollBarStyle(33554432);
        historyScrollView.setPadding(ViewFactory.dp(mainActivity, 8), 0, ViewFactory.dp(mainActivity, 11), 0);
        historyScrollView.addView(historyList);
        searchPanel.setHistory(historyScrollView);
        List chats = mainActivity.chats;
        SortComparator baseOrder = new SortComparator(3);
        TieBreakComparator projectOrder = new TieBreakComparator(baseOrder, 1);
        // Chats are sorted by a chain of three comparators: the base order, then two tie-break
        // stages, selectors 1 and 2.
        List sortedChats = ListUtils.sortedWith(chats, new TieBreakComparator(projectOrder, 2));
        Iterator groupIterator = mainActivity.projects.iterator();
        while (groupIterator.hasNext()) {
            addProjectGroup(sortedChats, mainActivity, historyList, (JSONObject) groupIterator.next());
        }
        // Project groups come first, in the order of mainActivity.projects; the default group is
        // always drawn last.
        addProjectGroup(sortedChats, mainActivity, historyList, null);
        // The empty notice depends on the whole chat list, not on any single group.
        if (mainActivity.chats.isEmpty()) {
            TextView emptyView = ViewFactory.createLabelText(mainActivity, "История пуста. Начните новый разговор.", 14.0f);
            emptyView.setTextColor(mainActivity.defaults.muted);
            historyList.addView(emptyView);
        }
        SearchState historyState = mainActivity.historyState;
        historyState.getClass();
        // The saved search state is restored after the history is built: project chip, query text,
        // then the cursor.
        searchPanel.selectedProjectId = historyState.projectId;
        searchPanel.renderProjectChip();
        EditText editText = searchPanel.searchInput;
        editText.setText(historyState.query);
        // The saved selection is clamped to the text length; a saved position of 20 with a
        // 5-character query puts the cursor at 5.
        editText.setSelection(ChatUtilsKt.clampInt(historyState.selection, editText.length()));
        View view = searchPanel.historyScrollView;
        if (view != null) {
            // Posted so the restore runs on a later turn of the UI queue, after the views added
            // above have been attached.
            view.post(new UiAction(searchPanel, historyState, 2));
        }
        ViewGroup bottomContent = mainActivity.getRoot();
        // The bottom "new chat" row is focusable itself; its icon and label are hidden from
        // accessibility so its description is read once.
        LinearLayout newChatButton = ViewFactory.createHorizontalRow(mainActivity);
        newChatButton.setGravity(17);
        newChatButton.setBackground(ViewFactory.createDefaultRoundedBackground(mainActivity, mainActivity.defaults.accent, 10, 4));
        newChatButton.setContentDescription("Новый чат");
        newChatButton.setClickable(true);
        newChatButton.setFocusable(true);
        ImageView editIcon = new ImageView(mainActivity);
        editIcon.setImageDrawable(new IconDrawable("edit", -1, ViewFactory.dp(mainActivity, 18)));
        editIcon.setImportantForAccessibility(2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewFactory.dp(mainActivity, 18), ViewFactory.dp(mainActivity, 18));
        layoutParams2.setMarginEnd(ViewFactory.dp(mainActivity, 8));
        newChatButton.addView(editIcon, layoutParams2);
        TextView newChatLabel = ViewFactory.createLabelText(mainActivity, "Новый чат", 15.0f);
        newChatLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        newChatLabel.setTextColor(-1);
        newChatLabel.setImportantForAccessibility(2);
        newChatButton.addView(newChatLabel);
        newChatButton.setOnClickListener(new SidebarClickListener(mainActivity, 1));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, ViewFactory.dp(mainActivity, 42));
        layoutParams3.topMargin = ViewFactory.dp(mainActivity, 8);
        layoutParams3.bottomMargin = ViewFactory.dp(mainActivity, 12);
        layoutParams3.setMarginStart(0);
        layoutParams3.setMarginEnd(ViewFactory.dp(mainActivity, 3));
        bottomContent.addView(newChatButton, layoutParams3);
    }

    /**
     * For the app's own schemes the host is treated as the first path segment. The first segment
     * picks the action (a share link is share/ID).
     */
    public static final void handleDeepLink(MainActivity mainActivity, Uri uri) {
        List segments;
        if (ChatUtilsKt.listOfAll(new String[]{"fennovio", "ruplexity"}).contains(uri.getScheme())) {
            String host = uri.getHost();
            List hostSegments = host != null ? ChatUtilsKt.listOfOne(host) : EmptyList.INSTANCE;
            List<String> pathSegments = uri.getPathSegments();
            pathSegments.getClass();
            segments = ListUtils.plus(hostSegments, pathSegments);
        } else {
            segments = uri.getPathSegments();
        }
        Collection authActions = ChatUtilsKt.listOfAll(new String[]{"verify-email", "reset-password"});
        // Email verification and password reset links work while the email is unverified. Every other link
        // opens the verification page instead.
        if (!authActions.contains(ListUtils.firstOrNull(segments)) && ViewFactory.showEmailVerification(mainActivity)) {
            return;
        }
        // A missing token becomes "", which the token-based actions below treat as absent.
        String token = uri.getQueryParameter("token");
        if (token == null) {
            token = "";
        }
        String action = (String) ListUtils.firstOrNull(segments);
        if (action != null) {
            // Each case checks equals again, because different strings can share a hash code.
            // Unknown or missing actions do nothing.
            switch (action.hashCode()) {
                case -1863356540:
                    // Only for a signed-in session (non-blank access token). The query is trimmed,
                    // so q="  hi " sends "hi", and a blank q only opens the empty chat.
                    if (action.equals("suggest") && !StringUtils.isBlank(mainActivity.getSession().getAccessToken())) {
                        mainActivity.currentThread = null;
                        ChatUtilsKt.openNewChat(mainActivity);
                        String query = uri.getQueryParameter("q");
                        if (query == null) {
                            query = "";
                        }
                        String prompt = StringUtils.trim(query).toString();
                        if (!StringUtils.isBlank(prompt)) {
                            ChatUi.sendFromInput(mainActivity, prompt, 2);
                        }
                    }
                    break;
                case -1711740600:
                    if (action.equals("verify-email") && !StringUtils.isBlank(token)) {
                        // The token goes to a background action, and CallbackHandler selector 11
                        // handles the result.
                        mainActivity.runInBackground(true, new AddAction(mainActivity, token, 8), new CallbackHandler(mainActivity, 11));
                        return;
                    }
                    break;
                case -346707623:
                    if (action.equals("reset-password") && !StringUtils.isBlank(token)) {
                        List fields = ChatUtilsKt.listOfOne("Пароль");
                        Set requiredFields = Collections.singleton(0);
                        // A single "Пароль" field; index 0 in the required set makes it mandatory
                        // before the callback, which holds the token, can run.
                        ViewFactory.showFormDialog(mainActivity, "Новый пароль", fields, null, requiredFields, new ActionCallback(mainActivity, token, 1), 20);
                        return;
                    }
                    break;
                case 109400031:
                    // Needs a second segment for the share id and a non-blank token; a bare
                    // "share" link falls through and does nothing.
                    if (action.equals("share") && segments.size() > 1 && !StringUtils.isBlank(token)) {
                        Object segment = segments.get(1);
                        segment.getClass();
                        String shareId = (String) segment;
                        mainActivity.runInBackground(true, new SharedChatQuery(mainActivity, shareId, token, 0), new CallbackHandler(mainActivity, 13));
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Equal chars match at once. With ignoreCase, comparing upper cases catches pairs like 'a' and
     * 'A', and comparing the lower cases of those upper cases catches characters whose upper forms
     * differ but whose lower forms agree.
     */
    public static final boolean charsEqualIgnoreCase(char c, char c2, boolean ignoreCase) {
        if (c == c2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    /**
     * isSpaceChar adds Unicode space characters that isWhitespace rejects, such as the no-break
     * space U+00A0.
     */
    public static final boolean isSpaceOrWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Matches exact, case-sensitive protocol names. Any other name goes to throwIoException with
     * the name in the message; the null return is reached only if that helper returns.
     */
    public static Protocol parseProtocol(String str) {
        if (str.equals("http/1.0")) {
            return Protocol.HTTP_1_0;
        }
        if (str.equals("http/1.1")) {
            return Protocol.HTTP_1_1;
        }
        if (str.equals("h2_prior_knowledge")) {
            return Protocol.H2_PRIOR_KNOWLEDGE;
        }
        if (str.equals("h2")) {
            return Protocol.HTTP_2;
        }
        if (str.equals("spdy/3.1")) {
            return Protocol.SPDY_3;
        }
        if (str.equals("quic")) {
            return Protocol.QUIC;
        }
        KeyedTask.throwIoException("Unexpected protocol: ".concat(str));
        return null;
    }

    /**
     * Reads the whole file into a byte array sized from file.length(). Files longer than
     * Integer.MAX_VALUE bytes are rejected. A file that shrinks while reading is cut to the bytes
     * actually read, and one that grows has its extra bytes appended.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        file.getClass();
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bytes;
        try {
            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
            }
            int size = (int) length;
            bytes = new byte[size];
            int remaining = size;
            int offset = 0;
            // read may return fewer bytes than asked, so the loop keeps going until the expected
            // size is filled or end of stream (-1) is hit.
            while (remaining > 0) {
                int read = fileInputStream.read(bytes, offset, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                offset += read;
            }
            if (remaining > 0) {
                // Example: length 100 but end of stream after 60 bytes leaves remaining 40, and
                // the array is cut to its first 60 bytes.
                bytes = Arrays.copyOf(bytes, offset);
            } else {
                // The file grew while reading: collect the rest as well
                int extraByte = fileInputStream.read();
                if (extraByte != -1) {
                    GrowableBuffer growableBuffer = new GrowableBuffer(8193);
                    growableBuffer.write(extraByte);
                    ChatUtilsKt.copyStream(fileInputStream, growableBuffer);
                    int totalSize = growableBuffer.size() + size;
                    // A negative sum means the int total overflowed past Integer.MAX_VALUE.
                    if (totalSize < 0) {
                        throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                    }
                    byte[] extraBytes = growableBuffer.internalArray();
                    bytes = Arrays.copyOf(bytes, totalSize);
                    // The extra bytes go after the first size bytes that were already read.
                    ArrayUtils.copyBytes(extraBytes, bytes, size, 0, growableBuffer.size());
                }
            }
        } catch (Throwable th) {
            // Rethrows the original failure, while the finally block closes the stream and
            // attaches any close error to it as suppressed.
            try {
                throw th;
            } finally {
                closeWithSuppressed(fileInputStream, th);
            }
        }
        // On the normal path the stream is closed here, and any error from close propagates.
        fileInputStream.close();
        return bytes;
    }

    /**
     * Wraps str in double quotes and percent-encodes only line feed, carriage return and the quote
     * mark. For example, a"b becomes "a%22b".
     */
    public static void appendQuoted(StringBuilder sb, String str) {
        str.getClass();
        sb.append('\"');
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (ch == '\n') {
                sb.append("%0A");
            } else if (ch == '\r') {
                sb.append("%0D");
            } else if (ch == '\"') {
                sb.append("%22");
            } else {
                sb.append(ch);
            }
        }
        sb.append('\"');
    }

    /**
     * A non-null transform always wins. Otherwise null and CharSequence are appended directly
     * (StringBuilder writes null as "null"), a Character is appended as a single char, and
     * anything else as its toString.
     */
    public static void appendElement(StringBuilder builder, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            builder.append((CharSequence) transform.invoke(element));
            return;
        }
        if (element == null || element instanceof CharSequence) {
            builder.append((CharSequence) element);
            return;
        }
        if (element instanceof Character) {
            builder.append(((Character) element).charValue());
            return;
        }
        builder.append((CharSequence) element.toString());
    }

    // XORs every readable segment of the cursor with the repeating key
    public static void toggleMask(ByteCursor cursor, byte[] key) {
        int length = key.length;
        int keyIndex = 0;
        long offset;
        do {
            byte[] data = cursor.data;
            int position = cursor.start;
            int end = cursor.end;
            if (data != null) {
                while (position < end) {
                    // keyIndex carries over between segments, so the key keeps going across them.
                    // With a 4-byte key and a 6-byte first segment, the next segment starts at
                    // key[2].
                    int wrapped = keyIndex % length;
                    data[position] ^= key[wrapped];
                    position++;
                    keyIndex = wrapped + 1;
                }
            }
            long currentOffset = cursor.offset;
            Buffer buffer = cursor.buffer;
            buffer.getClass();
            // Reaching the buffer's size after a segment raises the "no more bytes" state error
            // through throwState.
            if (currentOffset == buffer.size) {
                KeyedTask.throwState("no more bytes");
                return;
            }
            // offset -1 means the cursor has no position yet, so the seek starts at 0. Otherwise
            // it moves just past the segment that was processed. The loop ends when seek returns
            // -1.
            offset = cursor.offset;
        } while (cursor.seek(offset == -1L ? 0L : offset + (cursor.end - cursor.start)) != -1);
    }

    // Waits for the next node to time out; returns the head when the queue stayed idle long enough
    public static WatchdogTimeout awaitTimeout() throws InterruptedException {
        // head is a sentinel whose next is the earliest node. Condition.await requires the caller
        // to hold the lock that owns the condition.
        WatchdogTimeout head = WatchdogTimeout.head;
        head.getClass();
        WatchdogTimeout node = head.next;
        if (node == null) {
            long startNanos = System.nanoTime();
            WatchdogTimeout.condition.await(WatchdogTimeout.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            WatchdogTimeout currentHead = WatchdogTimeout.head;
            currentHead.getClass();
            // The head is returned only if the queue is still empty and the whole idle period
            // really passed. A wake-up that comes early or finds a new node returns null so the
            // caller checks again.
            if (currentHead.next == null && System.nanoTime() - startNanos >= WatchdogTimeout.IDLE_TIMEOUT_NANOS) {
                return WatchdogTimeout.head;
            }
            return null;
        }
        long now = System.nanoTime();
        long waitNanos = node.timeoutAt - now;
        // The first node is not due yet, so this waits at most until its deadline and returns
        // null; a signal can end the wait sooner.
        if (waitNanos > 0L) {
            WatchdogTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        WatchdogTimeout currentHead = WatchdogTimeout.head;
        currentHead.getClass();
        // The node that is due is removed from the front, and its next link is cleared before it
        // is handed back.
        currentHead.next = node.next;
        node.next = null;
        return node;
    }

    /**
     * ORing offset and byteCount catches either one being negative in one test. size - offset <
     * byteCount avoids the overflow that offset + byteCount could cause. Example: size 10, offset
     * 4, byteCount 7 gives 6 < 7, so it throws.
     */
    public static final void checkOffsetBounds(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * Accepts radix 2 through 36 inclusive; 37 and above, or below 2, throw.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36, 1));
        }
    }

    /**
     * A null closeable is ignored. Without a cause, close errors propagate. With a cause, they are
     * added to it as suppressed, so the original failure stays the one thrown.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeException) {
                ViewFactory.addSuppressed(cause, closeException);
            }
        }
    }

    // Flag 8 marks a padded frame whose first byte holds the padding length
    public static int lengthWithoutPadding(int length, int flags, int padding) throws IOException {
        // Example: length 10 with flag 8 leaves 9 after the padding-length byte, and padding 3
        // leaves 6 bytes of payload. Padding larger than what remains is a protocol error.
        if ((flags & 8) != 0) {
            length--;
        }
        if (padding > length) {
            throw new IOException("PROTOCOL_ERROR padding " + padding + " > remaining length " + length);
        }
        return length - padding;
    }

    /**
     * Recomputes both buttons from the current inputs and the busy flag. The send button shows the
     * per-email cooldown (30 seconds left gives "Отправить повторно через 30 с") and works only
     * when not busy, with no cooldown and a non-blank email. Submit also needs a code of exactly 6
     * characters and a password of at least 8. Disabled buttons drop to 0.45 alpha.
     */
    public static final void updateSubmitState(MainActivity mainActivity, EditText emailInput, Button sendButton, BooleanRef busy, EditText codeInput, EditText passwordInput, Button submitButton) {
        long cooldown = mainActivity.getSession().getRemainingSeconds(emailInput.getText().toString());
        sendButton.setText(cooldown > 0 ? "Отправить повторно через " + cooldown + " с" : "Отправить письмо");
        sendButton.setEnabled(!busy.value && cooldown == 0 && !StringUtils.isBlank(emailInput.getText()));
        float alpha = 1.0f;
        sendButton.setAlpha(sendButton.isEnabled() ? 1.0f : 0.45f);
        emailInput.setEnabled(!busy.value);
        codeInput.setEnabled(!busy.value);
        passwordInput.setEnabled(!busy.value);
        submitButton.setEnabled((busy.value || StringUtils.isBlank(emailInput.getText()) || codeInput.getText().length() != 6 || passwordInput.getText().length() < 8) ? false : true);
        if (!submitButton.isEnabled()) {
            alpha = 0.45f;
        }
        submitButton.setAlpha(alpha);
    }

    public static final void addSessionInfo(LinearLayout linearLayout, MainActivity mainActivity) {
        String sessionId;
        try {
            // Takes the second dot-separated part of a JWT-style refresh token (its payload) and
            // decodes it as URL-safe Base64. Any failure, including a token with no dot, lands in
            // the catch.
            String payload = (String) StringUtils.split(ChatUi.optStringOrDefault(mainActivity.getSession().sessionData, "refreshToken", ""), new char[]{'.'}).get(1);
            byte[] decoded = Base64.decode(payload, Base64.URL_SAFE);
            decoded.getClass();
            Charset charset = Charsets.UTF_8;
            sessionId = ChatUi.optStringOrDefault(new JSONObject(new String(decoded, charset)), "jti", "");
        } catch (Throwable ignored) {
            // Failures are swallowed, so the session info is still loaded, just with an empty id.
            sessionId = "";
        }
        // The decoded "jti" value goes to the DialogUpdater; ActivityTask selector 2 does the
        // loading through runOrFallback.
        runOrFallback(new ActivityTask(mainActivity, 2), new DialogUpdater(linearLayout, mainActivity, sessionId), linearLayout, mainActivity);
    }

    /**
     * None of the static helpers above call these abstract members; a subclass must provide them
     * before any instance can exist.
     */
    public abstract long byteCount();

    public abstract void consume(ByteSink byteSink);

    public abstract MediaType getState();
}
