/*
 * Text button that, on its first setLayoutParams call, rescales the fixed size and margins of its
 * FrameLayout.LayoutParams by Unittool's ratios, shrinks its text and turns on fake bold, then
 * passes the edited params to Button.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义Button控件
public class MyImageButton extends Button {
	
	public MyImageButton(Context context, AttributeSet attrs) {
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
        // mParams is the caller's object, so the caller also sees the scaled values; other params
        // classes throw ClassCastException here.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) params;

		// Only fixed sizes are scaled; MATCH_PARENT and WRAP_CONTENT stay as they are.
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
        
		// Example: 24 px text with Unittool.size 1 becomes 16 sp.
		this.setTextSize((this.getTextSize() / 3) * 2 / Unittool.size);//调整字体大小
		// Synthetic bold is set on the text Paint, so it needs no bold typeface.
		this.getPaint().setFakeBoldText(true); //加粗
        
		super.setLayoutParams(mParams);
    }
}
