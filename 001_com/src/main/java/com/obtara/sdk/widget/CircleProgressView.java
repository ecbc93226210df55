/*
 * Draws a 120-degree arc track from -150 to -30 degrees, centred on 12 o'clock, with a white
 * progress arc over it. setProgress maps a 0–1 fraction to arc degrees at most once per 40 ms, and
 * showComplete fixes the arc at full length and ignores later setProgress calls. onDraw uses the
 * inSecondHalf flag that both methods set to choose how the arc is drawn.
 */
package com.obtara.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircleProgressView extends View {
    private final RectF bounds;
    private final Paint paint;
    /**
     * Degrees within the current half of the progress range, from 0 to 60.
     */
    private float progress;
    private final float radius;
    private final float strokeWidth;
    private long lastUpdateTime;
    private boolean inSecondHalf = false;
    private boolean finished;

    public CircleProgressView(Context context, int size) {
        super(context);
        this.radius = ((float) size) / 2.0f;
        float innerRadius = this.radius * 0.75f;
        this.strokeWidth = this.radius * 0.06666667f;
        setLayerType(1, null);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // The arc box is a square of side 1.5 × radius centred in the view; for example, size 60
        // gives radius 30, a box from 7.5 to 52.5, and a stroke width of 2.
        this.bounds = new RectF(this.radius - innerRadius, this.radius - innerRadius, this.radius + innerRadius, this.radius + innerRadius);
    }

    public void setProgress(int x, int y, int width, int height, float progress) {
        if (!this.finished) {
            long now = System.currentTimeMillis();
            if (now - this.lastUpdateTime >= 40) {
                this.inSecondHalf = progress >= 0.5f;
                this.lastUpdateTime = now;
                // Each half of the fraction covers 60 degrees: 0.25 gives 30, and 0.75 gives 0.25
                // × 120 = 30 in the second half.
                float target = (this.inSecondHalf ? progress - 0.5f : progress) * 60.0f * 2.0f;
                // Changes under one degree are skipped only in the first half.
                if (Math.abs(this.progress - target) >= 1.0f || this.inSecondHalf) {
                    this.progress = target;
                    invalidate();
                }
            }
        }
    }

    public void showComplete(int x, int y, int width, int height, long duration) {
        this.finished = true;
        this.inSecondHalf = true;
        this.progress = 60.0f;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.saveLayer(0.0f, 0.0f, this.radius * 2.0f, this.radius * 2.0f, null, 31);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(1073741823);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(this.bounds, -150.0f, 120.0f, false, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(this.strokeWidth);
        // The first half grows from 12 o'clock back toward -150. The second half sweeps from -150
        // by 60 plus progress, so it reaches -30 when progress is 60.
        if (!this.inSecondHalf) {
            canvas.drawArc(this.bounds, (-90.0f) - this.progress, this.progress, false, this.paint);
        } else {
            canvas.drawArc(this.bounds, -150.0f, 60.0f + this.progress, false, this.paint);
        }
        canvas.restoreToCount(saveCount);
    }
}
