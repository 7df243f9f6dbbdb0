package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The eye page's gauge: a 240° arc from 150° (lower left) clockwise to 30° (lower right). The
 * first progress degrees are drawn in the progress colour over a faint track, with a circle at
 * the start and a moving circle at angleOfMoveCircle.
 */
public class ArcProgressbar extends View {

	private static final int START_ANGLE = 150;
	private static final int SWEEP = 240;
	private static final int STROKE = 12;

	private int diameter = 200;
	private int progress = 0;
	private int progressColor = Color.WHITE;
	private int startCircleColor = Color.WHITE;
	private int endCircleColor = Color.WHITE;
	private int angleOfMoveCircle = START_ANGLE + SWEEP;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArcProgressbar(Context context) {
		super(context);
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setStartCircleColor(int color) {
		startCircleColor = color;
		invalidate();
	}

	public void setEndCircleColor(int color) {
		endCircleColor = color;
		invalidate();
	}

	public void setAngleOfMoveCircle(int angle) {
		angleOfMoveCircle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = diameter / 2f - STROKE;
		float cx = getWidth() / 2f;
		float cy = STROKE + r;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0x40ffffff);
		canvas.drawArc(oval, START_ANGLE, SWEEP, false, paint);
		paint.setColor(progressColor);
		canvas.drawArc(oval, START_ANGLE, Math.min(progress, SWEEP), false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(startCircleColor);
		drawCircleAt(canvas, cx, cy, r, START_ANGLE);
		paint.setColor(endCircleColor);
		drawCircleAt(canvas, cx, cy, r, angleOfMoveCircle);
	}

	private void drawCircleAt(Canvas canvas, float cx, float cy, float r, int angle) {
		double a = Math.toRadians(angle);
		canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), STROKE, paint);
	}
}
