package unnamed;

import android.os.Parcel;

/**
 * Saved state read back by SavedStateCreator kind 1; it carries the super state.
 */
public final class ParcelableItem extends EmptyState {
    /**
     * The platform finds Parcelable state through this static CREATOR field.
     */
    public static final Creator<ParcelableItem> CREATOR = new SavedStateCreator(1);

    public ParcelableItem(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
    }
}
