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
		
		// Clearing will-not-draw lets onDraw run for this button.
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

		// Only fixed sizes are scaled; -1 and -2 are layout flags and stay as they are.
		if (-1 != mParams.width && -2 != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		// Height uses widthRatio too, so the shape keeps its proportions.
		if (-1 != mParams.height && -2 != mParams.height) {
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		mParams.topMargin = (int) (mParams.topMargin / Unittool.heightRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.heightRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
        // Pixel size is cut to two thirds, e.g. 30px gives 20, then divided by Unittool.size and
        // set as sp.
        float temp = (float) ((this.getTextSize() / 3) * 2);//调整字体大小
		this.setTextSize(temp / Unittool.size);
		this.getPaint().setFakeBoldText(true); //加粗
        
		super.setLayoutParams(mParams);
    }
}
