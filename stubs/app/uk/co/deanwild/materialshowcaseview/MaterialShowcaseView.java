/*
 * Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which no package registry
 * serves here. This is not that library: own code with only the members the app calls. A step is a plain overlay
 * over the activity's window that darkens everything but the target's area and shows the content text and the
 * dismiss text; a tap on the dismiss text removes it.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One step of a showcase: marks a target view and explains it.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECTANGLE = 1;
    private static final int SHAPE_OVAL = 2;
    private static final int SHAPE_NONE = 3;

    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Path shapePath = new Path();
    private final RectF targetRect = new RectF();
    private final RectF shapeRect = new RectF();
    private final int[] location = new int[2];
    private final LinearLayout textBox;
    private final TextView contentTextView;
    private final TextView dismissTextView;
    private final float density;

    private View target;
    private int shape = SHAPE_CIRCLE;
    private int shapePadding;

    MaterialShowcaseView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        shapePadding = Math.round(10 * density);
        // Takes every tap, so the page beneath can't be used while the step is shown.
        setClickable(true);
        setWillNotDraw(false);
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);

        int padding = Math.round(16 * density);
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setPadding(padding, padding, padding, padding);
        contentTextView = new TextView(context);
        contentTextView.setTextSize(18);
        dismissTextView = new TextView(context);
        dismissTextView.setTextSize(18);
        dismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissTextView.setPadding(0, padding, 0, 0);
        dismissTextView.setOnClickListener(v -> dismiss());
        textBox.addView(contentTextView);
        textBox.addView(dismissTextView);
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setConfig(new ShowcaseConfig());
    }

    void setConfig(ShowcaseConfig config) {
        maskPaint.setColor(config.maskColour);
        outlinePaint.setColor(config.dismissTextColour);
        contentTextView.setTextColor(config.contentTextColour);
        dismissTextView.setTextColor(config.dismissTextColour);
    }

    void addListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds this step over the activity's window and tells the listeners.
     */
    void show(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDisplayed(this);
        }
    }

    /**
     * Removes this step and tells the listeners; a second call does nothing.
     */
    void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    /**
     * Reads where the target is now, relative to this overlay, and the marked shape around it.
     *
     * @return whether there is a shape to mark
     */
    private boolean updateShape() {
        target.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());

        shapePath.reset();
        if (shape == SHAPE_CIRCLE) {
            float radius = Math.max(targetRect.width(), targetRect.height()) / 2 + shapePadding;
            if (radius <= 0) {
                return false;
            }
            shapePath.addCircle(targetRect.centerX(), targetRect.centerY(), radius, Path.Direction.CW);
            return true;
        }
        shapeRect.set(targetRect);
        shapeRect.inset(-shapePadding, -shapePadding);
        if (shape == SHAPE_NONE || shapeRect.width() <= 0 || shapeRect.height() <= 0) {
            return false;
        }
        if (shape == SHAPE_RECTANGLE) {
            shapePath.addRect(shapeRect, Path.Direction.CW);
        } else {
            shapePath.addOval(shapeRect, Path.Direction.CW);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShape();
        // The texts go below a target in the upper half, above one in the lower half.
        int height = bottom - top;
        int boxHeight = textBox.getMeasuredHeight();
        int boxTop = targetRect.centerY() < height / 2f
                ? Math.round(targetRect.bottom) : Math.round(targetRect.top) - boxHeight;
        boxTop = Math.max(0, Math.min(boxTop, height - boxHeight));
        textBox.layout(0, boxTop, right - left, boxTop + boxHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean marked = updateShape();
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (marked) {
            maskPath.addPath(shapePath);
        }
        canvas.drawPath(maskPath, maskPaint);
        if (marked) {
            canvas.drawPath(shapePath, outlinePaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Builds one showcase step.
     */
    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        /**
         * Sets the view this step marks. A step can't be built without one.
         */
        public Builder setTarget(View target) {
            showcaseView.target = Objects.requireNonNull(target, "target");
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.contentTextView.setText(resId);
            return this;
        }

        public Builder setDismissText(int resId) {
            showcaseView.dismissTextView.setText(resId);
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.shape = SHAPE_RECTANGLE;
            return this;
        }

        public Builder withOvalShape() {
            showcaseView.shape = SHAPE_OVAL;
            return this;
        }

        /**
         * Marks no area: the whole page is darkened.
         */
        public Builder withoutShape() {
            showcaseView.shape = SHAPE_NONE;
            return this;
        }

        /**
         * Sets how many pixels the marked shape reaches beyond the target; a negative value shrinks it.
         */
        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.addListener(listener);
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
