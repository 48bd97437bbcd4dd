/*
 * Abstract fragment base for image grids. It loads fade-in and fade-out animations in onCreate,
 * offers helpers to show or hide a view with them, and holds a public GridView that subclasses set
 * up.
 */
package com.calretra.bdbdroid.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;

abstract public class BaseImagesFragment extends SherlockFragment
{
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
    /**
     * Null until a subclass assigns it; CommentsFragment does this in onCreateView.
     */
    public GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupAnimations();
	}

	public void setupAnimations()
	{
		fadeInAnimation = AnimationUtils.loadAnimation(DayviewsApplication.getContext(), R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(DayviewsApplication.getContext(), R.anim.fade_out);
	} // setupAnimations()
	
	public void animateFadeIn(View view)
	{
		// Skipped when the view is already visible, so repeated calls do not restart the fade.
		if (view.getVisibility() != View.VISIBLE)
		{
			view.setVisibility(View.VISIBLE);
			view.startAnimation(fadeInAnimation);
		} // if
	} // animateFadeIn()
	
	public void animateFadeOut(View view)
	{
		// Only a visible view is faded out, and it ends GONE, so it takes no layout space.
		if (view.getVisibility() == View.VISIBLE)
		{
			view.startAnimation(fadeOutAnimation);
			view.setVisibility(View.GONE);
		} // if
	} // animateFadeOut()

}
