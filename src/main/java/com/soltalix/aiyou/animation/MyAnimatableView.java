package com.soltalix.aiyou.animation;

import android.graphics.PointF;
import android.view.View;

/**
 * Gives a view the "point" property that ObjectAnimator moves it by.
 */
public class MyAnimatableView {
	private final View view;
	private PointF point = new PointF();

	public MyAnimatableView(View view) {
		this.view = view;
	}

	public PointF getPoint() {
		return point;
	}

	public void setPoint(PointF point) {
		this.point = point;
		view.setX(point.x);
		view.setY(point.y);
	}
}
