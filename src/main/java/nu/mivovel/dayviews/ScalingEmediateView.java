/*
 * Subclasses EmediateView and adds no behaviour of its own.
 */
package nu.mivovel.dayviews;

import android.content.Context;
import android.util.AttributeSet;

import com.emediate.view.EmediateView;

public class ScalingEmediateView extends EmediateView{
	
	public ScalingEmediateView (Context context) {
		super(context);
	}
	/**
	 * Android layout inflation calls this constructor and passes the XML attributes up unchanged.
	 */
	public ScalingEmediateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
