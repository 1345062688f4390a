/*
 * Collapsible block that shows a message's reasoning under a toggle button. Clicks on the button
 * go to a MessageRowBuilder for this view. refresh decides whether the reasoning is visible from
 * the activity's selectedItems, not from the expanded flag. The text it shows combines the trimmed
 * reasoningContent of the assistant messages in items with the live text from source, falling back
 * to content when that live text is blank.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ReasoningView extends LinearLayout {
   public final MainActivity activity;
   public final String messageId;
   public final ChatSource source;
   /**
    * Changes only the button label; it does not decide whether the reasoning text is shown.
    */
   public boolean expanded;
   public TextView reasoningText;
   /**
    * Messages as JSONObjects; it starts as an empty list, so refresh can iterate it before any
    * messages arrive.
    */
   public List items;
   /**
    * Fallback reasoning text, used when source returns blank text.
    */
   public String content;
   public final Button toggleButton;

   public ReasoningView(MainActivity activity, String messageId, ChatSource source) {
      super(activity);
      this.activity = activity;
      this.messageId = messageId;
      this.source = source;
      this.items = EmptyList.INSTANCE;
      this.content = "";
      // The label means "Reasoning"; refresh later replaces it.
      Button button = ViewFactory.createButton(activity, "Рассуждения", new MessageRowBuilder(this));
      button.setTextSize(activity.getSession().getChatFontScale() * 13.0F);
      button.setTextColor(activity.defaults.text);
      button.setGravity(8388627);
      button.setBackground((Drawable)null);
      button.setCompoundDrawablePadding(ViewFactory.dp(activity, 6));
      button.setPadding(ViewFactory.dp(activity, 4), 0, ViewFactory.dp(activity, 8), 0);
      this.toggleButton = button;
      this.setOrientation(1);
      this.addView(this.toggleButton);
      this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
   }

   /**
    * Rebuilds label, icon and text; the text view is created only while the message id is in
    * the activity's selectedItems and removed otherwise.
    */
   public final void refresh() {
      boolean shown = this.activity.selectedItems.contains(this.messageId);
      String label;
      // While expanded, the label reads "Thinking…"; otherwise it reads "Reasoning".
      if (this.expanded) {
         label = "Думаю…";
      } else {
         label = "Рассуждения";
      }

      this.toggleButton.setText((CharSequence)label);
      Button button = this.toggleButton;
      // The accessibility description says "Hide reasoning" when shown and "Show reasoning" when
      // hidden, and the icon changes to match.
      if (shown) {
         label = "Скрыть рассуждения";
      } else {
         label = "Показать рассуждения";
      }

      button.setContentDescription((CharSequence)label);
      this.toggleButton.setCompoundDrawablesWithIntrinsicBounds(new IconDrawable(shown ? "down" : "chevron", this.activity.defaults.text, ViewFactory.dp(this.activity, 14)), null, null, null);
      TextView textView = this.reasoningText;
      // Hiding removes the text view and clears the field, so the next time it is shown a new view
      // is created and appended after the button.
      if (!shown) {
         if (textView != null) {
            this.removeView((View)this.reasoningText);
         }

         this.reasoningText = null;
      } else {
         if (this.reasoningText == null) {
            textView = ViewFactory.createLabelText(this.activity, "", this.activity.getSession().getChatFontScale() * 14.0F);
            textView.setTextColor(this.activity.defaults.text);
            textView.setTextIsSelectable(true);
            this.reasoningText = textView;
            this.addView((View)textView);
         }

         Iterable messages = this.items;
         // The source is asked again on every refresh; blank or whitespace-only text falls back to
         // content.
         CharSequence current = (CharSequence)this.source.invoke();
         if (StringUtils.isBlank(current)) {
            current = this.content;
         }

         String currentText = (String)current;
         // These calls throw NullPointerException at once if items or the current text is null.
         messages.getClass();
         currentText.getClass();
         Collection<Object> assistantMessages = new ArrayList<>();
         Iterator<Object> messageIterator = messages.iterator();

         while(messageIterator.hasNext()) {
            Object message = messageIterator.next();
            // Keeps only assistant messages; a message with no role reads as "" and is dropped.
            if (ChatUi.optStringOrDefault((JSONObject)message, "role", "").equals("assistant")) {
               assistantMessages.add(message);
            }
         }

         // Sized to the assistant message count because each one yields exactly one trimmed
         // reasoning string.
         Collection<Object> reasonings = new ArrayList<>(CollectionUtils.sizeOrDefault(assistantMessages));
         Iterator<Object> assistantIterator = assistantMessages.iterator();

         while(assistantIterator.hasNext()) {
            reasonings.add(StringUtils.trim(ChatUi.optStringOrDefault((JSONObject)assistantIterator.next(), "reasoningContent", "")).toString());
         }

         // Drops blank reasonings so that messages without reasoning add no empty paragraphs.
         Collection<Object> nonBlankReasonings = new ArrayList<>();
         Iterator<Object> reasoningIterator = reasonings.iterator();

         while(reasoningIterator.hasNext()) {
            Object reasoning = reasoningIterator.next();
            if (!StringUtils.isBlank((String)reasoning)) {
               nonBlankReasonings.add(reasoning);
            }
         }

         String joined = ListUtils.joinToString(nonBlankReasonings, "\n\n", null,  62);
         String text = StringUtils.trim(currentText).toString();
         // Example with reasonings ["A","B"], where joined is "A\n\nB": live text "B" matches the
         // last reasoning, so the result is "A\n\nB"; live text "C" gives "A\n\nB\n\nC"; live text
         // "A\n\nB more" starts with joined, so it is kept as it is.
         if (!StringUtils.isBlank(text)) {
            // The live text wins when it already covers the stored reasoning; otherwise it is appended unless already present
            if (!StringUtils.isBlank(joined) && !text.equals(joined) && !StringUtils.startsWithOptionalIgnoreCase(text, ListUtils.joinToString(nonBlankReasonings, "",  null, 62), false) && !StringUtils.startsWithOptionalIgnoreCase(text, joined, false)) {
               if (ChatUtilsKt.areEqual(ListUtils.lastOrNull((List<?>)nonBlankReasonings), text) || joined.endsWith(text)) {
                  text = joined;
               } else {
                  text = joined + "\n\n" + text;
               }
            }
         } else {
            // Blank live text means only the stored reasonings are shown, which is an empty string
            // if there are none.
            text = joined;
         }

         // textView is never null here, since it is either the existing reasoningText or the view
         // just created.
         textView.setText(text);
      }
   }
}
