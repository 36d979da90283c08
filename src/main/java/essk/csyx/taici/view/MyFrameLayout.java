package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义FrameLayout控件
public class MyFrameLayout extends FrameLayout {
	
	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Clearing will-not-draw lets onDraw run for this layout.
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
        
		// Only fixed widths are divided by widthRatio; MATCH_PARENT and WRAP_CONTENT
		// pass through unchanged.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		// Vertical margins use heightRatio, horizontal ones widthRatio.
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
		super.setLayoutParams(mParams);
    }
}
