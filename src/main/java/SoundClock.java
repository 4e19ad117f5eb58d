/*
 * Runs a Processing applet that shows an analog clock whose arms wiggle with the audio being
 * played. setup builds the SoundBox and the SoundWorm, then starts playback. After that, draw
 * repaints the worm every frame, and audioStreamWrite refills the stream from the file.
 */
import krister.Ess.AudioStream;
import krister.Ess.Ess;

import processing.core.PApplet;

public class SoundClock extends PApplet {
	int window_width = 400;
	int window_height = 400;
	SoundBox sbox;
	SoundWorm worm;
	public void setup() {
		String audio_stream_url = "http://vprclassical.streamguys.net/vprclassical128.mp3";
		try{
			// If the parameter lookup throws or finds no such parameter, the default URL above is kept.
			String param_url = getParameter ("audio_stream_url");
			if(param_url != null) audio_stream_url = param_url;
		}catch(Exception e){}
		size(window_width,window_height);
		Ess.start(this);
		sbox = new SoundBox();
		sbox.addStream(audio_stream_url);
		frameRate(30);
		smooth();
		// The worm starts at the centre of the window and shares the same SoundBox so it can read
		// the playing samples.
		worm = new SoundWorm(this,width/2,height/2,sbox);
		worm.randomizeColors();
		sbox.playRandomStream();
	}
		
	public void draw() {
		background(color(255, 255, 255));		
		worm.update();
		worm.display();
		
	}
	
	public void audioStreamWrite( AudioStream s ) {
		sbox.readNext();
	}
	/**
	 * Ess is stopped before the applet itself.
	 */
	public void stop(){
		Ess.stop();
		super.stop();
	}
	public void mousePressed(){
		worm.randomizeColors();
	}
	static public void main(String args[]) {
		PApplet.main("SoundClock");
	}
	
}
