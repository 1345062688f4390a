package unnamed;

import pro.fennovio.MainActivity;

/**
 * A Runnable its owner posts on the main handler and removes again; kind selects the owner's type
 * and what a run does. Each run schedules the next one itself while its owner is still active.
 */
public final class RepeatingRunnable implements Runnable, Function1 {
    public final int kind;
    public final Object owner;

    public RepeatingRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Update download polling: MainActivity posts it in onResume and removes it in
                // onPause, which also clears waitingForInstall.
                UpdateManager manager = (UpdateManager) this.owner;
                manager.pollDownloadStatus();
                // Checked after the poll, so a poll that clears waitingForInstall ends the chain
                // with no further post.
                if (manager.waitingForInstall) {
                    manager.activity.mainHandler.postDelayed(this, 1000L);
                }
                return;
            }
            // Every kind other than 0 lands here, and owner must then be a LiveSession.
            default: {
                // Presence heartbeat of the live connection: LiveSession posts it after connecting and
                // removes it on disconnect; connecting is false once the activity has stopped.
                LiveSession liveSession = (LiveSession) this.owner;
                MainActivity activity = liveSession.activity;
                if (liveSession.connecting && liveSession.socketSession != null) {
                    // This object is also the background callback, and its invoke drops the
                    // result.
                    activity.runInBackground(false, new ActivityTask2(activity, liveSession, 6), this);
                    // Reposted without waiting for the heartbeat's result, so runs stay 30 s apart
                    // while connected. Removing the runnable cancels the pending one.
                    activity.mainHandler.postDelayed(this, 30000L);
                }
                return;
            }
        }
    }

    /**
     * The heartbeat's result is not used.
     */
    @Override
    public final Object invoke(Object result) {
        return Unit.INSTANCE;
    }
}
