/*
 * ViewPager that, on its first setLayoutParams call, divides only the margins of its
 * FrameLayout.LayoutParams by Unittool ratios, vertical ones by heightRatio and horizontal ones by
 * widthRatio. Width and height are left as given.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义ViewPager控件
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// ViewGroups default to skipping onDraw; this clears that flag.
		setWillNotDraw(false);
	}
	
	// The first setLayoutParams scales the 480 x 800 reference values; later params pass as they are.
	private boolean scaled;

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (scaled) {
			super.setLayoutParams(params);
			return;
		}
		scaled = true;
        // Throws ClassCastException unless the params are FrameLayout.LayoutParams.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) params;
        
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		super.setLayoutParams(mParams);
    }
}
