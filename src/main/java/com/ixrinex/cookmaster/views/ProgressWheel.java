/*
 * Draws a ring-shaped progress indicator sized to the smaller side of the view. onSizeChanged fits
 * a square of bounds into the view, and onDraw paints the rim, then the bar arc over it, then the
 * centred text. setupPaints copies the colour fields into the three paints and redraws, and the
 * constructor calls it once so the paints are ready before the first draw. setText and setProgress
 * redraw at once.
 */
package com.ixrinex.cookmaster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixrinex.cookmaster.R;

/**
 * A circular progress view: a rim circle, a bar arc of the progress in degrees drawn clockwise
 * from the top, and a text in the middle. The colour setters take effect at the next setupPaints.
 */
public class ProgressWheel extends View {
    private static final int BAR_WIDTH = 20;
    private static final int TEXT_SIZE = 60;

    private int barColor;
    /**
     * 0 is a fully transparent ARGB colour, so the rim draws nothing until a rim colour is set and
     * setupPaints runs.
     */
    private int rimColor = 0;
    private int textColor;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bar and text share the timer bar colour from resources until a setter and setupPaints
        // change them.
        barColor = getResources().getColor(R.color.timer_bar_color);
        textColor = barColor;
        setupPaints();
    }

    public void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(BAR_WIDTH);

        rimPaint.setColor(rimColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(BAR_WIDTH);

        textPaint.setColor(textColor);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: for w=400 and h=300, size is 300, left is 50+20=70, top is 0+20=20, and the
        // bounds end at 330 and 280. That gives a 260-pixel square centred in the view, inset by
        // BAR_WIDTH so that the stroke, which straddles the path, stays inside the view.
        int size = Math.min(w, h);
        float left = (w - size) / 2f + BAR_WIDTH;
        float top = (h - size) / 2f + BAR_WIDTH;
        circleBounds.set(left, top, left + size - 2 * BAR_WIDTH, top + size - 2 * BAR_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rim is drawn first so that the bar arc paints over it.
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // Angle 0 points right and sweeps run clockwise, so a start of -90 begins at the top; a
        // progress of 90 fills the quarter from the top to the right side.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down to centre the glyphs. With ascent -45 and descent 12, the baseline sits
        // 16.5 pixels below the centre.
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    /**
     * @param progress the arc in degrees, 0 to 360
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
