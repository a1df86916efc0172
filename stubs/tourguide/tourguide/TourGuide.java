// Stand-in for the TourGuide tip library (not on Maven Central): over a dimmed overlay it shows the
// tool tip's text beside the target view; a tap on the overlay, or cleanUp, takes both away.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {
    public enum Technique {
        Click
    }

    public enum MotionType {
        ClickOnly
    }

    private final Activity activity;
    private ToolTip toolTip;
    private Overlay overlay;
    private View overlayView;
    private TextView tipView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        overlayView = new View(activity);
        overlayView.setBackgroundColor(overlay.backgroundColor);
        overlayView.setOnClickListener(v -> cleanUp());
        // The overlay fills the whole window with no hole, so the target can't be tapped through
        // it, unlike the library's overlay.
        decor.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        tipView = new TextView(activity);
        tipView.setText(toolTip.description);
        tipView.setBackgroundColor(toolTip.backgroundColor);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setPadding(24, 16, 24, 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        // Only BOTTOM is told apart from other gravities, and the tip always sits at the window's
        // end edge; the library can also place it left or right of the target.
        params.topMargin = toolTip.gravity == Gravity.BOTTOM ? at[1] + target.getHeight() : Math.max(0, at[1] - target.getHeight());
        decor.addView(tipView, params);
        return this;
    }

    public void cleanUp() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(overlayView);
        decor.removeView(tipView);
    }
}
