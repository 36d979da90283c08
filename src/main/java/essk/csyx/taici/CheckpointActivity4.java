/*
 * Runs the level picker for levels 76 to 100 on the model_checkpoint1 layout, which must hold
 * button1-button25 and the overlay buttons button1_-button25_. set() numbers unlocked levels and
 * sets backgrounds from Unittool.drawable. onclick updates the shared Unittool flags and then
 * starts the tapped level in GameActivity.
 */
package essk.csyx.taici;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import essk.csyx.taici.tool.Unittool;

//选关76-100

public class CheckpointActivity4 extends Activity{
	/**
	 * Shared through the static set(). It holds the activity created most recently, since each
	 * onCreate overwrites it.
	 */
	private static Activity context;//保存的this上下文句柄
	private static final int [] handId = {R.id.button1_,R.id.button2_,R.id.button3_
		,R.id.button4_,R.id.button5_,R.id.button6_,R.id.button7_,R.id.button8_
			,R.id.button9_,R.id.button10_,R.id.button11_,R.id.button12_,R.id.button13_
			,R.id.button14_,R.id.button15_,R.id.button16_,R.id.button17_,R.id.button18_
			,R.id.button19_,R.id.button20_,R.id.button21_,R.id.button22_,R.id.button23_
			,R.id.button24_,R.id.button25_};
	//保存了id,例如R.id.button1
	private static final int[] idArr = new int[]{R.id.button1,R.id.button2,R.id.button3,R.id.button4,R.id.button5
        ,R.id.button6,R.id.button7,R.id.button8,R.id.button9,R.id.button10,R.id.button11
        ,R.id.button12,R.id.button13,R.id.button14,R.id.button15,R.id.button16,R.id.button17,R.id.button18
        ,R.id.button19,R.id.button20,R.id.button21,R.id.button22,R.id.button23
        ,R.id.button24,R.id.button25};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_checkpoint1);
 		context = this;		
		set();
	}
	public final static void set(){
		// Levels 76-100 occupy slots 0-24, so the slot is i-76.
		for(int i=76;i<101;i++){
			Button button = Unittool.getButton(idArr[i-76], context);
			// Once a level exceeds oldCheckPoint, Unittool.drawable becomes checkpoint_ and stays
			// that way for the remaining iterations.
			if(Unittool.oldCheckPoint<i){//已打开过的关卡就不会调此方法
				Unittool.drawable = R.drawable.checkpoint_;
			}else{
				button.setText(""+i);
			}
			button.setBackgroundResource(Unittool.drawable);
			final Button button1 = (Button)context.findViewById(handId[i-76]);
			button1.setText(i+"");
		}
	}
	public void onclick(View view){  	
		Button button = (Button)view;
		String clickId = button.getText().toString();
		// Only buttons with a number proceed; an empty label is ignored.
		if(clickId!=null&&!"".equals(clickId)){
			int id = Integer.valueOf(clickId);
			Unittool.newCheckPoint = id;
			// For example, level 90 gives handId[14].
			final Button hand_button = (Button) findViewById(handId[id-76]);
			hand_button.setVisibility(View.VISIBLE);
			Unittool.image = true;	
			Unittool.loadPuzzle(this);
			Unittool.checkMusicPlay = true;
			Unittool.isStart = true;
			Unittool.isShare = false;
			Unittool.startMusic(1,this);
			Intent intent = new Intent(this,GameActivity.class);
			// GameActivity receives the level as a string, for example "90", not as an int.
			intent.putExtra("clickId", clickId);
			startActivity(intent);
			Handler handler = new Handler();  
			handler.postDelayed(new Runnable(){ 
			 @Override 
			 public void run() { 
				hand_button.setVisibility(View.GONE);
			 } 
			}, 100); 
		}
	}	
}
