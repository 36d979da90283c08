/*
 * LinearLayout that, on its first setLayoutParams call, divides the fixed width and height of its
 * params by Unittool.widthRatio, the top and bottom margins by heightRatio and the side margins by
 * widthRatio, then applies them. The params are cast to FrameLayout.LayoutParams, so they must be
 * of that class.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import essk.csyx.taici.tool.Unittool;

//自定义LinearLayout控件
public class MyLinearLayout extends LinearLayout {
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// ViewGroups skip onDraw by default; clearing that flag lets this layout draw itself.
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
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) params;

		// Fixed sizes only; the MATCH_PARENT and WRAP_CONTENT flags pass through unchanged.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		// Example: 400 high with widthRatio 2 becomes 200; the (int) cast drops fractions.
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		super.setLayoutParams(mParams);
    }
}
