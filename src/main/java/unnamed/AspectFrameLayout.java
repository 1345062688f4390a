package unnamed;

import android.widget.FrameLayout;

import pro.fennovio.MainActivity;

public final class AspectFrameLayout extends FrameLayout {
    public final AspectRatio aspectRatio;

    public AspectFrameLayout(MainActivity context, AspectRatio aspectRatio) {
        super(context);
        this.aspectRatio = aspectRatio;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with ratio 1.5 gives height 720. The height spec from the parent
        // is ignored, and the result is truncated and kept at least 1.
        int height = (int) (width / aspectRatio.ratio);
        int i = height >= 1 ? height : 1;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY));
    }
}
