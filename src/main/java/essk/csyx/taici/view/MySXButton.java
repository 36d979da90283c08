package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义Button控件
public class MySXButton extends Button {
	
	public MySXButton(Context context, AttributeSet attrs) {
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

		// The MATCH_PARENT and WRAP_CONTENT flags are skipped; fixed sizes are divided by widthRatio.
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.width) {
		mParams.width = (int) (mParams.width / Unittool.widthRatio);
		}
			
		if (ViewGroup.LayoutParams.MATCH_PARENT != mParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != mParams.height) {
		mParams.height = (int) (mParams.height / Unittool.widthRatio);
		}
			
		// Every margin uses widthRatio, vertical ones included.
		mParams.topMargin = (int) (mParams.topMargin / Unittool.widthRatio);
		mParams.bottomMargin = (int) (mParams.bottomMargin / Unittool.widthRatio);
		mParams.leftMargin = (int) (mParams.leftMargin / Unittool.widthRatio);
		mParams.rightMargin = (int) (mParams.rightMargin / Unittool.widthRatio);
        
        // Two thirds of the pixel size, divided by Unittool.size, set as sp.
		this.setTextSize((this.getTextSize() / 3) * 2 / Unittool.size);//调整字体大小
		this.getPaint().setFakeBoldText(true); //加粗
        
		super.setLayoutParams(mParams);
    }
}
