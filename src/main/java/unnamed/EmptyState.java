/*
 * Base Parcelable that carries a parent superState, using EMPTY_STATE as a marker for "no parent
 * state"; the constructors map between null and that marker in both directions.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class EmptyState implements Parcelable {
    public static final Creator<EmptyState> CREATOR = new SavedStateCreator(0);
    public static final ViewState EMPTY_STATE = new ViewState();
    public final Parcelable superState;

    public EmptyState(Parcel parcel, ClassLoader classLoader) {
        Parcelable readParcelable = parcel.readParcelable(classLoader);
        // A null read from the parcel becomes EMPTY_STATE, so superState is non-null after
        // unparceling.
        this.superState = readParcelable == null ? EMPTY_STATE : readParcelable;
    }

    public EmptyState() {
        this.superState = null;
    }

    public EmptyState(Parcelable superState) {
        if (superState != null) {
            // The reverse mapping: EMPTY_STATE is stored as null, so writeToParcel writes null and
            // reading back restores EMPTY_STATE.
            this.superState = superState == EMPTY_STATE ? null : superState;
        } else {
            KeyedTask.throwArgumentMessage("superState must not be null");
            // throw null raises a NullPointerException, so construction never completes with a
            // null superState even if throwArgumentMessage returns.
            throw null;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
    }
}
