/*
 * Button that, only on its first setLayoutParams call, scales its fixed width and height by
 * Unittool.widthRatio, its vertical margins by heightRatio and its horizontal ones by widthRatio,
 * then cuts its text size. The FrameLayout.LayoutParams passed in are edited in place and then
 * applied.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义Button控件
public class MyHButton extends Button {
	
	public MyHButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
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
        // A parent whose params are not FrameLayout.LayoutParams makes this cast throw
        // ClassCastException.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) params;

		// Fixed sizes are scaled; the MATCH_PARENT and WRAP_CONTENT flags are left untouched.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		// Two thirds of the pixel size, divided by Unittool.size, is set as sp: 30 px with size
		// 1.5 gives about 13.3 sp.
		this.setTextSize((this.getTextSize() / 3) * 2 / Unittool.size);//调整字体大小
        
		super.setLayoutParams(mParams);
    }
}
