/*
 * Creates two saved-state types from a parcel, chosen by kind. Kind 0 restores the EmptyState
 * singleton, and any other kind builds a ParcelableItem from the parcel. Both createFromParcel
 * overloads branch the same way; the overload without a loader passes null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(classLoader);
                // Kind-0 state holds no parent state. A non-null nested parcelable does not fit
                // this type, so it goes to KeyedTask.throwState, and the null below is returned
                // only if that call returns.
                if (parcelable == null) {
                    return EmptyState.EMPTY_STATE;
                }
                KeyedTask.throwState("superState must be null");
                return null;
            default:
                return new ParcelableItem(parcel, classLoader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(null);
                if (parcelable == null) {
                    return EmptyState.EMPTY_STATE;
                }
                KeyedTask.throwState("superState must be null");
                return null;
            default:
                return new ParcelableItem(parcel, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                // Each kind gets an array of its own element type.
                return new EmptyState[size];
            default:
                return new ParcelableItem[size];
        }
    }
}
