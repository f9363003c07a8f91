/*
 * Draws a scrolling parallax scene on a canvas. run loads six images, then loops until the end
 * command or destroyApp: each pass repaints three image layers that scroll left at their own speeds
 * and then sleeps. The Up and Down keys change the sleep time, and the end command closes the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class myCanvas extends Canvas implements CommandListener,Runnable
{
	// このMIDletのメインクラスを記憶する変数
	private MIDlet midlet;
	// メニュー
	private Command cmdEnd;

	// 画面にテキストを表示するためのGraphics
	private Graphics g = null;

	// 画像データを格納する変数
	private Image imageBUF01;
	private Image imageBUF02;
	private Image imageBUF03;

	/**
	 * Each _B image is drawn 240 pixels to the right of its partner, so the two follow each other
	 * across the screen as the layer scrolls.
	 */
	private Image imageBUF01_B;
	private Image imageBUF02_B;
	private Image imageBUF03_B;

	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;

	// コンストラクタ
	myCanvas(MIDlet midlet)
	{
		// メインクラスを記憶しておく
		this.midlet = midlet;

		// コマンド（メニュー）の設定
		cmdEnd = new Command("終了", Command.SCREEN, 1);

		this.addCommand(cmdEnd);
		this.setCommandListener(this);
	} /* myCanvas() */


	/**
	 * Returns false as soon as any of the six images fails to load, and the screen size is then
	 * not read; run then ends the MIDlet.
	 */
	protected boolean initialize()
	{
		// 画像データの準備
		try {
			imageBUF01 = Image.createImage("/mori.png");
			imageBUF02 = Image.createImage("/yama.png");
			imageBUF03 = Image.createImage("/kumo.png");

			imageBUF01_B = Image.createImage("/mori_B.png");
			imageBUF02_B = Image.createImage("/yama_B.png");
			imageBUF03_B = Image.createImage("/kumo_B.png");

		} catch (Exception e) {
			System.out.println(e.toString());

			return false;

		} /* try */
		
		// 画面サイズを取得する
		DISPLAY_WIDTH  = this.getWidth();
		DISPLAY_HEIGHT = this.getHeight();

		return true;
	} /* initialize() */

	/**** キーが押下された時に呼び出されるメソッド ****/
	private int sleepcount = 30;
	/**
	 * Each Down press adds 5 ms to the sleep between frames and each Up press removes 5, kept
	 * within 0..100; starting from 30, fourteen Down presses reach 100.
	 */
	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);

		if (action == DOWN)
		{
			sleepcount += 5;

			if (sleepcount > 100) sleepcount = 100;
		}

		if (action == UP)
		{
			sleepcount -= 5;

			if (sleepcount < 0) sleepcount = 0;
		}

		repaint();

	} /* keyPressed(int) */

	/**** メイン処理 ****/

	// フレームカウンター
	private int intFrameCounter = 0;
	// false にすると描画ループが止まる
	volatile boolean isRunning = true;
	public void run()
	{
		// 変数の初期化
		if (initialize() == false)
		{
			// 初期化に失敗したためアプリケーション終了
			midlet.notifyDestroyed();
			
			return;
		} /* if */

		for ( ; isRunning; )
		{
			// 画面再描画
			this.repaint();

			// ループカウントを +1 する
			intFrameCounter++;
			// 24000 is a multiple of 240, 480 and 2400, so all three layers are back at offset 0
			// when the counter wraps.
			if (intFrameCounter > 24000)
			{
				intFrameCounter = 0;
			} /* if */

			try
			{
				Thread.sleep(sleepcount);

			} catch (Exception e) { } /* try */
		} /* for */
	} /* run() */

	/**
	 * Keeps the Graphics and, once initialize has loaded the images, draws the current frame with
	 * subGraphicDraw; the run thread asks for a repaint each frame.
	 */
	protected void paint(Graphics g)
	{
		this.g = g;

		// 画像の準備ができるまでは描かない
		if (imageBUF03_B != null) subGraphicDraw();
	} /* paint(Graphics) */

	//	コマンドが実行された際に呼び出される
	public void commandAction(Command c, Displayable d)
	{
		if (c == cmdEnd)
		{
			// コマンドから「終了」が選択された場合
			isRunning = false;
			midlet.notifyDestroyed();
		} /* if */
	} /* commandAction(Command, Displayable) */


	/**
	 * Draws onto the Graphics handed to paint; it is called from paint only.
	 */
	public void subGraphicDraw()
	{
		// 背景描画
		g.setColor(0x10, 0x10, 0x30);
		g.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);

		// テキスト描画
		g.setColor(255, 255, 255);
		g.drawString("COUNT:" + String.valueOf(intFrameCounter), 0, 0, Graphics.TOP|Graphics.LEFT);
		g.drawString("SLEEP:" + String.valueOf(sleepcount), 0, 20, Graphics.TOP|Graphics.LEFT);

		// The forest moves 1 pixel per frame, the mountains 1/2 and the clouds 1/10. At count 300
		// the forest pair is at -60 and 180, the mountains at -150 and 90, and the clouds at -30
		// and 210.
		g.drawImage(imageBUF01, 0 - intFrameCounter % 240, 180, Graphics.TOP|Graphics.LEFT);
		g.drawImage(imageBUF01_B, 240 - intFrameCounter % 240, 180, Graphics.TOP|Graphics.LEFT);

		g.drawImage(imageBUF02, 0 - (intFrameCounter % 480) / 2, 150, Graphics.TOP|Graphics.LEFT);
		g.drawImage(imageBUF02_B, 240 - (intFrameCounter % 480) / 2, 150, Graphics.TOP|Graphics.LEFT);
		
		g.drawImage(imageBUF03, 0 - (intFrameCounter % 2400) / 10, 80, Graphics.TOP|Graphics.LEFT);
		g.drawImage(imageBUF03_B, 240 - (intFrameCounter % 2400) / 10, 80, Graphics.TOP|Graphics.LEFT);

	} /* subGraphicDraw() */
} /* myCanvas */
