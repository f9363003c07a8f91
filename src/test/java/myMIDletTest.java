/*
 * Runs myMIDlet in MicroEmulator's headless context. The tests call paint themselves with a
 * Graphics that records what is drawn, on the display's event thread so that it does not overlap
 * the emulator's own paint.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Tests myMIDlet inside a headless MicroEmulator that is started once for the class. Each test
 * gets a new MIDlet, built on its own thread, and destroys it afterwards, waiting for its drawing
 * thread to end. Recorder is a Graphics that ignores colours and rectangles and keeps, for each
 * frame, the strings drawn and the x,y position of each image. waitFrame paints the canvas into
 * Recorder again and again until the newest frame matches, so tests see the counter, the sleep
 * value and the layer positions as the drawing thread changes them.
 */
public class myMIDletTest
{
	// 描かれたものを一コマずつ文字列で残す Graphics
	static class Recorder extends Graphics
	{
		List<List<String>> frames = new ArrayList<List<String>>();

		public void setColor(int rgb) { }

		public void fillRect(int x, int y, int width, int height) { }

		public void drawString(String s, int x, int y, int anchor)
		{
			// A frame opens only at a string starting with COUNT:, so anything drawn before the
			// first such string makes get(-1) throw.
			if (s.startsWith("COUNT:")) frames.add(new ArrayList<String>());
			frames.get(frames.size() - 1).add(s);
		}

		public void drawImage(Image img, int x, int y, int anchor)
		{
			// Only the position is kept, so the frames show where each layer lands and not which
			// image it is.
			frames.get(frames.size() - 1).add(x + "," + y);
		}

		// 最後に描いたコマ
		List<String> lastFrame()
		{
			// Null until the first COUNT: string is drawn.
			return frames.isEmpty() ? null : frames.get(frames.size() - 1);
		}
	} /* Recorder */

	myMIDlet midlet;
	Recorder g = new Recorder();

	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
		// The emulator has to be running before any test builds a MIDlet, because create and
		// Display.getDisplay depend on it.
		Headless.main(new String[0]);
	} /* headless() */

	// MIDletBridge はスレッドごとに文脈を持つので、エミュレータと同じく MIDlet ごとに別のスレッドで動かす
	static void inNewThread(Runnable job) throws InterruptedException
	{
		Thread thread = new Thread(job);
		thread.start();
		thread.join();
	} /* inNewThread(Runnable) */

	@Before
	public void create() throws InterruptedException
	{
		inNewThread(() -> midlet = new myMIDlet());
	} /* create() */

	// エミュレータの今の MIDlet は一つだけなので、描画スレッドを次のテストに残さない
	@After
	public void destroy() throws InterruptedException
	{
		midlet.destroyApp(true);
		midlet.thread.join();
	} /* destroy() */

	// エミュレータと同じく今の MIDlet にしてから始める（描画スレッドはこれで画像を探す）
	void start()
	{
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
	} /* start() */

	// 条件に合うコマが描かれるまで描かせて待つ
	List<String> waitFrame(String first, String second) throws Exception
	{
		// Makes at most 500 tries with 10 ms pauses, which gives the drawing thread about five
		// seconds to reach the wanted frame.
		for (int i = 0; i < 500; i++)
		{
			FutureTask<List<String>> paint = new FutureTask<List<String>>(() -> {
				midlet.canvas.paint(g);
				return g.lastFrame();
			});
			Display.getDisplay(midlet).callSerially(paint);
			// get blocks until the event thread has run paint, so each check reads the frame just
			// drawn.
			List<String> frame = paint.get();
			// The first entry is matched as a regex and the second is compared exactly.
			if (frame != null && frame.get(0).matches(first) && frame.get(1).equals(second)) return frame;
			Thread.sleep(10);
		}
		fail("no frame " + first + " " + second + " in " + g.lastFrame());
		return null;
	} /* waitFrame(String, String) */

	@Test
	public void startAppShowsCanvasAndStartsThreadOnce() throws Exception
	{
		start();
		Thread thread = midlet.thread;
		Display display = Display.getDisplay(midlet);

		// setCurrent はイベントとして後で効く
		for (int i = 0; i < 500 && display.getCurrent() == null; i++) Thread.sleep(10);
		assertSame(midlet.canvas, display.getCurrent());
		// paint がまだ一度も呼ばれないまま最初のコマに進んでも、スレッドは動き続ける
		Thread.sleep(300);
		assertTrue(thread.isAlive());

		midlet.startApp();
		// A second startApp must keep the drawing thread that is already running.
		assertSame(thread, midlet.thread);
	} /* startAppShowsCanvasAndStartsThreadOnce() */

	@Test
	public void framesScrollThreeLayersAtTheirSpeeds() throws Exception
	{
		start();
		List<String> frame = waitFrame("COUNT:(2[5-9]|[3-9]\\d)", "SLEEP:30");
		int n = Integer.parseInt(frame.get(0).substring(6));

		// Each layer is drawn twice, 240 apart, shifted by n, n/2 and n/10. For example, with n=37
		// the pairs are -37,180 and 203,180, then -18,150 and 222,150, then -3,80 and 237,80.
		assertEquals(Arrays.asList("COUNT:" + n, "SLEEP:30",
				-n + ",180", (240 - n) + ",180",
				-(n / 2) + ",150", (240 - n / 2) + ",150",
				-(n / 10) + ",80", (240 - n / 10) + ",80"), frame);
	} /* framesScrollThreeLayersAtTheirSpeeds() */

	@Test
	public void upAndDownChangeSleepWithin0To100() throws Exception
	{
		start();
		myCanvas canvas = midlet.canvas;

		// One DOWN moves the value from 0 to 5, so steps are 5. Seven UPs from 30 would pass zero,
		// which makes this a check of the lower bound.
		for (int i = 0; i < 7; i++) canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		waitFrame("COUNT:\\d+", "SLEEP:0");

		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		waitFrame("COUNT:\\d+", "SLEEP:5");

		// Twenty more steps from 5 would reach 105, so expecting 100 checks the upper bound.
		for (int i = 0; i < 20; i++) canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		waitFrame("COUNT:\\d+", "SLEEP:100");
	} /* upAndDownChangeSleepWithin0To100() */

	@Test
	public void endCommandDestroysMIDlet() throws Exception
	{
		start();
		java.lang.reflect.Field field = myCanvas.class.getDeclaredField("cmdEnd");
		field.setAccessible(true);
		MIDletContext context = MIDletBridge.getMIDletContext(midlet);
		assertNotNull(context);

		inNewThread(() -> {
			// The command runs on a thread that has the MIDlet's context, as it would under the
			// emulator.
			MIDletBridge.setThreadMIDletContext(context);
			try {
				midlet.canvas.commandAction((Command) field.get(midlet.canvas), midlet.canvas);
			} catch (IllegalAccessException e) { }
		});
		// A null context means the MIDlet has been destroyed.
		assertNull(MIDletBridge.getMIDletContext(midlet));
		midlet.thread.join(1000);
		assertFalse(midlet.thread.isAlive());
	} /* endCommandDestroysMIDlet() */
} /* myMIDletTest */
