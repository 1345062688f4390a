package unnamed;

import android.content.Intent;

import pro.fennovio.MainActivity;

/**
 * Opens the system file picker for the attachment kind chosen in the Прикрепить файл dialog; the
 * picked file comes back to MainActivity.onActivityResult as request 101.
 */
public final class AttachmentPickAction implements Task {
    public final MainActivity activity;
    public final int choice;

    public AttachmentPickAction(MainActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public final Object invoke() {
        // The order follows the dialog: document, image, video, audio.
        String[] types = {"*/*", "image/*", "video/*", "audio/*"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // choice must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
        intent.setType(types[this.choice]);
        // 101 has to match the request code that MainActivity.onActivityResult checks.
        this.activity.startActivityForResult(Intent.createChooser(intent, "Прикрепить файл"), 101);
        return Unit.INSTANCE;
    }
}
