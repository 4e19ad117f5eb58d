/*
 * Draws the clock face and its three arms around a point in the applet window. display reads the
 * current time and draws an AM/PM ring. It then estimates where playback is inside the SoundBox
 * stream's buffer and calls drawArm once per hand. drawArm bends each hand by consecutive samples
 * from that buffer, so the hands ripple with the sound. update keeps the centre inside the window;
 * moveTowards and rotateTowards step a position or an angle toward a target.
 */
import java.util.Calendar;
import java.util.Random;

import processing.core.PApplet;

class SoundWorm{
	PApplet applet;
	SoundBox sbox;
	int x,y;
	int hours_color,minutes_color,seconds_color;
	SoundWorm(PApplet _applet,int _x,int _y,SoundBox _sbox){
		applet = _applet;
		sbox = _sbox;
		x = _x;
		y = _y;
	}
	/**
	 * All three colours are reset to black, then exactly one hand, picked at random, gets a random
	 * RGB colour.
	 */
	void randomizeColors(){
		minutes_color=applet.color(0,0,0);
		hours_color=applet.color(0,0,0);
		seconds_color=applet.color(0,0,0);
		Random generator = new Random();
		switch(generator.nextInt(3)){
			case 0 : hours_color=applet.color(generator.nextInt(256),generator.nextInt(256),generator.nextInt(256)); break;
			case 1 : minutes_color=applet.color(generator.nextInt(256),generator.nextInt(256),generator.nextInt(256)); break;
			default : seconds_color=applet.color(generator.nextInt(256),generator.nextInt(256),generator.nextInt(256)); break;
		}
	}
	void display(){
		Calendar calendar = Calendar.getInstance();
		int seconds = calendar.get(Calendar.SECOND);
		int minutes = calendar.get(Calendar.MINUTE);
		int hours = calendar.get(Calendar.HOUR);	
		int AM_PM = calendar.get(Calendar.AM_PM);
		int arm_fattness = 2;
		// The ring and hand lengths scale with the smaller window side, e.g. 400 by 400 gives 133.
		int arm_radius = PApplet.min(applet.width,applet.height)/3;
		int arm_volume = 30;
		applet.pushMatrix();
			applet.translate(x,y);
			
			applet.noFill();
			applet.stroke(0,0,0);
			applet.smooth();
			// thick ring in the afternoon, double thin ring in the morning
			if(AM_PM==java.util.Calendar.PM) {
				applet.strokeWeight(10);
				// Ring diameter is twice radius plus arm thickness plus a 10-pixel gap, e.g.
				// 2*(133+2+10)=290.
				applet.ellipse(0,0,2*(arm_radius+arm_fattness+10),2*(arm_radius+arm_fattness+10));
			}
			if(AM_PM==java.util.Calendar.AM) {
				applet.strokeWeight(2);
				applet.ellipse(0,0,2*(arm_radius+arm_fattness+10)+4,2*(arm_radius+arm_fattness+10)+4);
				applet.ellipse(0,0,2*(arm_radius+arm_fattness+10)-4,2*(arm_radius+arm_fattness+10)-4);				
			}
		applet.popMatrix();
		
		int playhead_index = 0;
		int playhead_max = Integer.MAX_VALUE;
		if(!sbox.isActive()) {
			playhead_index = 0;
			playhead_max = Integer.MAX_VALUE;
		} else {			
			// estimate the sample currently playing from the time since the buffer started
			playhead_index=(int)PApplet.max(0f,(float)
					(applet.millis()-sbox.audio_stream.bufferStartTime)/sbox.audio_stream.duration*sbox.audio_stream.size);			
			playhead_max=sbox.audio_stream.buffer2.length;
			
		}
		// Subtracting 90 makes zero point straight up; e.g. 15 seconds gives 0 degrees, pointing
		// right. The minute and hour hands are half and 0.3 of the radius.
		drawArm(playhead_max,playhead_index,seconds_color,seconds/60f*360f-90,arm_radius,1f,arm_volume);		
		drawArm(playhead_max,playhead_index,minutes_color,minutes/60f*360f-90,arm_radius*.5f,3f,arm_volume);
		drawArm(playhead_max,playhead_index,hours_color,hours/12f*360f-90,arm_radius*.3f,5f,arm_volume);

	}
	/**
	 * Draws one hand along the rotated x axis, one vertex per pixel, with a y offset of the sample
	 * at play_head+count scaled by 2*volume. A black dot marks the tip.
	 */
	void drawArm(int max_length,int play_head,int col,float rotation, float length, float weight,float volume){
		int count = 0;
		int px = 0, py = 0;
		applet.smooth();
		applet.noFill();
		applet.pushMatrix();
			applet.translate(x,y);
			applet.rotate(PApplet.radians(rotation));
			applet.stroke(col);
			applet.strokeWeight(weight);
			applet.beginShape();
			// Start and end points are repeated because curveVertex uses the first and last points
			// only as control points, so the curve would otherwise not reach them.
			applet.curveVertex(0, count);

			applet.curveVertex(0, count);

			while(count < length) {
				if(!sbox.isActive()){
					py = 0;
				}else{
					// Stops the hand short when the buffer runs out, so the tip dot sits at the
					// last sample drawn.
					if(count+play_head>=max_length){
						break;
					}
					py = (int)(sbox.audio_stream.buffer2[count+play_head]*volume*2);				
				}
				applet.curveVertex(count, py);
				px = count;
				count++;
			}
			applet.curveVertex(px, 0);

			applet.curveVertex(px, 0);
			applet.endShape();
			applet.fill(0,0,0);
			applet.ellipse(px,0,10,10);
		applet.popMatrix();	
	}
	void update(){
		// Clamps the centre to the window bounds.
		if(x<0)x=0;
		if(x>applet.width)x=applet.width;
		if(y<0)y=0;
		if(y>applet.height)y=applet.height;
	}
	void moveTowards(int _x,int _y){
		// Moves at most one pixel per axis per call.
		if(x<_x)x=x+1;
		if(x>_x)x=x-1;
		if(y<_y)y=y+1;
		if(y>_y)y=y-1;		
	}
	float rotateTowards(int _x,int _y,float angle){		
		if(_x==x && _y==y) return angle;
		// The target's bearing in degrees, moved into 0..360 and then shifted by 180.
		float destination = PApplet.degrees(PApplet.atan2(_y - y,_x - x));
		if(destination<0)destination=destination+360;
		destination=destination-180;
	    float change = 5f;
	    // Turns 5 degrees the shorter way, and not at all once within 5 degrees. For example,
	    // angle 10 with destination 350 differs by 340, so it steps down to 5 and wraps through 0.
	    if (Math.abs(destination - angle) > change) {
	        if (angle > destination) {
	            if (Math.abs(destination - angle) < 180)
	                angle -= change;
	            else
	                angle = (angle + change) % 360;
	        } else if (angle < destination) {
	            if (Math.abs(destination - angle) < 180)
	                angle += change;
	            else {
	                angle = (angle - change) % 360;
	                if (angle < 0)
	                    angle += 360;
	            }
	        }
	    }	 
	    return angle;    		
	}
}
