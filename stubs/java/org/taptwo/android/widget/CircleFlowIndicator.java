package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for viewflow's CircleFlowIndicator: a row of dots, the one of the shown page filled white. */
public class CircleFlowIndicator extends View {
	private ViewFlow flow;
	private int current;
	private final float radius;
	private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG), off = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and colours are fixed here (4 dp, white on gray) and any XML attributes are
		// ignored; viewflow's indicator reads these from its own attributes.
		radius = 4 * getResources().getDisplayMetrics().density;
		on.setColor(Color.WHITE);
		off.setColor(Color.GRAY);
	}

	public void setViewFlow(ViewFlow flow) {
		this.flow = flow;
		requestLayout();
		invalidate();
	}

	public void onSwitched(View view, int position) {
		current = position;
		requestLayout();
		invalidate();
	}

	private int count() {
		return flow == null ? 0 : flow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int n = count();
		int w = (int) (n > 0 ? (4 * n - 2) * radius : 0) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		if (n == 0) {
			return;
		}
		float x = (getWidth() - (4 * n - 2) * radius) / 2 + radius, y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x + i * 4 * radius, y, radius, i == current % n ? on : off);
		}
	}
}
