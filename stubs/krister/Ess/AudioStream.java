// Stand-in for the Ess audio library's AudioStream: on a thread of its own it asks the sketch's
// audioStreamWrite for each block, then plays it on a SourceDataLine, or, where no line opens
// (no sound device), waits out the block's duration in its place.
package krister.Ess;

import java.lang.reflect.Method;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import processing.core.PApplet;

public class AudioStream implements Runnable {
	public float sampleRate = 44100;
	public int size = 1024; // samples in a block
	public float duration; // milliseconds a block lasts
	public int bufferStartTime; // the sketch's millis() when the block now playing began
	public float[] buffer2 = new float[size]; // the block now playing, samples from -1 to 1
	float[] next_buffer = new float[size]; // the block that AudioFile.read fills
	volatile boolean running;
	PApplet applet; // the sketch whose audioStreamWrite fills each block
	Thread thread;

	public void sampleRate(float rate) {
		sampleRate = rate;
	}
	public void start() {
		duration = size * 1000f / sampleRate;
		applet = Ess.applet;
		running = true;
		Ess.streams.add(this);
		thread = new Thread(this, "AudioStream");
		thread.setDaemon(true);
		thread.start();
	}
	public void stop() {
		running = false;
		Ess.streams.remove(this);
		if(thread != null) thread.interrupt();
	}
	public void run() {
		SourceDataLine line = null;
		try {
			line = AudioSystem.getSourceDataLine(new AudioFormat(sampleRate, 16, 1, true, false));
			line.open();
			line.start();
		} catch(Exception e) {
			line = null;
		}
		byte[] bytes = new byte[size * 2];
		double due = System.nanoTime();
		try {
			Method write = applet.getClass().getMethod("audioStreamWrite", AudioStream.class);
			while(running) {
				write.invoke(applet, this);
				buffer2 = next_buffer;
				next_buffer = new float[size];
				bufferStartTime = applet.millis();
				if(line == null) {
					// at rate 0, a file that did not open, the block lasts for ever
					due += duration * 1e6;
					LockSupport.parkNanos((long)(due - System.nanoTime()));
				} else {
					for(int i = 0; i < size; i++) {
						short sample = (short)(Math.max(-1, Math.min(1, buffer2[i])) * 32767);
						bytes[2 * i] = (byte)sample;
						bytes[2 * i + 1] = (byte)(sample >> 8);
					}
					line.write(bytes, 0, bytes.length);
				}
			}
		} catch(Exception e) {
			if(running) e.printStackTrace();
		}
		if(line != null) line.close();
	}
}
