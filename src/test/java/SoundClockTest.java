/*
 * Tests the SoundClock sketch by running it in a window with an AppletPage as its applet stub, so
 * the page's audio_stream_url parameter reaches the sketch as it would from a web page. Each test
 * starts its own sketch through host, lets a few frames pass, then inspects the sketch's fields,
 * its audio stream's blocks or a captured frame. Frames are captured on the animation thread by
 * post and read on the test thread, which is why frame and frame_time are volatile.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import krister.Ess.AudioFile;
import krister.Ess.AudioStream;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

public class SoundClockTest {
	static final String tone_url = SoundClockTest.class.getResource("tone.mp3").toString(); // half a second of 440 Hz
	static final int black = 0xff000000;
	SoundClock sketch_drawn; // the sketch whose frames post() keeps
	volatile PImage frame;
	volatile Calendar frame_time;

	// Hosts the sketch as AppletPage.main does, with the page's audio_stream_url, or none for null.
	static SoundClock host(String url) throws InterruptedException {
		SoundClock sketch = new SoundClock();
		sketch.setStub(new AppletPage(url == null ? new String[0] : new String[] { "audio_stream_url=" + url }));
		PApplet.runSketch(new String[] { "SoundClock" }, sketch);
		// Processing runs setup before the first draw, so after three frames setup and draw have
		// both run before any test reads the fields.
		waitFrames(sketch, 3);
		return sketch;
	}
	static void waitFrames(PApplet sketch, int frames) throws InterruptedException {
		// Polls every 10 ms and returns only once frameCount has advanced, so it waits
		// indefinitely if the sketch stops drawing.
		for(int until = sketch.frameCount + frames; sketch.frameCount < until;) Thread.sleep(10);
	}
	static boolean carriesTone(AudioStream stream) throws InterruptedException {
		// Up to 100 tries 20 ms apart, about 2 s; buffer2 is replaced each block, so each try
		// reads whichever block is playing then.
		for(int tries = 0; tries < 100; tries++, Thread.sleep(20)) {
			float[] block = stream.buffer2;
			for(float sample : block) if(Math.abs(sample) > 0.3f) return true;
		}
		return false;
	}
	static void assertStopped(AudioStream stream) throws InterruptedException {
		// The first pause lets a block already in progress finish; after that, bufferStartTime
		// must not change for 300 ms, far longer than one block (1024 samples at 44100 Hz is about
		// 23 ms).
		Thread.sleep(100);
		int start = stream.bufferStartTime;
		Thread.sleep(300);
		assertEquals(start, stream.bufferStartTime);
	}
	/**
	 * Called by Processing after each draw once registered, so the image and time come from the
	 * same frame.
	 */
	public void post() {
		frame_time = Calendar.getInstance();
		frame = sketch_drawn.get();
	}

	@Test(timeout = 30000)
	public void playsTheParameterUrlInALoop() throws Exception {
		SoundClock sketch = host(tone_url);
		assertEquals(tone_url, sketch.sbox.audio_stream_url);
		assertTrue(carriesTone(sketch.sbox.audio_stream));
		// Waiting three times the tone's length shows the tone is still heard later, so playback
		// has looped.
		Thread.sleep(1500);
		assertTrue(carriesTone(sketch.sbox.audio_stream));
		// a page without the param keeps the default URL
		assertTrue(host(null).sbox.audio_stream_url.startsWith("http://"));
	}

	@Test
	public void stopStopsTheSound() throws Exception {
		SoundClock sketch = host(tone_url);
		sketch.stop();
		assertStopped(sketch.sbox.audio_stream);
	}

	@Test
	public void drawsTheRingAndTheKnobsOfStraightArms() throws Exception {
		sketch_drawn = host("");
		assertFalse(sketch_drawn.sbox.isActive());
		sketch_drawn.registerMethod("post", this);
		waitFrames(sketch_drawn, 2);
		PImage image = frame;
		Calendar time = frame_time;
		// dark runs along a ray through the ring, radius 145, beyond the arms' reach
		int runs = 0, width = 0;
		// Walks leftward from the centre (200, 200) across radii 139 to 155; runs counts dark
		// pixels whose neighbour nearer the centre is light, so each dark band counts once.
		for(int r = 139; r < 156; r++) {
			boolean dark = sketch_drawn.brightness(image.get(200 - r, 200)) < 128;
			if(dark) width++;
			if(dark && sketch_drawn.brightness(image.get(200 - r + 1, 200)) >= 128) runs++;
		}
		if(time.get(Calendar.AM_PM) == Calendar.PM) assertTrue(runs == 1 && width >= 8);
		else assertTrue(runs == 2 && width <= 8);
		// the knobs at the arms' ends, for the frame's second or the one before
		boolean knobs = false;
		// The time is taken after draw, so the displayed second may be the one before;
		// Calendar.HOUR gives 0 to 11.
		for(int back = 0; back < 2 && !knobs; back++, time.add(Calendar.SECOND, -1)) {
			knobs = isDark(image, time.get(Calendar.SECOND) / 60f * 360f, 132)
					&& isDark(image, time.get(Calendar.MINUTE) / 60f * 360f, 66)
					&& isDark(image, time.get(Calendar.HOUR) / 12f * 360f, 39);
		}
		assertTrue(knobs);
	}
	boolean isDark(PImage image, float degrees, int radius) {
		// Subtracting 90 puts 0 degrees at the top, and since y grows downward angles go
		// clockwise: 15 s gives 90 degrees, angle 0, point (332, 200).
		float angle = PApplet.radians(degrees - 90);
		return sketch_drawn.brightness(image.get(Math.round(200 + radius * PApplet.cos(angle)), Math.round(200 + radius * PApplet.sin(angle)))) < 64;
	}

	@Test
	public void mousePressColoursOneArm() throws Exception {
		SoundClock sketch = host("");
		boolean[] coloured = new boolean[3];
		// Every press may colour at most one arm, and over 30 presses every arm must be coloured
		// at least once.
		for(int press = 0; press < 30; press++) {
			sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 100, 100, PApplet.LEFT, 1));
			waitFrames(sketch, 2);
			int[] colours = { sketch.worm.hours_color, sketch.worm.minutes_color, sketch.worm.seconds_color };
			int count = 0;
			for(int arm = 0; arm < 3; arm++) {
				if(colours[arm] != black) {
					coloured[arm] = true;
					count++;
				}
			}
			assertTrue(count <= 1);
		}
		assertTrue(coloured[0] && coloured[1] && coloured[2]);
	}

	@Test
	public void soundBoxRules() throws Exception {
		SoundBox sbox = host(tone_url).sbox;
		AudioFile file = sbox.audio_file;
		AudioStream stream = sbox.audio_stream;
		// An empty URL must leave playback and the file unchanged, while a second call with the
		// same URL must leave the old file with no samples and the old stream not advancing.
		sbox.playStream("");
		assertTrue(sbox.playing && sbox.audio_file == file);
		sbox.playStream(tone_url);
		assertEquals(0, file.read(stream));
		assertStopped(stream);
		sbox.audio_stream.stop();

		SoundBox empty = new SoundBox();
		empty.playRandomStream();
		assertFalse(empty.isActive());

		SoundBox pool = new SoundBox();
		// Two strings for the same file, so the chosen URL must match one of them exactly.
		List<String> urls = Arrays.asList(tone_url, tone_url.replace("tone.mp3", "./tone.mp3"));
		pool.addStreams(urls);
		pool.playRandomStream();
		assertTrue(urls.contains(pool.audio_stream_url));
		pool.audio_stream.stop();
	}

	@Test
	public void updateKeepsTheWormInTheWindow() throws Exception {
		SoundWorm worm = host("").worm;
		worm.x = -5;
		worm.y = 900;
		worm.update();
		assertTrue(worm.x == 0 && worm.y == 400);
	}
}
