/*
 * Layout parameters that add one span field to BaseLayoutParams. Each of the four constructors
 * only forwards its arguments to the matching superclass constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ChatLayoutParams extends BaseLayoutParams {
	/**
	 * None of the constructors set this field, so it stays null until it is assigned.
	 */
	public SpanInfo span;

	public ChatLayoutParams(int width, int height) {
		super(width, height);
	}

	public ChatLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatLayoutParams(ViewGroup.LayoutParams params) {
		super(params);
	}

	public ChatLayoutParams(ViewGroup.MarginLayoutParams params) {
		super(params);
	}
}
