/*
 * Custom View that draws a grey ring and, on top, an arc whose sweep follows progress out of max.
 * setProgress clamps the value and requests a redraw, and onDraw recomputes the circle from the
 * current size each time, so the ring scales with the view.
 */
package com.lanvora.shouji.student.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvora.shouji.student.R;

/**
 * 圆环进度条，下载列表中显示下载进度
 * 底色圆环上按 progress/max 画一段进度颜色的圆弧，从12点方向顺时针
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	/**
	 * 圆环的底色
	 */
	private int roundColor = 0xffdddddd;
	/**
	 * 进度圆弧的颜色
	 */
	private int roundProgressColor;
	/**
	 * 圆环的宽度（像素）
	 */
	private float roundWidth;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		roundProgressColor = context.getResources().getColor(R.color.pb_progress_bg);
		// Stroke width is 2dp in pixels, for example 4px at density 2.
		roundWidth = 2 * context.getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// Half the stroke is subtracted so the ring stays inside the view: a 100px square with a
		// 4px stroke gives radius 48.
		int radius = (int) (Math.min(getWidth(), getHeight()) / 2 - roundWidth / 2);

		// 底色圆环
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		// Horizontal centre comes from the width and vertical centre from the height, so a
		// non-square view still gets a centred circle.
		canvas.drawCircle(centre, getHeight() / 2, radius, paint);

		// 进度圆弧
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, getHeight() / 2 - radius, centre + radius, getHeight() / 2 + radius);
		// Integer maths: progress 25 of max 100 gives 9000 / 100 = 90 degrees, a quarter ring.
		canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
	}

	/**
	 * 设置进度，超出0到max的值取边界
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * 设置进度圆弧的颜色
	 */
	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
		postInvalidate();
	}
}
