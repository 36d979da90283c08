/*
 * ImageView that, on its first setLayoutParams call, divides its fixed width and height by
 * Unittool.widthRatio, its top and bottom margins by heightRatio and its side margins by
 * widthRatio, then applies the edited FrameLayout.LayoutParams. There is no text step.
 */
package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import essk.csyx.taici.tool.Unittool;

//自定义ImageView控件
public class MyImageView extends ImageView {
	
	public MyImageView(Context context, AttributeSet attrs) {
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
        // Params of another class, such as those of a LinearLayout parent, make this cast throw
        // ClassCastException.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) params;

		// Fixed widths are divided by widthRatio; MATCH_PARENT and WRAP_CONTENT are
		// kept.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		// Height also divides by widthRatio, keeping the image's aspect: 300 x 150 with widthRatio
		// 1.5 gives 200 x 100.
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		super.setLayoutParams(mParams);
    }
}
