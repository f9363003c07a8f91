/*
 * Shows the canvas and runs its drawing loop on a single thread; the canvas itself ends the MIDlet
 * when it quits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class myMIDlet extends MIDlet
{
	myCanvas canvas;
	/**
	 * Created once in the constructor; a Thread can be started only once, which is why startApp
	 * checks isAlive.
	 */
	Thread thread;

	// 初期化
	public myMIDlet()
	{
		// 描画用クラスの生成
		canvas = new myCanvas(this);
		// スレッドの生成
		thread = new Thread(canvas);
	} /* myMIDlet() */

	// MIDlet を開始する
	public void startApp()
	{
		// スレッドがまだ動作していなければ動作させる（すでに動作していれば何もしない）
		if (thread.isAlive() == false)
		{
			Display.getDisplay(this).setCurrent(canvas);

			// スレッドを開始させる
			thread.start();
		} /* if */
	} /* startApp() */

	// MIDlet を一時停止する
	public void pauseApp()
	{
		/* なんもしない */
	} /* pauseApp() */

	// MIDlet を終了する
	public void destroyApp(boolean unconditional)
	{
		// 描画ループを止める
		canvas.isRunning = false;
	} /* destroyApp(boolean) */
} /* myMIDlet */
