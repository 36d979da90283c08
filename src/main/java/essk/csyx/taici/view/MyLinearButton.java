/*
 * Button for a LinearLayout parent that, on its first setLayoutParams call, rescales the fixed
 * size and margins of its LinearLayout.LayoutParams by Unittool's ratios, shrinks its text and
 * sets fake bold, then applies the params. Weight and gravity are left as given.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import essk.csyx.taici.tool.Unittool;

//自定义Button控件
public class MyLinearButton extends Button {
	
	public MyLinearButton(Context context, AttributeSet attrs) {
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
        // Needs LinearLayout.LayoutParams; params from a FrameLayout parent throw
        // ClassCastException here.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) params;

		// The MATCH_PARENT and WRAP_CONTENT flags are skipped; only fixed sizes are scaled.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		// Height uses widthRatio as well: 120 high with widthRatio 1.5 becomes 80.
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		// Reads pixels and sets sp: 36 px with Unittool.size 1 becomes 24 sp.
		this.setTextSize((this.getTextSize() / 3) * 2 / Unittool.size);//调整字体大小
		this.getPaint().setFakeBoldText(true); //加粗
        
		super.setLayoutParams(mParams);
    }
}
