/*
 * Provides static helpers for the chat screen of MainActivity: the message composer, voice
 * recording, a line-based Markdown-to-spans renderer, popup menus, editing of saved memories
 * through GraphQL mutations, file download and sharing, plus general collection, range, clamp,
 * timing and TLS handshake utilities. The composer path centres on renderComposer, which builds
 * the input card and stores it in activity.contentLayout and activity.inputField. refreshComposer
 * removes that card and rebuilds it while keeping focus and selection. toggleVoiceRecording calls
 * refreshComposer after each state change so the mic button matches activity.recorder. Shared
 * state lives on the activity (page, recorder, recordingFile, popup, history, model); because
 * these methods touch views they must run on the UI thread, and network work goes through
 * activity.runInBackground.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.MediaActivity;
import pro.fennovio.R;

public abstract class ChatUtilsKt {

    /**
     * Shared zero-length result returned by toObjectArray for empty collections, so no new array
     * is allocated in that case.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Acts as a toggle keyed on activity.recorder: a non-null recorder means a recording is
     * running and this call stops it; a null recorder means this call starts a new one. Each path
     * ends by calling refreshComposer so the mic button switches between its mic and stop icons,
     * since renderComposer picks the icon from whether activity.recorder is null.
     */
    public static final void toggleVoiceRecording(MainActivity activity) {
        MediaRecorder mediaRecorder = activity.recorder;
        if (mediaRecorder != null) {
            // Cleared before stop() so that a failing stop still leaves the activity in the
            // not-recording state.
            activity.recorder = null;
            try {
                // stop() can throw a RuntimeException, as the toast below treats it for a
                // recording that is too short; in that case the recorder is released, the partial
                // file is deleted and nothing is sent.
                mediaRecorder.stop();
            } catch (RuntimeException unused) {
                mediaRecorder.release();
                File file = activity.recordingFile;
                if (file != null) {
                    file.delete();
                }
                UiFactory.showToast(activity, "Запись слишком короткая");
                refreshComposer(activity);
                return;
            }
            mediaRecorder.release();
            File file2 = activity.recordingFile;
            if (file2 == null) {
                return;
            }
            // A successful stop hands the finished file to a background task, with CallbackHandler
            // as its completion callback; the composer is refreshed right away so the mic icon
            // returns while that task runs.
            activity.runInBackground(true, new ActivityTask2(activity, file2, 2), new CallbackHandler(activity, 3));
            refreshComposer(activity);
            return;
        }
        // Without the microphone permission this only requests it (request code 102) and returns;
        // nothing is recorded on this tap, so the user has to tap again once permission is
        // granted.
        if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 102);
            return;
        }
        try {
            // Each recording gets a fresh temp file in the cache directory with the .m4a suffix;
            // an IOException here is rethrown unchecked rather than reported to the user.
            activity.recordingFile = File.createTempFile("speech-", ".m4a", activity.getCacheDir());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        try {
            MediaRecorder createRecorder;
            // On SDK 31 and above the recorder comes from MediaRecorderFactory with the activity
            // as context; older versions use the no-argument constructor.
            if (Build.VERSION.SDK_INT >= 31) {
                createRecorder = MediaRecorderFactory.createRecorder(activity);
            } else {
                createRecorder = new MediaRecorder();
            }
            // Stored at once, so the catch below releases it when a later step fails.
            activity.recorder = createRecorder;
            // The source, format and encoder must be set before setOutputFile and prepare, in this
            // order, or MediaRecorder rejects the calls with an exception that lands in the catch
            // below.
            createRecorder.setAudioSource(1);
            createRecorder.setOutputFormat(2);
            createRecorder.setAudioEncoder(3);
            File file3 = activity.recordingFile;
            createRecorder.setOutputFile(file3.getAbsolutePath());
            // Recording is capped at 120000 ms, two minutes; RecordingInfoListener receives the
            // recorder's info events, such as reaching this limit.
            createRecorder.setMaxDuration(120000);
            createRecorder.setOnInfoListener(new RecordingInfoListener(activity));
            createRecorder.prepare();
            createRecorder.start();
            refreshComposer(activity);
        } catch (Exception unused2) {
            MediaRecorder mediaRecorder2 = activity.recorder;
            if (mediaRecorder2 != null) {
                mediaRecorder2.release();
            }
            activity.recorder = null;
            File file4 = activity.recordingFile;
            if (file4 != null) {
                file4.delete();
            }
            UiFactory.showToast(activity, "Не удалось включить микрофон");
        }
    }

    /**
     * Only rebuilds while activity.page is "chat"; on any other page the call does nothing. Focus
     * and selection are read before the old card is removed, because renderComposer creates a new
     * EditText and the old one is discarded.
     */
    public static final void refreshComposer(MainActivity activity) {
        if (areEqual(activity.page, "chat")) {
            EditText editText = activity.inputField;
            boolean zHasFocus = editText != null ? editText.hasFocus() : false;
            EditText editText2 = activity.inputField;
            int selectionStart = editText2 != null ? editText2.getSelectionStart() : 0;
            EditText editText3 = activity.inputField;
            int selectionEnd = editText3 != null ? editText3.getSelectionEnd() : selectionStart;
            LinearLayout linearLayout = activity.contentLayout;
            if (linearLayout != null) {
                // Removing the previous card first stops renderComposer from stacking a second
                // composer onto the root.
                activity.getRoot().removeView(linearLayout);
            }
            renderComposer(activity);
            EditText editText4 = activity.inputField;
            if (editText4 != null && zHasFocus && editText4.isEnabled()) {
                editText4.requestFocus();
                // The new field may hold different text, since its draft is reloaded, so both ends
                // of the selection are clamped to its length. For example, a selection of 10..12
                // on a field that now holds 4 characters becomes 4..4. Focus is restored only if
                // the old field had it and the new one is enabled.
                editText4.setSelection(clampInt(selectionStart, editText4.length()), clampInt(selectionEnd, editText4.length()));
            }
        }
    }

    /**
     * Converts Markdown text line by line into one SpannableStringBuilder. Fence lines toggle a
     * code mode and are dropped; code lines get a monospace span. Other lines first have a
     * heading, quote, bullet or rule prefix handled, then two inline passes run over them. Links
     * become ClickableLink spans that pass their URL to the callback.
     */
    public static SpannableStringBuilder renderMarkdown(String str, Function1 callback) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Iterator it = StringUtils.lines(str).iterator();
        // true while inside a fenced code block
        boolean z = false;
        int i2 = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i3 = i2 + 1;
            // The index counts lines and only guards against int overflow; it is otherwise used
            // just to skip the newline before the first line.
            if (i2 < 0) {
                throwIndexOverflow();
                throw null;
            }
            String str2 = (String) next;
            // A line whose trimmed text starts with ``` or ~~~ flips the code-block flag, and the
            // fence line itself adds no text; an unclosed fence leaves every following line in
            // code mode.
            if (StringUtils.startsWithOptionalIgnoreCase(StringUtils.trim(str2).toString(), "```", false) || StringUtils.startsWithOptionalIgnoreCase(StringUtils.trim(str2).toString(), "~~~", false)) {
                z = !z;
            } else {
                // Lines are joined with '\n' only when something has already been written, so
                // leading fence lines do not produce a blank first line.
                if (i2 > 0 && spannableStringBuilder.length() > 0) {
                    spannableStringBuilder.append('\n');
                }
                // Marks where this line's output begins; the second inline pass and the heading
                // and quote spans all work from this offset to the current end.
                int length = spannableStringBuilder.length();
                if (!z) {
                    // The three prefix patterns are tried in a fixed order (heading, then quote,
                    // then bullet), so a line that matches more than one is handled only as the
                    // first.
                    Pattern patternCompile = Pattern.compile("^(#{1,6})\\s+");
                    Matcher matcherMatcher = patternCompile.matcher(str2);
                    MatchHit matchHitFindMatchAt = ChatUi.findMatchAt(matcherMatcher, 0, str2);
                    Pattern patternCompile2 = Pattern.compile("^\\s*>\\s?");
                    Matcher matcherMatcher2 = patternCompile2.matcher(str2);
                    MatchHit matchHitFindMatchAt2 = ChatUi.findMatchAt(matcherMatcher2, 0, str2);
                    Pattern patternCompile3 = Pattern.compile("^([ \\t]*)[-+*]\\s+");
                    Matcher matcherMatcher3 = patternCompile3.matcher(str2);
                    MatchHit matchHitFindMatchAt3 = ChatUi.findMatchAt(matcherMatcher3, 0, str2);
                    if (matchHitFindMatchAt != null) {
                        String value = matchHitFindMatchAt.matcher.group();
                        // A heading needs 1 to 6 '#' characters followed by whitespace; the whole
                        // prefix is removed here and the level is used later for the size span.
                        str2 = str2.substring(value.length());
                    } else if (matchHitFindMatchAt2 != null) {
                        String value2 = matchHitFindMatchAt2.matcher.group();
                        str2 = str2.substring(value2.length());
                    } else if (matchHitFindMatchAt3 != null) {
                        Object obj = ((MatchGroups) matchHitFindMatchAt3.getGroups()).get(1);
                        String value3 = matchHitFindMatchAt3.matcher.group();
                        String strSubstring = str2.substring(value3.length());
                        // A bullet keeps its leading indentation (group 1) and replaces the '-',
                        // '+' or '*' marker with "• ". For example, "  - item" becomes "  • item".
                        str2 = obj + "• " + strSubstring;
                    } else {
                        // A line made only of three or more of the same '-', '*' or '_' character,
                        // with optional spaces between them (for example "- - -" or "***"), is
                        // drawn as a fixed line of box-drawing characters.
                        Pattern patternCompile4 = Pattern.compile("([-*_])(?:\\s*\\1){2,}");
                        String string = StringUtils.trimEnd(str2).toString();
                        if (patternCompile4.matcher(string).matches()) {
                            str2 = "────────────";
                        }
                    }
                    // First inline pass: one alternation finds links [text](url) (groups 1 and 2),
                    // **bold** (group 3) and `code` (group 4). Text between matches is copied
                    // unchanged and each match is replaced by its inner text plus a span.
                    MatchIterator it2 = new MatchIterator(Regex.findAll(new Regex("\\[([^]]+)]\\(([^)]+)\\)|\\*\\*(.+?)\\*\\*|`([^`]+)`"), str2));
                    int i4 = 0;
                    while (it2.hasNext()) {
                        MatchHit matchHit = (MatchHit) it2.next();
                        IndexRange indexRangeRange = matchHit.range();
                        MatchValues matchValues = matchHit.matchValues;
                        String strSubstring2 = str2.substring(i4, indexRangeRange.first);
                        spannableStringBuilder.append((CharSequence) strSubstring2);
                        int length2 = spannableStringBuilder.length();
                        if (matchValues.group(1) != null) {
                            spannableStringBuilder.append((CharSequence) ((MatchGroups) matchHit.getGroups()).get(1));
                            // The link span covers only the visible link text; the URL from group
                            // 2 is kept inside ClickableLink and passed to the callback.
                            spannableStringBuilder.setSpan(new ClickableLink((String) ((MatchGroups) matchHit.getGroups()).get(2), callback), length2, spannableStringBuilder.length(), 33);
                        } else if (matchValues.group(3) != null) {
                            spannableStringBuilder.append((CharSequence) ((MatchGroups) matchHit.getGroups()).get(3));
                            spannableStringBuilder.setSpan(new StyleSpan(1), length2, spannableStringBuilder.length(), 33);
                        } else {
                            spannableStringBuilder.append((CharSequence) ((MatchGroups) matchHit.getGroups()).get(4));
                            spannableStringBuilder.setSpan(new TypefaceSpan("monospace"), length2, spannableStringBuilder.length(), 33);
                        }
                        // Moves the copy position just past the match, so the next gap, or the
                        // tail appended below, starts after it.
                        i4 = matchHit.range().last + 1;
                    }
                    String strSubstring3 = str2.substring(i4);
                    spannableStringBuilder.append((CharSequence) strSubstring3);
                    // Second pass, run only on this line's already written text: ~~strike~~ (group
                    // 1), *italic* (group 2, with lookarounds rejecting neighbouring '*') and
                    // _italic_ (group 3, only when not next to word characters). Its offsets are
                    // relative to the line start and are shifted by length below.
                    List listCollect = ListUtils.toList(Regex.findAll(new Regex("~~([^~]+)~~|(?<!\\*)\\*([^*]+)\\*(?!\\*)|(?<![\\w_])_([^_]+)_(?![\\w_])"), spannableStringBuilder.subSequence(length, spannableStringBuilder.length()).toString()));
                    // walk the matches backwards so earlier offsets stay valid after replacing
                    Iterator reverseIterator = new MatchGroups(1, listCollect).iterator();
                    while (true) {
                        ListIterator listIterator = ((ReverseIterator) reverseIterator).listIterator;
                        if (!listIterator.hasPrevious()) {
                            break;
                        }
                        MatchHit matchHit2 = (MatchHit) listIterator.previous();
                        IndexRange indexRangeRange2 = matchHit2.range();
                        MatchValues matchValues2 = matchHit2.matchValues;
                        // Converts the match range to builder offsets, with i6 exclusive. For
                        // example, with the line starting at 40 and a match at 3..9, the replaced
                        // range is 43..50.
                        int i5 = indexRangeRange2.first + length;
                        int i6 = matchHit2.range().last + length + 1;
                        // Matches overlapping a code or link span from the first pass are left as
                        // literal text, so markers inside `code` or link text are not styled.
                        if (spannableStringBuilder.getSpans(i5, i6, TypefaceSpan.class).length == 0 && spannableStringBuilder.getSpans(i5, i6, ClickableSpan.class).length == 0) {
                            // The strikethrough case is recognised by group 1 being present; the
                            // other two groups both produce StyleSpan(2).
                            int iGroup = matchValues2.group(1) != null ? 1 : 0;
                            MatchGroup group = matchValues2.group(1);
                            String str3;
                            if (group != null) {
                                str3 = group.value;
                            } else {
                                MatchGroup group2 = matchValues2.group(2);
                                if (group2 != null) {
                                    str3 = group2.value;
                                } else {
                                    str3 = (String) ((MatchGroups) matchHit2.getGroups()).get(3);
                                }
                            }
                            // Replacing shrinks the text by the marker characters, which is why
                            // the matches are handled from last to first: earlier matches keep
                            // their computed offsets.
                            spannableStringBuilder.replace(i5, i6, str3);
                            spannableStringBuilder.setSpan(iGroup != 0 ? new StrikethroughSpan() : new StyleSpan(2), i5, str3.length() + i5, 33);
                        }
                    }
                    // The quote bar is added only when the quoted line has some content left after
                    // the prefix is removed.
                    if (matchHitFindMatchAt2 != null && spannableStringBuilder.length() > length) {
                        spannableStringBuilder.setSpan(new QuoteSpan(), length, spannableStringBuilder.length(), 33);
                    }
                    if (matchHitFindMatchAt != null) {
                        spannableStringBuilder.setSpan(new StyleSpan(1), length, spannableStringBuilder.length(), 33);
                        // Heading size drops 0.03 per level from 1.22. For example "#" gives 1.19,
                        // "##" gives 1.16 and "######" gives 1.04, all applied over the whole line
                        // together with StyleSpan(1).
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.22f - (((String) ((MatchGroups) matchHitFindMatchAt.getGroups()).get(1)).length() * 0.03f)), length, spannableStringBuilder.length(), 33);
                    }
                } else {
                    spannableStringBuilder.append((CharSequence) str2);
                    spannableStringBuilder.setSpan(new TypefaceSpan("monospace"), length, spannableStringBuilder.length(), 33);
                }
            }
            i2 = i3;
        }
        return spannableStringBuilder;
    }

    /**
     * Binary search over index.starts, limited to the first index.ends.length entries, which must
     * be sorted ascending. An exact hit on offset + 1 returns its index; otherwise it returns the
     * insertion point. With strictly increasing starts, both cases equal the number of starts that
     * are <= offset. Example with starts [0, 5, 10]: offset 3 gives 1, offset 4 gives 1 (exact hit
     * on 5), and offset 5 gives 2.
     */
    public static final int lineForOffset(LineIndex index, int offset) {
        int[] iArr = index.starts;
        int i2 = offset + 1;
        int length = index.ends.length;
        int high = length - 1;
        int low = 0;
        int mid;
        // binary search for offset + 1 among the line starts
        while (true) {
            if (low > high) {
                mid = -low - 1;
                break;
            }
            mid = (low + high) >>> 1;
            int value = iArr[mid];
            if (value < i2) {
                low = mid + 1;
                continue;
            }
            if (value <= i2) {
                break;
            }
            high = mid - 1;
        }
        // A miss leaves mid at -low - 1, and ~mid turns it back into low, the insertion point.
        return mid >= 0 ? mid : ~mid;
    }

    public static final void setupMemoryPanel(LinearLayout linearLayout, MainActivity activity) {
        // Passes an ActivityTask and a SettingsSectionBinder for this panel to
        // ChatLayouts.runOrFallback, which decides how the memory section is filled.
        ChatLayouts.runOrFallback(new ActivityTask(activity, 27), new SettingsSectionBinder(linearLayout, activity, 6), linearLayout, activity);
    }

    /**
     * Appends an editor block (multi-line text field plus a row with a confirm button and a Cancel
     * button) to linearLayout2. z selects between creating a new memory ("Add") and editing an
     * existing one ("Save"), and i is the memory index passed through to MemoryEditListener.
     * boolTask is the shared in-flight flag that sendMemoryMutation also checks.
     */
    public static final void addMemoryEditor(final MainActivity mainActivity, final BooleanRef boolTask, final ArrayList arrayList, final TextView textView, final LinearLayout linearLayout, LinearLayout linearLayout2, String str, final boolean z, final int i, final Task u) {
        final LinearLayout linearLayoutCreateLinearLayout = UiFactory.createVerticalLayout(mainActivity);
        final EditText editTextCreateEditText = UiFactory.createTextInputWithDefaults(4, z ? "Новая памятка..." : "Текст памятки", str, mainActivity, false);
        editTextCreateEditText.setMinLines(2);
        editTextCreateEditText.setGravity(8388659);
        editTextCreateEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editTextCreateEditText.setContentDescription(z ? "Новая памятка" : "Текст памятки");
        linearLayoutCreateLinearLayout.addView(editTextCreateEditText);
        ViewGroup viewGroupCreateRowGroup = UiFactory.createHorizontalRow(mainActivity);
        Button buttonCreateButton = UiFactory.createButton(mainActivity, z ? "Добавить" : "Сохранить", new MemoryEditListener(editTextCreateEditText, z, i, linearLayoutCreateLinearLayout, boolTask, arrayList, textView, mainActivity, linearLayout));
        UiFactory.styleAccentButton(buttonCreateButton, mainActivity);
        // Zero width with weight 1 on both buttons splits the row evenly, with a 6 dp gap after
        // the confirm button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginEnd(UiFactory.dp(mainActivity, 6));
        viewGroupCreateRowGroup.addView(buttonCreateButton, layoutParams);
        // Cancel runs an ActivityTask2 built from the shared flag and the task u, rather than
        // touching the views directly.
        viewGroupCreateRowGroup.addView(UiFactory.createButton(mainActivity, "Отмена", new ActivityTask2(boolTask, u, 10)), new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayoutCreateLinearLayout.addView(viewGroupCreateRowGroup);
        linearLayout2.addView(linearLayoutCreateLinearLayout);
    }

    /**
     * boolTask.value works as a single-shot guard: the first call disables every control and sends;
     * repeated taps return early until the callback resets the flag.
     */
    public static final void sendMemoryMutation(BooleanRef boolTask, ArrayList arrayList, TextView textView, MainActivity activity, LinearLayout linearLayout, String str, int i, String str2, LinearLayout linearLayout2) {
        // str picks the mutation: "add" sends AddMyMemory with content str2, "replace" sends
        // ReplaceMyMemory with index i and content str2, and any other value sends RemoveMyMemory
        // with index i. Every mutation asks for the updated memories list in its response.
        if (boolTask.value) {
            return;
        }
        boolTask.value = true;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((View) it.next()).setEnabled(false);
        }
        if (linearLayout2 != null) {
            int childCount = linearLayout2.getChildCount();
            int i2 = 0;
            while (i2 < childCount) {
                linearLayout2.getChildAt(i2).setEnabled(false);
                i2++;
            }
        }
        // Disables the controls passed in arrayList and every direct child of linearLayout2, and
        // hides textView, before the request goes out; FormActionCallback receives all of these
        // views so it can update them when the request finishes.
        textView.setVisibility(8);
        String str3 = "mutation RemoveMyMemory($index: Int!) {\n    removeMyMemory(index: $index) {\n      memories\n    }\n  }";
        if (str.equals("add")) {
            str3 = "mutation AddMyMemory($content: String!) {\n    addMyMemory(content: $content) {\n      memories\n    }\n  }";
        } else if (str.equals("replace")) {
            str3 = "mutation ReplaceMyMemory($index: Int!, $content: String!) {\n    replaceMyMemory(index: $index, content: $content) {\n      memories\n    }\n  }";
        }
        // RenameAction sends the chosen mutation text with the index and content in the
        // background; the true flag is forwarded to runInBackground as given.
        activity.runInBackground(true, new RenameAction(activity, str3, i, str2), new FormActionCallback(boolTask, linearLayout, linearLayout2, textView, arrayList, activity));
    }

    public static final void shareText(MainActivity activity, String str) {
        // Wraps a plain-text ACTION_SEND intent in a chooser, so the user picks the target app
        // each time.
        activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", str), "Поделиться"));
    }

    /**
     * Returns a new range with the same first and last but step magnitude i, keeping the direction
     * of the original step. For example, a range with step -1 and i = 2 gets step -2. Values of i
     * that are zero or negative are rejected.
     */
    public static IndexRange withStep(IndexRange intProgression, int i) {
        if (!(i > 0)) {
            throw new IllegalArgumentException(("Step must be positive, was: " + i + '.').toString());
        }
        int i2 = intProgression.first;
        int i3 = intProgression.last;
        int i4 = intProgression.step;
        if (i4 <= 0) {
            i = -i;
        }
        return new IndexRange(i2, i3, i);
    }

    public static void throwIndexOverflow() {
        // Called where an int index counter has wrapped below zero while enumerating a collection.
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * ResultFailure wraps a caught exception; this rethrows it unchecked and returns normally for
     * any other value.
     */
    public static final void throwOnFailure(Object obj) {
        if (obj instanceof ResultFailure) {
            throw sneakyThrow(((ResultFailure) obj).exception);
        }
    }

    /**
     * Throws a MessageException naming the uninitialized lateinit property. It first cuts the
     * stack trace up to and including the last frame of this class, so the trace starts at the
     * caller. If no frame matches, i stays -1 and the full trace is kept.
     */
    public static void throwUninitialized(String str) {
        String message = "lateinit property " + str + " has not been initialized";
        MessageException expression = new MessageException(message);
        StackTraceElement[] stackTrace = expression.getStackTrace();
        String className = ChatUtilsKt.class.getName();
        int length = stackTrace.length;
        int i = -1;
        for (int i2 = 0; i2 < length; i2++) {
            if (className.equals(stackTrace[i2].getClassName())) {
                i = i2;
            }
        }
        int i3 = i + 1;
        expression.setStackTrace(Arrays.copyOfRange(stackTrace, i3, length));
        throw expression;
    }

    /**
     * Copies a collection into a new Object[], tolerating a size that changes during iteration. It
     * starts from size(), grows the array when more elements arrive and trims it when fewer do.
     * Empty input returns the shared EMPTY_ARRAY.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size == 0) {
            return EMPTY_ARRAY;
        }
        Iterator it = collection.iterator();
        if (!it.hasNext()) {
            return EMPTY_ARRAY;
        }
        Object[] objArr = new Object[size];
        int i = 0;
        while (true) {
            int i2 = i + 1;
            objArr[i] = it.next();
            if (i2 >= objArr.length) {
                if (!it.hasNext()) {
                    return objArr;
                }
                // The array grows to about 1.5 times plus one. For example, 4 elements give ((4 *
                // 3) + 1) >>> 1 = 6. If that arithmetic overflows, the size is capped at
                // 2147483645, and an array already at that cap throws OutOfMemoryError.
                int i3 = ((i2 * 3) + 1) >>> 1;
                if (i3 <= i2) {
                    if (i2 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                    i3 = 2147483645;
                }
                objArr = Arrays.copyOf(objArr, i3);
            } else if (!it.hasNext()) {
                // Iteration ended before the array was full, so only the filled prefix is
                // returned.
                return Arrays.copyOf(objArr, i2);
            }
            i = i2;
        }
    }

    /**
     * Follows the Collection.toArray(T[]) contract: objArr is reused when it is large enough, and
     * otherwise a new array of its component type is made. When objArr has spare room after the
     * last element, that slot is set to null. For example, 2 elements copied into a length-5 array
     * fill slots 0 and 1 and null slot 2.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] objArr) {
        Object[] objArrCopyOf;
        int size = collection.size();
        if (size == 0) {
            // An empty collection still nulls the first slot of a non-empty objArr, so callers
            // reading up to the first null see no elements.
            if (objArr.length > 0) {
                objArr[0] = null;
            }
            return objArr;
        }
        Iterator it = collection.iterator();
        if (!it.hasNext()) {
            if (objArr.length > 0) {
                objArr[0] = null;
            }
            return objArr;
        }
        if (size <= objArr.length) {
            objArrCopyOf = objArr;
        } else {
            // Reflection creates an array of the caller's runtime component type, so the result
            // can be cast to the caller's typed array.
            Object objNewInstance = Array.newInstance(objArr.getClass().getComponentType(), size);
            objArrCopyOf = (Object[]) objNewInstance;
        }
        int i = 0;
        while (true) {
            int i2 = i + 1;
            objArrCopyOf[i] = it.next();
            if (i2 >= objArrCopyOf.length) {
                if (!it.hasNext()) {
                    return objArrCopyOf;
                }
                int i3 = ((i2 * 3) + 1) >>> 1;
                if (i3 <= i2) {
                    if (i2 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                    i3 = 2147483645;
                }
                // Growth uses the same 1.5x rule and the same cap as toObjectArray when the
                // collection yields more elements than size() reported.
                objArrCopyOf = Arrays.copyOf(objArrCopyOf, i3);
            } else if (!it.hasNext()) {
                // A separately allocated array is trimmed to the exact count; the caller's own
                // array is returned at full length with a null terminator instead.
                if (objArrCopyOf != objArr) {
                    return Arrays.copyOf(objArrCopyOf, i2);
                }
                objArr[i2] = null;
                return objArr;
            }
            i = i2;
        }
    }

    public static IndexRange until(int start, int end) {
        // The upper bound is exclusive; with end at Integer.MIN_VALUE, end - 1 would overflow, so an
        // empty progression is returned.
        return end <= Integer.MIN_VALUE ? IntRange.EMPTY : new IndexRange(start, end - 1, 1);
    }

    public static final void logMessage(ScheduledTask task, TaskQueue queue, String message) {
        // Pads the message, left-aligned, to 22 characters so task names line up in a column;
        // output goes through the logger at FINE level, so it appears only when that level is
        // enabled.
        TaskRunner.logger.fine(queue.name + " " + String.format("%-22s", Arrays.copyOf(new Object[]{message}, 1)) + ": " + task.name);
    }

    /**
     * Shows the items as a dropdown anchored at view, or as a single-choice dialog of the labels
     * when the anchor is null or not attached to a window, since a PopupWindow cannot be anchored
     * to a detached view. Both paths pass the chosen MenuItem to callback.
     */
    public static final void showPopupMenu(final MainActivity mainActivity, View view, String title, ArrayList arrayList, final Function1 callback) {
        if (view == null || !view.isAttachedToWindow()) {
            ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                arrayList2.add(((MenuItem) it.next()).label);
            }
            UiFactory.showSingleChoiceDialog(mainActivity, title, arrayList2, new CallbackAction(callback, arrayList, 0));
            return;
        }
        PopupWindow popupWindow = mainActivity.popup;
        // Only one popup is tracked at a time: any earlier popup is dismissed before this one
        // replaces it in mainActivity.popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LinearLayout linearLayoutCreateLinearLayout = UiFactory.createVerticalLayout(mainActivity);
        linearLayoutCreateLinearLayout.setPadding(UiFactory.dp(mainActivity, 4), UiFactory.dp(mainActivity, 4), UiFactory.dp(mainActivity, 4), UiFactory.dp(mainActivity, 4));
        // Width is 240 dp, but never wider than the screen minus 32 dp. For example, on a 1080 px
        // screen at density 3 this gives min(720, 984) = 720 px.
        final int popupWidth = Math.min(UiFactory.dp(mainActivity, 240), mainActivity.getResources().getDisplayMetrics().widthPixels - UiFactory.dp(mainActivity, 32));
        final PopupWindow popupWindow2 = new PopupWindow();
        popupWindow2.setWidth(popupWidth);
        popupWindow2.setHeight(-2);
        popupWindow2.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside or the back key dismisses the popup,
        // which then runs the dismiss listener set below.
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setElevation(UiFactory.dp(mainActivity, 8));
        ThemeColors mobileTheme = mainActivity.defaults;
        popupWindow2.setBackgroundDrawable(UiFactory.createRoundedBackground(mainActivity, mobileTheme.card, 10, mobileTheme.border));
        // The item column sits inside a KeyboardAwareScrollView that receives the anchor view, so
        // long menus scroll instead of running off the screen.
        KeyboardAwareScrollView keyboardAwareScrollView = new KeyboardAwareScrollView(mainActivity, view);
        keyboardAwareScrollView.setScrollBarStyle(33554432);
        keyboardAwareScrollView.addView(linearLayoutCreateLinearLayout);
        popupWindow2.setContentView(keyboardAwareScrollView);
        for (Object item : arrayList) {
            MenuItem menuItem = (MenuItem) item;
            String label = menuItem.label;
            boolean z = menuItem.centered;
            boolean z2 = menuItem.selected;
            Button buttonCreateButton = UiFactory.createButton(mainActivity, label, new ChatSource(popupWindow2, callback, menuItem, 0));
            // Centered items get centered text and no icon; the others are start-aligned with an
            // 18 dp icon tinted in the same colour as the text.
            buttonCreateButton.setGravity(z ? 17 : 8388627);
            buttonCreateButton.setTextSize(15.0f);
            buttonCreateButton.setMaxLines(1);
            buttonCreateButton.setEllipsize(TextUtils.TruncateAt.END);
            buttonCreateButton.setSelected(z2);
            if (z2) {
                buttonCreateButton.setBackground(UiFactory.createDefaultRoundedBackground(mainActivity, mainActivity.defaults.segment, 8, 4));
            }
            // Destructive items are red, using a darker shade in the light theme;
            // selected items use the accent colour and the rest use the activity's default colour.
            int textColor = menuItem.destructive ? Color.parseColor(mainActivity.getSession().isLightTheme() ? "#dc2626" : "#f87171") : z2 ? mainActivity.defaults.accent : mainActivity.textColor;
            buttonCreateButton.setTextColor(textColor);
            buttonCreateButton.setCompoundDrawablePadding(UiFactory.dp(mainActivity, 10));
            if (!z) {
                buttonCreateButton.setCompoundDrawablesWithIntrinsicBounds(new IconDrawable(menuItem.icon, textColor, UiFactory.dp(mainActivity, 18)), null, null, null);
            }
            linearLayoutCreateLinearLayout.addView(buttonCreateButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiFactory.dp(mainActivity, 44)));
        }
        // Stored before showing, so the dismiss listener, which receives both the activity and
        // this popup, can tell whether the stored popup is still this one.
        mainActivity.popup = popupWindow2;
        popupWindow2.setOnDismissListener(new PopupWindowDismissListener(mainActivity, popupWindow2, 0));
        // Offsetting by view width minus popup width lines up the popup's right edge with the
        // anchor's right edge, 4 dp below it. For example, a 100 px anchor and a 720 px popup give
        // an x offset of -620.
        popupWindow2.showAsDropDown(view, view.getWidth() - popupWidth, UiFactory.dp(mainActivity, 4), 8388611);
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise the first object's equals decides.
     */
    public static boolean areEqual(Object obj, Object obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }

    /**
     * Builds the composer card and adds it to the root. The card holds an optional row of
     * attachment chips, the message field, and a row with the model picker, attach, mic and
     * send/stop buttons. It writes activity.chatMode, activity.inputField and
     * activity.contentLayout, which refreshComposer depends on to remove and rebuild the card.
     */
    public static final void renderComposer(MainActivity activity) {
        JSONObject jSONObjectCurrentThread = activity.currentThread;
        ArrayList arrayList = activity.history;
        // chatMode is the current thread's id, or "new" when no thread is open; it also keys the
        // saved draft below, so each thread has its own draft.
        activity.chatMode = jSONObjectCurrentThread != null ? ChatUi.optStringOrDefault(jSONObjectCurrentThread, "id", "") : "new";
        LinearLayout linearLayoutCreateLinearLayout = UiFactory.createVerticalLayout(activity);
        ThemeColors mobileTheme = activity.defaults;
        linearLayoutCreateLinearLayout.setBackground(UiFactory.createRoundedBackground(activity, mobileTheme.card, 20, mobileTheme.border));
        linearLayoutCreateLinearLayout.setPadding(UiFactory.dp(activity, 8), UiFactory.dp(activity, 4), UiFactory.dp(activity, 8), UiFactory.dp(activity, 6));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = UiFactory.dp(activity, 8);
        linearLayoutCreateLinearLayout.setLayoutParams(layoutParams);
        // The chip row appears only when there are attachments in activity.history or an upload is
        // running; the upload label comes before the chips.
        if (!arrayList.isEmpty() || activity.isUploading()) {
            ViewGroup viewGroupCreateRowGroup = UiFactory.createHorizontalRow(activity);
            if (activity.isUploading()) {
                TextView textViewCreateTextView = UiFactory.createLabelText(activity, "Загрузка…", 13.0f);
                textViewCreateTextView.setTextColor(activity.defaults.muted);
                viewGroupCreateRowGroup.addView(textViewCreateTextView);
            }
            int i = 0;
            for (Object obj : arrayList) {
                int i2 = i + 1;
                if (i < 0) {
                    throwIndexOverflow();
                    throw null;
                }
                String str = (String) obj;
                String str2 = (String) activity.threadTitles.get(str);
                if (str2 == null) {
                    // An attachment with no stored title gets a numbered label based on its
                    // 1-based position, so the second one is numbered 2.
                    str2 = ArrayUtil.concatIntString(i2, "Вложение ");
                }
                LinearLayout linearLayoutCreateRowGroup = UiFactory.createHorizontalRow(activity);
                ThemeColors mobileTheme2 = activity.defaults;
                linearLayoutCreateRowGroup.setBackground(UiFactory.createRoundedBackground(activity, mobileTheme2.input, 8, mobileTheme2.border));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams2.rightMargin = UiFactory.dp(activity, 6);
                linearLayoutCreateRowGroup.setLayoutParams(layoutParams2);
                TextView textViewCreateTextView2 = UiFactory.createLabelText(activity, str2, 13.0f);
                textViewCreateTextView2.setMaxLines(1);
                textViewCreateTextView2.setMaxWidth(UiFactory.dp(activity, 180));
                textViewCreateTextView2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textViewCreateTextView2.setPadding(UiFactory.dp(activity, 8), 0, 0, 0);
                linearLayoutCreateRowGroup.addView(textViewCreateTextView2);
                // Each chip has a close button whose AddAction receives the attachment id, which
                // removes that attachment.
                linearLayoutCreateRowGroup.addView(UiFactory.createIconButton(activity, "close", "Убрать вложение: ".concat(str2), new AddAction(activity, str, 7)));
                viewGroupCreateRowGroup.addView(linearLayoutCreateRowGroup);
                i = i2;
            }
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.addView(viewGroupCreateRowGroup);
            linearLayoutCreateLinearLayout.addView(horizontalScrollView);
        }
        SessionStore sessionStore = activity.getSession();
        String str3 = activity.chatMode;
        // A draft saved under "draft:" plus chatMode wins; if it is blank, the thread's own
        // inputDraft field is used, and a missing thread yields an empty field.
        String str4 = sessionStore.prefs.getString("draft:".concat(str3), "");
        String str5 = str4;
        if (StringUtils.isBlank(str4)) {
            JSONObject jSONObject = activity.currentThread;
            String strOptStringOrDefault = jSONObject != null ? ChatUi.optStringOrDefault(jSONObject, "inputDraft", "") : null;
            str5 = strOptStringOrDefault == null ? "" : strOptStringOrDefault;
        }
        EditText editTextCreateEditText = UiFactory.createTextInputWithDefaults(4, "Сообщение…", str5, activity, false);
        editTextCreateEditText.setInputType(147457);
        editTextCreateEditText.setImeOptions(1073741824);
        editTextCreateEditText.setGravity(8388659);
        editTextCreateEditText.setMaxLines(4);
        editTextCreateEditText.setMinLines(1);
        editTextCreateEditText.setMinimumHeight(UiFactory.dp(activity, 52));
        editTextCreateEditText.setHorizontallyScrolling(false);
        editTextCreateEditText.setIncludeFontPadding(false);
        editTextCreateEditText.setBackground(null);
        // The field is disabled while a reply is being generated or a file is uploading; the
        // attach and mic buttons below use the same condition.
        editTextCreateEditText.setEnabled((activity.hasActiveGeneration() || activity.isUploading()) ? false : true);
        ViewGroup.LayoutParams layoutParams3 = editTextCreateEditText.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams3).bottomMargin = 0;
        activity.inputField = editTextCreateEditText;
        linearLayoutCreateLinearLayout.addView(editTextCreateEditText);
        MaxWidthLayout chatInputRow = new MaxWidthLayout(activity);
        chatInputRow.setOrientation(0);
        chatInputRow.setGravity(16);
        // Looks up the entry in activity.messages whose "id" equals activity.model, to use its
        // title on the model button.
        Iterator it = activity.messages.iterator();
        Object jSONObject2;
        while (true) {
            if (!it.hasNext()) {
                jSONObject2 = null;
                break;
            }
            Object next = it.next();
            if (ChatUi.optStringOrDefault((JSONObject) next, "id", "").equals(activity.model)) {
                jSONObject2 = next;
                break;
            }
        }
        JSONObject jSONObject3 = (JSONObject) jSONObject2;
        // Shows the matching model's label; with no match it shows the raw model id, with "auto"
        // shown as "Авто".
        Button buttonCreateButton = UiFactory.createButton(activity, jSONObject3 != null ? UiFactory.getChatTitle(jSONObject3) : areEqual(activity.model, "auto") ? "Авто" : activity.model, new ActivityTask(activity, 15));
        buttonCreateButton.setContentDescription("Выбор модели");
        buttonCreateButton.setMaxLines(1);
        buttonCreateButton.setEllipsize(TextUtils.TruncateAt.END);
        buttonCreateButton.setGravity(8388627);
        buttonCreateButton.setTextColor(activity.defaults.accent);
        buttonCreateButton.setCompoundDrawablePadding(UiFactory.dp(activity, 4));
        buttonCreateButton.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconDrawable("chevron", activity.defaults.accent, UiFactory.dp(activity, 14)), null);
        buttonCreateButton.setBackground(UiFactory.createRoundedBackground(activity, 0, 8, activity.defaults.border));
        // Changing the model is blocked only during generation, not during upload, and the
        // disabled state is shown at half opacity.
        buttonCreateButton.setEnabled(!activity.hasActiveGeneration());
        buttonCreateButton.setAlpha(buttonCreateButton.isEnabled() ? 1.0f : 0.5f);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiFactory.dp(activity, 40));
        chatInputRow.addView(buttonCreateButton, layoutParams4);
        // A zero-width spacer with weight 1 pushes the attach, mic and send buttons to the end of
        // the row.
        chatInputRow.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        View viewCreateIconButton = UiFactory.createIconButton(activity, "paperclip", "Прикрепить файл", new ActivityTask(activity, 16));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(UiFactory.dp(activity, 44), UiFactory.dp(activity, 44));
        layoutParams5.setMarginStart(UiFactory.dp(activity, 4));
        viewCreateIconButton.setLayoutParams(layoutParams5);
        viewCreateIconButton.setEnabled((activity.hasActiveGeneration() || activity.isUploading()) ? false : true);
        viewCreateIconButton.setAlpha(viewCreateIconButton.isEnabled() ? 1.0f : 0.45f);
        chatInputRow.addView(viewCreateIconButton);
        View viewCreateIconButton2 = UiFactory.createIconButton(activity, activity.recorder == null ? "mic" : "stop", activity.recorder == null ? "Микрофон" : "Завершить запись", new ActivityTask(activity, 17));
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(UiFactory.dp(activity, 44), UiFactory.dp(activity, 44));
        layoutParams6.setMarginStart(UiFactory.dp(activity, 4));
        viewCreateIconButton2.setLayoutParams(layoutParams6);
        viewCreateIconButton2.setEnabled((activity.hasActiveGeneration() || activity.isUploading()) ? false : true);
        viewCreateIconButton2.setAlpha(viewCreateIconButton2.isEnabled() ? 1.0f : 0.5f);
        if (activity.recorder != null) {
            viewCreateIconButton2.setBackground(UiFactory.createDefaultRoundedBackground(activity, activity.defaults.segment, 22, 4));
        }
        chatInputRow.addView(viewCreateIconButton2);
        // The same button sends or stops: during generation it shows a stop icon and label,
        // otherwise send, and both cases run the same ActivityTask 18.
        Button buttonCreateIconButton = UiFactory.createIconButton(activity, activity.hasActiveGeneration() ? "stop" : "send", activity.hasActiveGeneration() ? "Остановить генерацию" : "Отправить сообщение", new ActivityTask(activity, 18));
        UiFactory.styleAccentButton(buttonCreateIconButton, activity);
        buttonCreateIconButton.setMinHeight(0);
        buttonCreateIconButton.setMinimumHeight(0);
        buttonCreateIconButton.setPadding(0, 0, 0, 0);
        buttonCreateIconButton.setForeground(new IconDrawable(activity.hasActiveGeneration() ? "stop" : "send", -1, UiFactory.dp(activity, 18)));
        // The light theme uses a fixed dark fill for this button; other themes use the accent
        // colour.
        buttonCreateIconButton.setBackground(UiFactory.createDefaultRoundedBackground(activity, activity.getSession().isLightTheme() ? Color.parseColor("#111827") : activity.defaults.accent, 18, 4));
        updateSendButton(buttonCreateIconButton, activity);
        EditText editText = activity.inputField;
        // The text watcher re-evaluates the send button as the user types, so its enabled state
        // follows the text.
        editText.addTextChangedListener(new TextWatcherAdapter(buttonCreateIconButton, activity));
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(UiFactory.dp(activity, 36), UiFactory.dp(activity, 36));
        layoutParams7.setMarginStart(UiFactory.dp(activity, 4));
        chatInputRow.addView(buttonCreateIconButton, layoutParams7);
        linearLayoutCreateLinearLayout.addView(chatInputRow);
        activity.contentLayout = linearLayoutCreateLinearLayout;
        activity.getRoot().addView(linearLayoutCreateLinearLayout);
    }

    /**
     * Decides whether the send/stop button is usable: always during generation so it can stop it,
     * never during an upload, and otherwise only when the field has non-blank text or at least one
     * attachment is attached. A disabled button is drawn at 40% opacity.
     */
    public static final void updateSendButton(Button button, MainActivity activity) {
        boolean z;
        if (activity.hasActiveGeneration()) {
            z = true;
        } else if (activity.isUploading()) {
            z = false;
        } else {
            EditText editText = activity.inputField;
            Editable editableText = editText != null ? editText.getText() : null;
            z = (editableText != null && !StringUtils.isBlank(editableText)) || !activity.history.isEmpty();
        }
        button.setEnabled(z);
        button.setAlpha(button.isEnabled() ? 1.0f : 0.4f);
    }

    /**
     * Walks source and its descendants using a ViewIterator linked to a ViewIteratorHelper; the
     * two hold references to each other and must both be wired before iteration starts. Every
     * visited view gets a PoolingTag stored under the pooling-container tag id if it lacks one.
     */
    public static final void tagPoolingViews(ViewGroup source) {
        ViewIterator viewIterator = new ViewIterator();
        ViewIteratorHelper helper = new ViewIteratorHelper(source, viewIterator);
        helper.iterator = viewIterator;
        viewIterator.nextStep = helper;
        while (viewIterator.hasNext()) {
            View view = (View) viewIterator.next();
            PoolingTag poolingTag = (PoolingTag) view.getTag(R.id.pooling_container_listener_holder_tag);
            if (poolingTag == null) {
                poolingTag = new PoolingTag();
                view.setTag(R.id.pooling_container_listener_holder_tag, poolingTag);
            }
            ArrayList arrayList = poolingTag.listeners;
            int iLastIndex = getLastIndex(arrayList);
            if (-1 < iLastIndex) {
                arrayList.get(iLastIndex);
                throw new ClassCastException();
            }
        }
    }


    /**
     * Opens the chat page, unless showEmailVerification reports that it took over the screen. It
     * sets page to "chat", which refreshComposer checks, then adds the header, the message
     * navigator and the composer in that order, and finally renders the messages.
     */
    public static final void openNewChat(MainActivity activity) {
        if (UiFactory.showEmailVerification(activity)) {
            return;
        }
        activity.page = "chat";
        JSONObject jSONObject = activity.currentThread;
        // With an open thread the title is that thread's "title" field, which may be empty; with
        // no thread it is the new-chat label.
        UiFactory.showScreen(jSONObject != null ? ChatUi.optStringOrDefault(jSONObject, "title", "") : "Новый чат", activity, true);
        UiFactory.renderChatHeader(activity);
        MessageNavigatorView messageNavigatorView = new MessageNavigatorView(activity);
        ViewGroup root = activity.getRoot();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        // Negative side margins equal to the root's padding let the navigator span the full screen
        // width, while weight 1 with zero height gives it all space left above the composer.
        layoutParams.leftMargin = -activity.getRoot().getPaddingLeft();
        layoutParams.rightMargin = -activity.getRoot().getPaddingRight();
        root.addView(messageNavigatorView, layoutParams);
        activity.messageNavigator = messageNavigatorView;
        renderComposer(activity);
        ChatUi.renderChatMessages(activity, true);
    }

    /**
     * Clamps f into [f2, f3]; a minimum larger than the maximum throws rather than picking a
     * bound.
     */
    public static float clampFloat(float f, float f2, float f3) {
        if (f2 <= f3) {
            return f < f2 ? f2 : f > f3 ? f3 : f;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + f3 + " is less than minimum " + f2 + '.');
    }

    /**
     * Clamps i into [0, i2]. For example, (-3, 5) gives 0 and (9, 5) gives 5; a negative maximum
     * throws.
     */
    public static int clampInt(int i, int i2) {
        if (i2 < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + i2 + " is less than minimum 0.");
        }
        if (i < 0) {
            return 0;
        }
        return i > i2 ? i2 : i;
    }

    /**
     * Same clamping as clampInt for longs, with 0 as the fixed lower bound.
     */
    public static long clampLong(long j, long j2) {
        if (j2 < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + j2 + " is less than minimum 0.");
        }
        if (j < 0) {
            return 0L;
        }
        return j > j2 ? j2 : j;
    }

    public static int compareInts(int i, int i2) {
        return i < i2 ? -1 : i == i2 ? 0 : 1;
    }

    /**
     * Copies in 8192-byte chunks until read returns a negative value at end of stream; neither
     * stream is flushed or closed here.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bArr = new byte[8192];
        for (int i = inputStream.read(bArr); i >= 0; i = inputStream.read(bArr)) {
            outputStream.write(bArr, 0, i);
        }
    }

    /**
     * Builds one multipart form-data part whose Content-Disposition header carries the quoted
     * field name, and the quoted file name when str2 is not null. For example, ("file", "a.txt")
     * gives form-data; name="file"; filename="a.txt", with the quoting done by
     * ChatLayouts.appendQuoted.
     */
    public static MultipartPart createFormDataPart(String str, String str2, ByteArrayRequestBody body) {
        StringBuilder sb = new StringBuilder();
        sb.append("form-data; name=");
        ChatLayouts.appendQuoted(sb, str);
        if (str2 != null) {
            sb.append("; filename=");
            ChatLayouts.appendQuoted(sb, str2);
        }
        String string = sb.toString();
        ArrayList arrayList = new ArrayList(20);
        // Checks each character of the header name against the visible ASCII range '!' to '~'.
        for (int i = 0; i < "Content-Disposition".length(); i++) {
            char cCharAt = "Content-Disposition".charAt(i);
            if ('!' <= cCharAt && cCharAt < 127) {
            } else {
                KeyedTask.throwArgumentWithObject(HttpUtils.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(cCharAt), Integer.valueOf(i), "Content-Disposition"));
                return null;
            }
        }
        arrayList.add("Content-Disposition");
        arrayList.add(StringUtils.trimEnd(string).toString());
        Headers headers = new Headers((String[]) arrayList.toArray(new String[0]));
        // Content-Type and Content-Length are rejected because the part's body supplies those
        // itself; only Content-Disposition is expected here.
        if (headers.get("Content-Type") != null) {
            KeyedTask.throwArgumentMessage("Unexpected header: Content-Type");
            return null;
        }
        if (headers.get("Content-Length") == null) {
            return new MultipartPart(headers, body);
        }
        KeyedTask.throwArgumentMessage("Unexpected header: Content-Length");
        return null;
    }

    /**
     * Queues a download in the system DownloadManager into the public Downloads directory, with a
     * visible notification. The bearer token is added only when the resolved URL starts with
     * apiClient.storage followed by '/'. Any URL outside that prefix is fetched without headers.
     */
    public static final void downloadFile(Context context, ApiClient apiClient, SessionStore sessionStore, String url, String str) {
        Map mapBearerHeaders;
        String strResolveUrl = apiClient.resolveUrl(url);
        // only send the token to our own backend
        if (StringUtils.startsWithOptionalIgnoreCase(strResolveUrl, ((String) apiClient.storage) + '/', false)) {
            mapBearerHeaders = Collections.singletonMap("Authorization", "Bearer ".concat(sessionStore.getAccessToken()));
        } else {
            mapBearerHeaders = EmptyMap.INSTANCE;
        }
        try {
            String lastPathSegment = Uri.parse(strResolveUrl).getLastPathSegment();
            // The URL's last path segment is used as the file name only if it contains a dot and
            // is shorter than 100 characters; otherwise a fixed name is chosen from the kind
            // ("image", "audio", "video", or anything else).
            if (lastPathSegment == null || !StringUtils.contains(lastPathSegment, '.') || lastPathSegment.length() >= 100) {
                lastPathSegment = null;
            }
            if (lastPathSegment == null) {
                lastPathSegment = str.equals("image") ? "acme-image.png" : str.equals("audio") ? "acme-audio.mp3" : str.equals("video") ? "acme-video.mp4" : "acme-file";
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strResolveUrl)).setTitle(lastPathSegment).setNotificationVisibility(1).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, lastPathSegment);
            Iterator it = mapBearerHeaders.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                request.addRequestHeader((String) entry.getKey(), (String) entry.getValue());
            }
            Object systemService = context.getSystemService("download");
            ((DownloadManager) systemService).enqueue(request);
            Toast.makeText(context, "Скачивание началось", 0).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), 1).show();
        }
    }

    /**
     * Formats a nanosecond duration as a right-aligned, 6-character string in µs, ms or s,
     * rounding half away from zero. For example, 1,500,000 ns gives (1500000 + 500000) / 1000000 =
     * 2, shown as "  2 ms". -1,500 ns gives (-1500 - 500) / 1000 = -2, shown as " -2 µs". The
     * seconds unit carries a trailing space so it is as wide as "ms".
     */
    public static final String formatDuration(long j) {
        Object[] objArr;
        if (j <= -999500000) {
            objArr = new Object[]{(j - 500000000) / 1000000000 + " s "};
        } else if (j <= -999500) {
            objArr = new Object[]{(j - 500000) / 1000000 + " ms"};
        } else if (j <= 0) {
            objArr = new Object[]{(j - 500) / 1000 + " µs"};
        } else if (j < 999500) {
            objArr = new Object[]{(j + 500) / 1000 + " µs"};
        } else if (j < 999500000) {
            objArr = new Object[]{(j + 500000) / 1000000 + " ms"};
        } else {
            objArr = new Object[]{(j + 500000000) / 1000000000 + " s "};
        }
        return String.format("%6s", Arrays.copyOf(objArr, 1));
    }

    /**
     * Builds a Handshake from a finished SSL session. It rejects a missing or null cipher suite
     * and a missing or "NONE" protocol. Peer certificates fall back to an empty list when the peer
     * is unverified, and local certificates fall back to an empty list when null. The peer list is
     * wrapped in PeerCertificates.
     */
    public static Handshake handshakeOf(SSLSession sSLSession) {
        List listList;
        List list = EmptyList.INSTANCE;
        String cipherSuite = sSLSession.getCipherSuite();
        if (cipherSuite != null) {
            if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
                KeyedTask.throwIoException("cipherSuite == ".concat(cipherSuite));
                return null;
            }
            CipherSuite cipherSuiteK = CipherSuite.forJavaName(cipherSuite);
            String protocol = sSLSession.getProtocol();
            if (protocol == null) {
                KeyedTask.throwState("tlsVersion == null");
                return null;
            }
            if ("NONE".equals(protocol)) {
                KeyedTask.throwIoException("tlsVersion == NONE");
                return null;
            }
            TlsVersion tlsVersionOf = ChatUi.tlsVersionOf(protocol);
            try {
                Certificate[] peerCertificates = sSLSession.getPeerCertificates();
                if (peerCertificates != null) {
                    listList = HttpUtils.immutableListOf(Arrays.copyOf(peerCertificates, peerCertificates.length));
                } else {
                    listList = list;
                }
            } catch (SSLPeerUnverifiedException unused) {
                listList = list;
            }
            Certificate[] localCertificates = sSLSession.getLocalCertificates();
            if (localCertificates != null) {
                list = HttpUtils.immutableListOf(Arrays.copyOf(localCertificates, localCertificates.length));
            }
            return new Handshake(tlsVersionOf, cipherSuiteK, list, new PeerCertificates(0, listList));
        }
        KeyedTask.throwState("cipherSuite == null");
        return null;
    }

    /**
     * Before API 31 there is no stored overscroll distance, so 0 is returned; preview builds whose
     * codename sorts at or after "S" are treated as API 31.
     */
    public static float edgeEffectDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT < 31 && ("REL".equals(Build.VERSION.CODENAME) || Build.VERSION.CODENAME.compareTo("S") < 0)) {
            return 0.0f;
        }
        return EdgeEffectApi31.getDistance(edgeEffect);
    }

    /**
     * Returns 0..size-1 with step 1, so an empty collection yields the empty range 0..-1.
     */
    public static IndexRange getIndices(Collection collection) {
        return new IndexRange(0, collection.size() - 1, 1);
    }

    /**
     * Returns -1 for an empty list, which callers compare against before indexing.
     */
    public static int getLastIndex(List list) {
        return list.size() - 1;
    }

    public static List listOfOne(Object obj) {
        List listSingletonList = Collections.singletonList(obj);
        return listSingletonList;
    }

    /**
     * No arguments gives the shared EmptyList; otherwise Arrays.asList returns a fixed-size list
     * backed by the varargs array.
     */
    public static <T> List<T> listOfAll(T... objArr) {
        if (objArr.length <= 0) {
            return EmptyList.INSTANCE;
        }
        List listAsList = Arrays.asList(objArr);
        return listAsList;
    }
    public static final void openMediaActivity(MainActivity activity, String url, String kind, String shareUrl) {
        // Starts MediaActivity with the media URL, its kind and a separate shareUrl as extras.
        activity.startActivity(new Intent(activity, MediaActivity.class).putExtra("url", url).putExtra("kind", kind).putExtra("shareUrl", shareUrl));
    }

    /**
     * On API 31 and later, or a preview build at or after "S", the framework returns the distance
     * it actually consumed. Older EdgeEffect.onPull returns nothing, so the full requested delta f
     * is reported as consumed.
     */
    public static float pullEdgeEffect(EdgeEffect edgeEffect, float f, float f2) {
        if (Build.VERSION.SDK_INT >= 31 || (!"REL".equals(Build.VERSION.CODENAME) && Build.VERSION.CODENAME.compareTo("S") >= 0)) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, f, f2);
        }
        edgeEffect.onPull(f, f2);
        return f;
    }

    /**
     * Size 0 gives the shared EmptyList and size 1 gives a new singleton; larger lists are
     * returned as the same instance, not copied.
     */
    public static final List readOnlyList(List list) {
        int size = list.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        if (size != 1) {
            return list;
        }
        return listOfOne(list.get(0));
    }


    /**
     * Removes image Markdown ![alt](url) from the text and collects the matches through a Callback
     * into a LinkedHashMap. Returns the stripped text together with the map's values in insertion
     * order.
     */
    public static final MarkdownSection parseImageMarkdown(String str) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Only http(s) URLs and /chat-media/ paths with a 24-character hex id are matched.
        Pattern patternCompile = Pattern.compile("!\\[([^\\]]*)]\\(\\s*((?:https?://[^\\s)]+)|(?:/chat-media/[a-f0-9]{24}(?:\\?[^)\\s]*)?))\\s*\\)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Callback imageCollector = new Callback(5, linkedHashMap);
        Matcher matcherMatcher = patternCompile.matcher(str);
        MatchHit matchHitFindMatchAt = ChatUi.findMatchAt(matcherMatcher, 0, str);
        if (matchHitFindMatchAt != null) {
            int length = str.length();
            StringBuilder sb = new StringBuilder(length);
            int i = 0;
            do {
                sb.append(str, i, matchHitFindMatchAt.range().first);
                // Each matched image is recorded by the callback and replaced by nothing in the
                // output, so the text just before and just after it are joined.
                imageCollector.invoke(matchHitFindMatchAt);
                sb.append((CharSequence) "");
                i = matchHitFindMatchAt.range().last + 1;
                matchHitFindMatchAt = matchHitFindMatchAt.next();
                // Stops as soon as a match reaches the end of the input, then copies whatever text
                // follows the last match.
                if (i >= length) {
                    break;
                }
            } while (matchHitFindMatchAt != null);
            if (i < length) {
                sb.append(str, i, length);
            }
            str = sb.toString();
        } else {
            // With no image match, the text is returned unchanged and the image list is empty.
            str = str.toString();
        }
        return new MarkdownSection(str, ListUtils.toList(linkedHashMap.values()));
    }

    /**
     * Any method other than GET or HEAD counts as mutating, and the comparison is case-sensitive,
     * so "get" also counts.
     */
    public static final boolean isMutatingMethod(String str) {
        return !str.equals("GET") && !str.equals("HEAD");
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure turns the cast into a no-op, so the checked throwable escapes
        // unchanged; callers write throw sneakyThrow(e) so the compiler sees that control does not
        // continue.
        throw (T) thrown;
    }
}
