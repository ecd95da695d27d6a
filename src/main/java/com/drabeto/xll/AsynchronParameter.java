/*
 * Holds the state of one parameter read request to a lighting module and sends it over the device
 * link as "@p" followed by four hex values. request() sizes the result array from the inclusive
 * start and end numbers and fills it with -1 before writing. A send failure shows a dialog instead
 * of reaching the caller.
 */
package com.drabeto.xll;

import com.drabeto.application;

import javax.swing.JOptionPane;

/**
 * Request parameter information
 */
public class AsynchronParameter {
	application app;
	public int modulenum;
	public int parnumstart;
	public int parnumend;
	public int optpar;
	public int counter;
	public int result[];
	public int trials;
	public Runnable cb;
	/**
	 * Constructor
	 */
	public AsynchronParameter(application app) {
		this.app=app;
		this.modulenum=0;
		this.parnumstart=0;
		this.parnumend=0;
		this.optpar=0;
		this.counter=0;
		this.trials=0;
		this.cb=null;
	}
	/**
	 * Send request
	 */
	public void request() {
		try {
			// The range is inclusive: start 3 and end 7 give 5 slots, and end one below start
			// gives an empty array.
			this.result=new int[this.parnumend-this.parnumstart+1];
			for(int i=0;i<this.result.length;i++) this.result[i]=-1;
			app.device.write("@p");
			app.device.writehex(this.modulenum);		//id of lighting module
			app.device.writehex(this.parnumstart);		//start of parameters
			app.device.writehex(this.optpar);			//(1) handle long parameters
			app.device.writehex(this.parnumend+1);		//end of parameters (exclusive)
		}
		catch (FtdiErrorException e) {
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_send_parameter_request"));
		}
	}
}
