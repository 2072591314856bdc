package com.soltalix.aiyou.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * The point on the straight line from startValue to endValue.
 */
public class MyPointEvaluator implements TypeEvaluator<PointF> {
	@Override
	public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
		return new PointF(startValue.x + fraction * (endValue.x - startValue.x),
				startValue.y + fraction * (endValue.y - startValue.y));
	}
}
