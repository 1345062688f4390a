package unnamed;

import java.util.List;

import pro.fennovio.MainActivity;

/**
 * One callback type with two behaviours chosen by kind: 0 saves an edited project memory entry
 * (payload is the project id), 1 hands a batch of live-session events to the UI thread.
 */
public final class ResultAction implements Function1 {
   public final int kind;
   public final MainActivity activity;
   public final int index;
   public final Object payload;

   public ResultAction(MainActivity activity, String projectId, int index) {
      this.kind = 0;
      this.activity = activity;
      this.payload = projectId;
      this.index = index;
   }

   public ResultAction(MainActivity activity, int index, LiveSession liveSession) {
      this.kind = 1;
      this.activity = activity;
      this.index = index;
      this.payload = liveSession;
   }

   @Override
   public final Object invoke(Object value) {
      Unit resultUnit;
      switch (this.kind) {
         case 0:
            resultUnit = Unit.INSTANCE;
            String projectId = (String) this.payload;
            List results = (List) value;
            // Fails fast with NullPointerException if the result list is null.
            results.getClass();
            // Only the first result is used; an empty list throws IndexOutOfBoundsException.
            ViewFactory.runProjectMemoryMutation(this.activity, projectId, "replace", this.index, (String) results.get(0));
            return resultUnit;
         default:
            resultUnit = Unit.INSTANCE;
            LiveSession call = (LiveSession) this.payload;
            List callResults = (List) value;
            callResults.getClass();
            // The tool call result touches views, so it is posted to the UI thread instead of
            // running on the calling thread.
            this.activity.runOnUiThread(new UiRunnable(this.index, call, this.activity, callResults));
            return resultUnit;
      }
   }
}
