package essk.csyx.taici.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import essk.csyx.taici.tool.Unittool;

//自定义Button控件
public class MyButton extends Button {	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Every constructor clears the will-not-draw flag so onDraw runs for this view.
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

		// Dividing MATCH_PARENT or WRAP_CONTENT would corrupt the flags, so only fixed sizes are
		// scaled.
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
        
        // Size is read back in pixels and set in sp, so it is scaled on the first call alone.
		this.setTextSize((this.getTextSize() / 3) * 2 / Unittool.size);//调整字体大小
		this.getPaint().setFakeBoldText(true); //加粗
        
		// The params must fit a FrameLayout parent, or the cast throws.
		super.setLayoutParams(mParams);
    }
}
