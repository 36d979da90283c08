/*
 * Runs one round of a word-guessing puzzle. It lays out a 3×7 grid of 21 character cells and a row
 * of answer slots sized to the answer, lets the player slide a finger over the grid to pick
 * characters, and fills the slots left to right. When the slots spell the answer, it shows the win
 * layout and updates coins and checkpoint through DB. Worker threads and a Timer do the timing and
 * send messages to Handlers, so views change only in handleMessage on the UI thread. The slot
 * arrays slotText, buttonId and views share one index, and Unittool's static flags carry state to
 * and from MessigeActivity.
 */
package essk.csyx.taici;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import essk.csyx.taici.tool.DB;
import essk.csyx.taici.tool.Unittool;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity implements MediaPlayer.OnCompletionListener {
	private FrameLayout frameLayoutButton;// 放置答案按钮的载体
	private FrameLayout frameLayout;// 用于监听多点触摸的载体
	private String answer;// 本关答案
	/**
	 * Rebuilt by input from every slot in order, with empty (null) slots appended as the four
	 * letters "null"; setText later reads its length to tell whether every slot was filled at the
	 * last pick.
	 */
	private StringBuffer sb;// 用来确定文字排列的顺序
	private Animation ani;// 设置按键点击时的动画效果
	/**
	 * Per-slot character; null or "" marks an empty slot, and input fills the first empty one.
	 */
	private String[] slotText; // 放置汉字
	private Button newButton;// 设定手在哪个按钮上
	private Button button1, button2, button3, button4, button5, button6,button7;// 题选文字
	private Button type;// 题型
	private int animIndex;// 图片索引
	private Button buttonHand;// 标记触摸动画图标
	/**
	 * Slot buttons in slot order, bound by slotHandler to buttons of the freshly inflated row
	 * layout.
	 */
	private Button[] views; // 已排列好的按钮
	private Button money;// 显示金币的地方
	private Button image;// 猜图片的图片
	private Button anim;// 猜图片的动画
	/**
	 * Grid index 0..20 of the cell currently highlighted under the finger.
	 */
	private int touchedId = -1;// 标记点击的是哪个按钮
	public MediaPlayer mediaPlayer; // 媒体播放器
	/**
	 * True while the first finger is tracked; a second finger pressing sets it false so moves are
	 * ignored.
	 */
	private boolean multiPoint;// 是否跟踪单指触摸
	/**
	 * Per slot, the grid index plus one of the cell that filled it, so 0 can mean an empty slot
	 * even though grid index 0 exists.
	 */
	private int[] buttonId;// 按钮在key中的索引号码
	private int length;// 记录答案的字符个数
	/**
	 * Gates the Timer task; gameHandler message 3 sets it and message 4 clears it.
	 */
	private boolean isAnim;// 图片动画线程结合的标记
	public Timer timer;// 图片动画的线程
	/**
	 * Frame counter for the timer animation. It wraps at the frame count of the current animIndex,
	 * e.g. 5 frames for animIndex 1 and 2 frames for animIndex 2.
	 */
	private int frame = 0;// 动画标记
	/**
	 * Starts at 1 and becomes 2 on the first back press, so the cleanup in onKeyDown runs once.
	 */
	private int back = 1; // 判断是否是返回键
	/**
	 * Number of slots already bought; when it equals length the answer is complete without any
	 * picks.
	 */
	private int buyLength;// 已经购买了字母的个数
	/**
	 * 0 when idle, 1 while a wrong-answer flash thread runs; a second wrong answer during a flash
	 * skips its own flash.
	 */
	private int flashing;// 答错闪烁动画是否正在进行
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.anim.anim_image_width_);
		// 把布局加载进来
		setContentView(R.layout.page_game);
		// 创建游戏时找到所有控件
		frameLayoutButton = (FrameLayout) this
				.findViewById(R.id.frameLayout_button);
		// 布局触摸功能添加进来
		frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout_ontouch);
		buttonHand = (Button) this.findViewById(R.id.button_hand);
		money = (Button) this.findViewById(R.id.textView_money);
		image = (Button) this.findViewById(R.id.button_image);
		type = (Button) this.findViewById(R.id.textView_type);
		anim = (Button) this.findViewById(R.id.button_anim);
		// Grid cells are hit-tested by coordinates on this overlay rather than through listeners
		// on each cell.
		frameLayout.setOnTouchListener(ontouch);
		// 是否只显示游戏界面的提示图标
		if (Unittool.checkMusicPlay) {
			// The hand hint stays for 1.7 s, which covers the intro sweep in onStart (100 ms plus
			// 21 cells × 60 ms = 1360 ms).
			new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                	buttonHand.setVisibility(View.GONE);
                }
            }, 1700);
		} else {
			buttonHand.setVisibility(View.GONE);
		}
		// Per-round reset; isShop is cleared so onResume does not rebuild the bought slots before
		// onStart has set them up.
		buyLength = 0;
		Unittool.click = false;
		image.setVisibility(View.GONE);
		Unittool.isShop = false;
		// 线程动画效果
		if (null == timer) {
			timer = new Timer();
			// The TimerTask runs off the UI thread, so each frame is sent as a drawable id through
			// frameHandler rather than set here. It ticks every 300 ms, so a 5-frame cycle takes 1.5 s.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// frame is reset to 0 by gameHandler messages 3 and 4, so each newly started
					// animation begins at its first frame.
					if (isAnim) {
						// animIndex is 1..11 (nextInt(11)+1), and each case uses its own frame count for
						// the wrap check.
						switch (animIndex) {
						case 1:
							if (5 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.a);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.a1);
								break;
							case 2:
								frameHandler.sendEmptyMessage(R.drawable.a2);
								break;
							case 3:
								frameHandler.sendEmptyMessage(R.drawable.a3);
								break;
							case 4:
								frameHandler.sendEmptyMessage(R.drawable.a4);
								break;
							}
							frame++;
							break;
						case 2:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.b1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.b2);
								break;
							}
							frame++;
							break;
						case 3:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.c1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.c2);
								break;
							}
							frame++;
							break;
						case 4:
							if (4 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.d1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.d2);
								break;
							case 2:
								frameHandler.sendEmptyMessage(R.drawable.d3);
								break;
							case 3:
								frameHandler.sendEmptyMessage(R.drawable.d4);
								break;
							}
							frame++;
							break;
						case 5:
							if (5 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.e1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.e2);
								break;
							case 2:
								frameHandler.sendEmptyMessage(R.drawable.e3);
								break;
							case 3:
								frameHandler.sendEmptyMessage(R.drawable.e4);
								break;
							case 4:
								frameHandler.sendEmptyMessage(R.drawable.e5);
								break;
							}
							frame++;
							break;
						case 6:
							if (4 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.f1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.f2);
								break;
							case 2:
								frameHandler.sendEmptyMessage(R.drawable.f3);
								break;
							case 3:
								frameHandler.sendEmptyMessage(R.drawable.f4);
								break;
							}
							frame++;
							break;
						case 7:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.g1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.g2);
								break;
							}
							frame++;
							break;
						case 8:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.i1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.i2);
								break;
							}
							frame++;
							break;
						case 9:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.k1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.k2);
								break;
							}
							frame++;
							break;
						case 10:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.l1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.l2);
								break;
							}
							frame++;
							break;
						case 11:
							if (2 == frame)
								frame = 0;
							switch (frame) {
							case 0:
								frameHandler.sendEmptyMessage(R.drawable.v1);
								break;
							case 1:
								frameHandler.sendEmptyMessage(R.drawable.v2);
								break;
							}
							frame++;
							break;
						}
						// isPlay is set by a replay click on the image; the first tick afterwards
						// posts message 5 to swap the still image for the animated view, then
						// clears the flag so the swap is posted once.
						if (isPlay) {
							gameHandler.sendEmptyMessage(5);
							isPlay = false;
						}
					}
				}
			}, 0, 300);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, so the Timer thread no longer posts frames for this activity.
		timer.cancel();
	}
	///////////////////////////////////////////////////////////////////游戏开始
	@Override
	protected void onStart() {
		// When isShare is set, the player is back from the share screen and the board is left as
		// it was.
		if(!Unittool.isShare){
		// When image is false (set by the image click), this start skips the rebuild and sets the
		// flag back so the next start rebuilds.
		if(Unittool.image){
			TextView textView = (TextView) GameActivity.this.findViewById(R.id.textView_checkpoint);
			textView.setText(Unittool.newCheckPoint+"");
			// Runs off the UI thread so the sleeps of the intro sweep do not block it; every view
			// change goes through a Handler.
			new Thread(){
				public void run() {
					try {
						// 如果是刚进入游戏，走游戏开始的逻辑
						if (Unittool.isStart) {
							// 随机选取本次动画
							animIndex=Unittool.ran.nextInt(11)+1;
							gameHandler.sendEmptyMessage(5);
							gameHandler.sendEmptyMessage(3);
							mediaPlayer = MediaPlayer.create(GameActivity.this, Unittool.imgId);
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(GameActivity.this);
							Unittool.isStart = false;
						} 
						// 判断是不是第一次进入这一关
						if ("null".equals(Unittool.buyText)) {
							answer = Unittool.answer;
							length = answer.length();
							views = new Button[length];
							slotText = new String[length];
							buttonId = new int[length];
							// The slot layout is built through slotHandler on the UI thread.
							// boughtSlotHandler messages for bought slots are queued after it, so
							// views is filled before they run.
							slotHandler.sendEmptyMessage(length);
						} else {
							answer = Unittool.answer;
							length = answer.length();
							views = new Button[length];
							slotHandler.sendEmptyMessage(length);
							buyLength = Unittool.buyText.length();
							slotText = new String[length];
							buttonId = new int[length];
							// Each character of buyText is parsed as one slot digit. For example,
							// answer "ABC" with buyText "1" sets slotText[1] to "B" and
							// buttonId[1] to words.indexOf("B")+1, the grid cell that holds it.
							for (int i = 0; i < buyLength; i++) {
								int id = Integer.valueOf(Unittool.buyText
										.substring(i, i + 1));
								slotText[id] = answer.charAt(id) + "";
								buttonId[id] = Unittool.words.indexOf(slotText[id]) + 1;
								// boughtSlotHandler messages follow the slotHandler message on the
								// same main-thread queue, so views is already bound when they run.
								boughtSlotHandler.sendEmptyMessage(id);
							}
						}
						if (Unittool.checkMusicPlay) {
							Thread.sleep(100);
							// Intro sweep: for each cell it reveals it, shows the select icon for
							// 30 ms and then restores the hand icon.
							for (int i = 0; i < 21; i++) {
								showCellHandler.sendEmptyMessage(i);
								Thread.sleep(30);
								selectCellHandler.sendEmptyMessage(i);
								Thread.sleep(30);
								restoreCellHandler.sendEmptyMessage(i);
							}
						} else {
							for (int i = 0; i < 21; i++) {
								showCellHandler.sendEmptyMessage(i);
							}
						}
						// 如果字已经组合完了，结束游戏
						if (buyLength == length) {
							Unittool.startMusic(6, GameActivity.this);
							Thread.sleep(75);
							gameHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}else{
			Unittool.image=true;
		}
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		try {
			// isShop is set elsewhere before returning from a purchase. All 21 cells are shown
			// again, and the slots are rebuilt from a new layout with only the bought characters,
			// which hides their cells again. Hand-picked slots are dropped because slotText is
			// reallocated.
			if (Unittool.isShop) {
				new Thread() {
					public void run() {
						for (int i = 0; i < 21; i++) {
							resetCellHandler.sendEmptyMessage(i);
						}
						answer = Unittool.answer;
						length = answer.length();
						views = new Button[length];
						slotHandler.sendEmptyMessage(length);
						buyLength = Unittool.buyText.length();
						slotText = new String[length];
						buttonId = new int[length];
						for (int i = 0; i < buyLength; i++) {
							int id = Integer.valueOf(Unittool.buyText
									.substring(i, i + 1));
							slotText[id] = answer.charAt(id) + "";
							buttonId[id] = Unittool.words.indexOf(slotText[id]) + 1;
							boughtSlotHandler.sendEmptyMessage(id);
						}
						// 如果字已经组合完了，结束游戏
						if (buyLength == length) {
							// 通关音效
							Unittool.startMusic(6, GameActivity.this);
							try {
								Thread.sleep(75);
							} catch (InterruptedException e) {
							}
							gameHandler.sendEmptyMessage(1);
						}
					}
				}.start();
				Unittool.isShop = false;
			}
			// click is set when one of the three help buttons disabled itself before opening
			// MessigeActivity; on return all three are enabled again.
			if (Unittool.click) {
				findViewById(R.id.button_seekhelp).setClickable(true);
				findViewById(R.id.button_hint).setClickable(true);
				findViewById(R.id.button_recharge).setClickable(true);
				Unittool.click=false;
			}
			money.setText(Unittool.money + "");
		} catch (Exception e) {
		}
		super.onResume();
	}
	
////////////////////////////////////////////////////////////////////// 创建各种线程
	private Handler frameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the drawable resource id itself.
			anim.setBackgroundResource(msg.what);
		};
	};
	public Handler gameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Win flow for a round completed by buying; input has its own copy for rounds
			// completed by picking.
			case 1:
				// 释放MediaPlayer
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				isAnim = false;
				frame=0;
				setContentView(R.layout.model_win);
				// Resetting buyText, and storing it, makes the next level start with no bought
				// slots.
				Unittool.buyText = "null";
				final DB db = Unittool.getDB(GameActivity.this);
				db.updataEssk("null");
				// A coin is awarded only when the level is the newest unlocked one and below 126.
				// For example, old = new = 10 gives money+1, old becomes 11 and is stored, and new
				// also becomes 11 below; replaying level 5 shows "X ０" and awards nothing.
				if (Unittool.oldCheckPoint == Unittool.newCheckPoint
						&& 126 > Unittool.oldCheckPoint) {
					((Button) findViewById(R.id.button_win_money))
							.setText("X １");
					Unittool.money += 1;
					Unittool.oldCheckPoint++;
					db.updataUser(Unittool.money + "", Unittool.oldCheckPoint
							+ "");
				}else{
					((Button) findViewById(R.id.button_win_money))
					.setText("X ０");
				}
				 ((TextView) findViewById(R.id.button_hint_text))
				 .setText("答案："+ Unittool.answer);
				 Unittool.newCheckPoint++;
				// Makes the next onStart treat the round as a fresh start, which picks an
				// animation and plays the audio.
				Unittool.isStart=true;
				break;
			case 3:
				isAnim=true;
				frame=0;
				break;
			// Stops the frame ticks; sent by onCompletion right after message 6.
			case 4:
				isAnim=false;
				frame=0;
				break;
			case 5:// 图片消失
				image.setVisibility(View.GONE);
				anim.setVisibility(View.VISIBLE);
				break;
			case 6:// 图片显示
				image.setVisibility(View.VISIBLE);
				anim.setVisibility(View.GONE);
				break;
			}
		};
	};
	private Handler boughtSlotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the bought character in the slot, makes it unclickable so onclick cannot
			// remove it, hides the grid cell buttonId-1 and makes that cell's hand button
			// clickable.
			Button button = views[msg.what];
			button.setText(slotText[msg.what]);
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.hand);
			findViewById(buttonArr[buttonId[msg.what] - 1]).setVisibility(View.GONE);
			findViewById(buttonHandId[buttonId[msg.what] - 1])
					.setClickable(true);
		}
	};
	private Handler showCellHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cells already used by a slot stay hidden; empty slots have buttonId 0, which gives
			// -1 and matches no cell.
			for (int i = 0; i < length; i++) {
				if (msg.what == buttonId[i] - 1) {
					return;
				}
			}
			Button button = (Button) GameActivity.this.findViewById(buttonArr[msg.what]);
			// Cell i shows character i of words, so the 21 cells read words in row-major order.
			button.setText(Unittool.words.charAt(msg.what) + "");
			button.setVisibility(View.VISIBLE);
			button.setTextColor(Color.BLACK);
			// Cells are not clickable themselves, since picks come only from the touch overlay.
			button.setClickable(false);
		};
	};
	/**
	 * 开场动画：设置选中图标
	 */
	private Handler selectCellHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// buttonHandId uses the same grid index as buttonArr, so index i targets the hand
			// overlay of cell i.
			GameActivity.this.findViewById(buttonHandId[msg.what])
					.setBackgroundResource(R.drawable.select);
		};
	};
	/**
	 * 开场动画：恢复手形图标
	 */
	private Handler restoreCellHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			GameActivity.this.findViewById(buttonHandId[msg.what])
					.setBackgroundResource(R.drawable.hand);
		};
	};
	private Handler slotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			type.setText(Unittool.tip);
			View view;
			// msg.what is the answer length; the local length shadows the field.
			int length=msg.what;
			// Even lengths use the six-button row and odd lengths the seven-button row, centred by
			// hiding outer buttons. For example, length 4 binds buttons 2–5 and hides 1 and 6.
			if(length%2==0){
				// 加载布局
				view = LayoutInflater.from(GameActivity.this).inflate(
						R.layout.model_input_even, null, false);
				button1 = (Button) view.findViewById(R.id.button__1);
				button2 = (Button) view.findViewById(R.id.button__2);
				button3 = (Button) view.findViewById(R.id.button__3);
				button4 = (Button) view.findViewById(R.id.button__4);
				button5 = (Button) view.findViewById(R.id.button__5);
				button6 = (Button) view.findViewById(R.id.button__6);
				switch (length) {
				case 2:
					views[0] = button3;
					views[1] = button4;
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					button5.setVisibility(View.GONE);
					button6.setVisibility(View.GONE);
					break;
				case 4:
					views[0] = button2;
					views[1] = button3;
					views[2] = button4;
					views[3] = button5;
					button1.setVisibility(View.GONE);
					button6.setVisibility(View.GONE);
					break;
				case 6:
					views[0] = button1;
					views[1] = button2;
					views[2] = button3;
					views[3] = button4;
					views[4] = button5;
					views[5] = button6;
					break;
				}
			}else{
				// 加载布局
				view = LayoutInflater.from(GameActivity.this).inflate(
						R.layout.model_input_saith, null, false);
				button1 = (Button) view.findViewById(R.id.button__1);
				button2 = (Button) view.findViewById(R.id.button__2);
				button3 = (Button) view.findViewById(R.id.button__3);
				button4 = (Button) view.findViewById(R.id.button__4);
				button5 = (Button) view.findViewById(R.id.button__5);
				button6 = (Button) view.findViewById(R.id.button__6);
				button7 = (Button) view.findViewById(R.id.button__7);
				switch (length) {
				case 3:
					views[0] = button3;
					views[1] = button4;
					views[2] = button5;
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					button6.setVisibility(View.GONE);
					button7.setVisibility(View.GONE);
					break;
				case 5:
					views[0] = button2;
					views[1] = button3;
					views[2] = button4;
					views[3] = button5;
					views[4] = button6;
					button1.setVisibility(View.GONE);
					button7.setVisibility(View.GONE);
					break;
				case 7:
					views[0] = button1;
					views[1] = button2;
					views[2] = button3;
					views[3] = button4;
					views[4] = button5;
					views[5] = button6;
					views[6] = button7;
					break;
				}
			}
			// Removing the old row keeps a rebuild from onResume from stacking a second row.
			frameLayoutButton.removeAllViews();
			frameLayoutButton.addView(view);
		};
	};
	// 通过触摸位置选择文字按钮
	private View.OnTouchListener ontouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction keeps the pointer index in its upper bits, so ACTION_POINTER_UP here
			// matches only the first pointer lifting while another stays down, and the POINTER_2
			// constants match the second pointer.
			switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_UP:
				// 非主触摸点松开
				input(touchedId);
				break;
			case MotionEvent.ACTION_DOWN:
				// 第一个触摸点按下
				multiPoint = true;
				break;
			// A second finger pauses tracking until it lifts.
			case MotionEvent.ACTION_POINTER_2_UP:
				// 第二个触摸点松开
				multiPoint = true;
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// 第二个触摸点按下
				multiPoint = false;
				break;
			}
			if (multiPoint) {
				// 获取当前触摸点的位置：x坐标，y坐标
				float x = event.getX();
				float y = event.getY();
				int newId = 0;
				if (1 < y && y < 207/Unittool.widthRatio ) {
					if (138/Unittool.widthRatio < y) {
						newId = getId(2, x);
					} else if (69/Unittool.widthRatio < y) {
						newId = getId(1, x);
					} else if (1 < y) {
						newId = getId(0, x);
					}
					// touchedId is -1 only before the first touch of the activity, when there is no
					// earlier highlight to clear.
					if (-1 != touchedId) {// 处理是否是第一次进入
						Button oldButton=((Button) findViewById(buttonArr[touchedId]));// 原来的按钮
						// Moving onto another cell restores the old cell's background; staying on
						// the same cell just keeps the pressed look.
						if (touchedId != newId) {
							oldButton.setBackgroundResource(R.drawable.select);
							newButton =((Button) findViewById(buttonArr[newId]));// 新的按钮
						}
						newButton.setBackgroundResource(R.drawable.select_down);// 按钮按下后的背景图片
					} else {
						newButton =((Button) findViewById(buttonArr[newId]));// 新的按钮
						newButton.setBackgroundResource(R.drawable.select_down);// 按钮按下后的背景图片
					}
					touchedId = newId;
					// Lifting the only finger inside the grid band commits the cell; lifting
					// outside the band commits nothing.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 第一个触摸点松开
						input(touchedId);
					}
				} else {
					// 触摸点移出按钮区域
					newButton.setBackgroundResource(R.drawable.select);
				}
			}
			// Returning true keeps the move and up events of this gesture coming to the listener.
			return true;
		}
	};
	private Handler flashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				for (int j = 0; j < length; j++) {
					views[j].setTextColor(Color.RED);
				}
				break;
			case 2:
				for (int j = 0; j < length; j++) {
					views[j].setTextColor(Color.WHITE);
				}
				break;
			}
		}
	};
	private Handler resetCellHandler=new Handler(){
		public void handleMessage(Message msg) {
				Button buttonOld = (Button)findViewById(buttonArr[msg.what]);
				buttonOld.setVisibility(View.VISIBLE);
				findViewById(buttonHandId[msg.what]).setClickable(false);
		};
	};
	//////////////////////////////////////////////////////////////////////用到的方法
	private int getId(int i, float x) {
		int id = 0;
		// Columns are tested from right to left against thresholds about 69/widthRatio apart, and
		// the result is row*7+column. An x at or below 1 leaves id at 0, the first cell of the top
		// row, whatever the row.
		if (411/Unittool.widthRatio < x) {
			id = i * 7 + 6;
		} else if (343/Unittool.widthRatio < x) {
			id = i * 7 + 5;
		} else if (274/Unittool.widthRatio < x) {
			id = i * 7 + 4;
		} else if (206/Unittool.widthRatio < x) {
			id = i * 7 + 3;
		} else if (137/Unittool.widthRatio < x) {
			id = i * 7 + 2;
		} else if (69/Unittool.widthRatio < x) {
			id = i * 7 + 1;
		} else if (1 < x) {
			id = i * 7 + 0;
		}
		return id;
	}
	private void input(int id) {
		// id is a grid index here; it becomes index+1 further down so it can be compared with
		// buttonId.
		final Button handButton = (Button) GameActivity.this.findViewById(buttonHandId[id]);
		newButton.setBackgroundResource(R.drawable.select);
		handButton.setClickable(true);
		id++;
		// A cell already placed in a slot is not placed again, and its hand button is set back to
		// unclickable.
		for (int j = 0; j < length; j++) {
			if (id == buttonId[j]) {
				handButton.setClickable(false);
				return;
			}
		}
		boolean set = true;
		Unittool.startMusic(3, GameActivity.this);
		sb = new StringBuffer();
		// The picked character goes into the first empty slot; newButton is the cell highlighted
		// by onTouch, which is the same cell as id.
		for (int j = 0; j < length; j++) {
			String temp = slotText[j];
			if (null == temp || "".equals(temp)) {
				if (set) {
					buttonId[j] = id;
					newButton.setVisibility(View.GONE);
					slotText[j] = newButton.getText().toString();
					views[j].setText(slotText[j]);
					set = false;
				}
			}
			sb.append(slotText[j]); // 给字符串拼接片段字符。
			if (length - 1 == j) {
				// The answer is checked only when no slot is empty, that is, when sb holds no
				// "null".
				if (-1 == sb.indexOf("null")) {
					if (answer.equals(sb.toString())) {
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						isAnim = false;
						frame = 0;
						Unittool.startMusic(6, GameActivity.this);
						Unittool.buyText = "null";
						final DB db = Unittool.getDB(GameActivity.this);
						db.updataEssk("null");
						// The win layout is set 10 ms later on gameHandler's thread. The coin rule
						// is the same as gameHandler message 1: only the newest level below 126
						// pays one coin.
						gameHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            	setContentView(R.layout.model_win);
                            	if (Unittool.oldCheckPoint == Unittool.newCheckPoint
                        				&& 126 > Unittool.oldCheckPoint) {
                        			((Button) findViewById(R.id.button_win_money))
                        					.setText("X １");
                        			Unittool.money += 1;
                        			Unittool.oldCheckPoint++;
                        			db.updataUser(Unittool.money + "", Unittool.oldCheckPoint
                        					+ "");
                        		}else{
                        			((Button) findViewById(R.id.button_win_money))
                        			.setText("X ０");
                        		}
                        		 ((TextView) findViewById(R.id.button_hint_text))
                        		 .setText("答案："+ Unittool.answer);
                        		 Unittool.newCheckPoint++;
                            }
                        }, 10);
						Unittool.isStart=true;
					} else {
						// temp holds the last slot's text at this point; when it is filled, the
						// picked cell's hand button is made unclickable again.
						if (null != temp
								&& !"".equals(temp)) {
							handButton.setClickable(false);
						}
						Unittool.startMusic(7, GameActivity.this);
						new Thread() {
							public void run() {
								if (flashing == 0) {
									flashing = 1;
									// Five steps at 50 ms: i = 1, 3, 5 send red and i = 2, 4 send
									// white, so the slots end red. They stay red until setText
									// sends white when a character is removed.
									for (int i = 1; i < 6; i++) {
										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (i % 2 == 0) {
											flashHandler.sendEmptyMessage(2);
										} else {
											flashHandler.sendEmptyMessage(1);
										}
									}
									flashing = 0;
								}
							};
						}.start();
					}
				}
			}
		}
	}
	///////////////////////////////////////////////按钮监听事件
	public void onclick(View view) {
		int id = view.getId();
		switch (id) {
		// Buttons button__1..7 are answer slots; tapping one removes its character through
		// setText.
		case R.id.button__1:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button1.startAnimation(ani);
			setText(button1);
			break;
		case R.id.button__2:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button2.startAnimation(ani);
			setText(button2);
			break;
		case R.id.button__3:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button3.startAnimation(ani);
			setText(button3);
			break;
		case R.id.button__4:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button4.startAnimation(ani);
			setText(button4);
			break;
		case R.id.button__5:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button5.startAnimation(ani);
			setText(button5);
			break;
		case R.id.button__6:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button6.startAnimation(ani);
			setText(button6);
			break;
		case R.id.button__7:
			Unittool.startMusic(5, GameActivity.this);
			ani = AnimationUtils.loadAnimation(GameActivity.this,
					R.anim.anim_button);
			button7.startAnimation(ani);
			setText(button7);
			break;
		case R.id.button_menu:
			// These flags make the next screen play its music, and make a later game start rebuild
			// its board instead of skipping it.
			Unittool.checkMusicPlay = true;
			Unittool.image = true;
			Unittool.isShare=false;
			Unittool.startMusic(1, GameActivity.this);
			Unittool.isMain = true;
			// 释放MediaPlayer
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			finish();
			break;
		case R.id.button_game_seek:
			Unittool.startMusic(1, GameActivity.this);
			Intent intent = new Intent(GameActivity.this, MessigeActivity.class);
			intent.putExtra("message", 4);
			startActivity(intent);
			break;
		case R.id.button_share:
			// isShare makes onStart leave the board untouched when the player returns from the
			// share screen.
			Unittool.isShare=true;
			Unittool.startMusic(1, GameActivity.this);
			Intent intentShare = new Intent(GameActivity.this, MessigeActivity.class);
			intentShare.putExtra("message", 4);
			startActivity(intentShare);
			break;
		case R.id.button_win:
			Unittool.startMusic(1, GameActivity.this);
			Unittool.isShare=false;
			Unittool.image = true;
			// newCheckPoint was already advanced by the win flow. Below 126, this activity
			// finishes and a new one starts with the puzzle loaded by loadPuzzle; otherwise the
			// final layout is shown.
			if (126 > Unittool.newCheckPoint) {
				finish();
				Unittool.checkMusicPlay = true;// 播放音乐
				Unittool.loadPuzzle(GameActivity.this);
				Intent winIntent = new Intent(GameActivity.this,GameActivity.class);
				GameActivity.this.startActivity(winIntent);
			} else {
				setContentView(R.layout.model_over);
			}
			break;
		case R.id.button_game_back:
			// 释放MediaPlayer
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			isAnim = false;
			frame = 0;
			Unittool.checkMusicPlay = true;// 播放音乐
			Unittool.startMusic(1, GameActivity.this);
			finish();
			break;
		case R.id.button_recharge:
			Unittool.act=GameActivity.this;
			// Recharge, hint and seek-help disable themselves and set click, so onResume can
			// enable all three when the player returns.
			view.setClickable(false);
			Unittool.click=true;
			Unittool.startMusic(3, GameActivity.this);
			Intent rechargeIntent = new Intent(GameActivity.this,
					MessigeActivity.class);
			rechargeIntent.putExtra("message", 3);
			startActivity(rechargeIntent);
			break;
		case R.id.button_image:
			// Replay: image false makes the next onStart skip the rebuild. A new animation 1..11
			// is picked, isPlay has the timer swap the image for the animation, and message 3
			// starts the frames.
			Unittool.image=false;
			Unittool.startMusic(3, GameActivity.this);
			view.setVisibility(View.GONE);
			animIndex = Unittool.ran.nextInt(11)+1;
			isPlay = true;
			gameHandler.sendEmptyMessage(3);
			if(mediaPlayer!=null){
				mediaPlayer.start();
			}
			break;
		case R.id.button_hint:
			view.setClickable(false);
			Unittool.click=true;
			Unittool.image=true;
			Unittool.startMusic(4, GameActivity.this);
			Intent discountIntent = new Intent(GameActivity.this,
					MessigeActivity.class);
			discountIntent.putExtra("message", 11);
			startActivity(discountIntent);
			break;
		case R.id.button_seekhelp:
			view.setClickable(false);
			Unittool.click=true;
			Unittool.startMusic(4, GameActivity.this);
			Intent seekhelpIntent = new Intent(GameActivity.this,
					MessigeActivity.class);
			seekhelpIntent.putExtra("message", 2);
			startActivity(seekhelpIntent);
			break;
		}
	}
	/**
	 * Clears the answer slot that this button shows and shows its grid cell again. An empty slot
	 * button does nothing.
	 */
	private void setText(Button button) {
		String text = button.getText().toString();
		// A slot with no text has nothing to remove.
		if ("".equals(text) || null == text) {
			return;
		}
		for (int i = 0; i < length; i++) {
			if (button == views[i]) {
				// Every slot holds one character, while an empty slot adds the four letters of
				// "null", so sb's length equals length only when all slots were filled. This
				// happens after a wrong full answer, whose red is cleared here.
				if (length == sb.toString().length()) {
					flashHandler.sendEmptyMessage(2);
				}
				int id = buttonId[i] - 1;
				// Clearing buttonId and slotText makes this slot the first empty one, so the next
				// pick refills it. For example, removing slot 1 of "A","B","C" sends the next pick
				// to slot 1.
				buttonId[i] = 0;
				GameActivity.this.findViewById(buttonArr[id]).setVisibility(View.VISIBLE);
				GameActivity.this.findViewById(buttonHandId[id])
						.setClickable(false);
				button.setText("");
				slotText[i] = null;
				break;
			}
		}
	}
	////////////////////////////////////////////////////////////////////全局变量
	private final int[] buttonHandId = { R.id.button___1, R.id.button___2,
			R.id.button___3, R.id.button___4, R.id.button___5, R.id.button___6,
			R.id.button___7, R.id.button___8, R.id.button___9,
			R.id.button___10, R.id.button___11, R.id.button___12,
			R.id.button___13, R.id.button___14, R.id.button___15,
			R.id.button___16, R.id.button___17, R.id.button___18,
			R.id.button___19, R.id.button___20, R.id.button___21 };
	/**
	 * The 21 character cells, in row-major order over 3 rows of 7.
	 */
	private final int[] buttonArr = { R.id.button_1, R.id.button_2,
			R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6,
			R.id.button_7, R.id.button_8, R.id.button_9, R.id.button_10,
			R.id.button_11, R.id.button_12, R.id.button_13, R.id.button_14,
			R.id.button_15, R.id.button_16, R.id.button_17, R.id.button_18,
			R.id.button_19, R.id.button_20, R.id.button_21 };
	
	// 判断是否点击了图片
	private boolean isPlay = false;
	// 音乐播放完了后通知消息
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Both messages go to gameHandler's queue in this order: the still image is shown first,
		// then the frame ticks stop.
		gameHandler.sendEmptyMessage(6);
		gameHandler.sendEmptyMessage(4);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置返回键动作
		if ((keyCode == KeyEvent.KEYCODE_BACK) && 1 == back) {
			Unittool.checkMusicPlay = true;
			Unittool.startMusic(1, GameActivity.this);
			back=2;
			Unittool.image = true;
			Unittool.isShare=false;
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			isAnim = false;
			frame = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
