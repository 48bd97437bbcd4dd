/*
 * Fills the screen with an ImageView that AQuery loads from the "url" extra. Every touch goes to a
 * ScaleGestureDetector, and each scale step multiplies the current image matrix by that step's
 * factor around the fingers' focus point.
 */
package com.calretra.bdbdroid.activity.zoomview;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.calretra.bdbdroid.activity.base.BaseActivity;

/**
 * Shows the image at the "url" extra; pinching scales it around the fingers.
 */
public class ZoomImageActivity extends BaseActivity {
	ImageView image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		image = new ImageView(this);
		setContentView(image);
		new AQuery(this).id(image).image(getIntent().getStringExtra("url"));

		final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The first pinch starts from the fitted matrix.
				Matrix m = new Matrix(image.getImageMatrix());
				// The factors compound: two steps of 1.1 give about 1.21 times the starting size.
				// postScale applies after the existing matrix, so earlier zoom and offset are
				// kept.
				m.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				// MATRIX makes the view draw with the matrix set next instead of recomputing its
				// own fit.
				image.setScaleType(ImageView.ScaleType.MATRIX);
				image.setImageMatrix(m);
				return true;
			}
		});
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

}
