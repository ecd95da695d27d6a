/*
 * Updates the firmware of one or more modules over a serial link and shows the work in a window
 * with a mode box, a module range and two progress bars. The constructor builds the window and
 * sends '@I @B '. It then either asks for an image file or, when app.swupdatefile is set, starts
 * the update at once and ends the process with the result code. doAllPota calls count_lines to
 * check the bundled bootloader and the image, then calls doFullPota once per module number.
 * doFullPota reads the module's version and link quality through pota_getparameter, then sends the
 * bootloader and the firmware through doHalfPota. count_lines fills binfile_version and
 * binfile_type, which later checks read, so it must run before doFullPota.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JComboBoxN;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class XLLPota extends JFrame{
	application app;
	JProgressBar singleprogress,completeprogress;
	JSpinner modulenummin;
	JSpinner modulenummax;
	JButtonN start;
	JCheckBox replace_bootloader;
	JLabel pota_info;
	JPanel pota_info_panel;
	JFileChooser chooser;
	/**
	 * Written by the doFullPota_requestval callback while pota_getparameter polls it, so it is
	 * volatile. -2 means no answer yet and -1 means no single value came back.
	 */
	public volatile int pota_request_val;
	/**
	 * Set to 1 once every module in the range is updated; the start button then closes the window
	 * instead of starting again.
	 */
	int pota_completed;
	JComboBoxN complete_otap;
	/**
	 * Filled by count_lines from the header of the last file it read; -1 means no header was read.
	 */
	int binfile_version;
	String binfile_type;
	Thread thread;
	
	//counts number of lines in a text file or in the case that there's a newline at the end of the last line next to the eof,
	//number of line starts in the file
	int count_lines(URL sourcefile,int updatetype) throws FileNotFoundException, IOException {
		int nroflines=0;
		binfile_version=-1;
		binfile_type="illumina-pad";
		BufferedReader reader=new BufferedReader(new InputStreamReader(sourcefile.openStream()));

		int c;
		String s="";

		while((c=reader.read())!=-1){
			if (c=='\n') {
				if (nroflines==0 && !(s.startsWith("S")) && updatetype==1){ //get BinFile_Version if it's a binary file without Sxxx-lines at beginning
					try {
						String[] parts=s.split(" +");
						if (parts.length>=1){
							binfile_version=Integer.parseInt(parts[0]);
						}
						if (parts.length>=2){
							binfile_type=parts[1];
						}
					}
					catch (NumberFormatException e) {
						reader.close();
						throw new IOException();
					}
				}
				nroflines++;
				s="";
			} else if(c!='\r') { //strip out \r
				s=s + (char)c;
			}
		}
		reader.close();
		return(nroflines);
	}
	
	/**
	 * Used between polls while app.device.read() returns -1 (nothing received); interrupts are
	 * ignored.
	 */
	void otapSleepMini(){
    	try{Thread.sleep(10);}
    	catch (InterruptedException e){};
	}
	
	void otapSleep1(){
    	try{Thread.sleep(1000);}
    	catch (InterruptedException e){};
	}

	/**
	 * Sends one file to module modulenum as T lines and waits for each one to be acknowledged.
	 * type is '*' for the bootloader pass or '#' for the firmware pass, and the module's reply to
	 * the start request must match it. Each failure sets app.potaCounter to -1 and raises
	 * PotaFailedException with code 2, 3, 4, 5, 6, 7 or 17.
	 */
	void doHalfPota(int modulenum,char type,URL sourcefile,int nroflines,int replace) throws PotaFailedException, IOException{
		//doHalfPota should be called with either type='#'(for radio firmware) or '*'(for the bootloader)
		int istextfile=0;
		int textfileaddress=0;
		String hextab="0123456789ABCDEF";
		String line="";
		int gotit=0;
		int c,i;
		String response;
		BufferedReader reader=null;
		// Each receive wait below resets app.potaCounter to 0 and gives up once it reaches 10 or
		// 12.
		app.potaCounter=0;
		i=0;
		try{
			// Sync step: sends '@' up to 3 times, waiting each time for '.'. gotit keeps the last
			// byte read, so only '.' leads on to starting the module.
			do {
				i++;
				app.device.writeOtap("@");
				app.potaCounter=0;
				do{
					gotit=app.device.read();
					if (gotit==-1) otapSleepMini(); 
				}while(!((gotit=='.')|((app.potaCounter)>=10)));
			}while(!((i>=3)|(gotit=='.')));
			if (gotit=='.') {
				//ask module to start; this is repeatedly tried
				int tryone=0;
				do{
					tryone++;
					app.device.writeOtap("H");
					app.device.writehexOtap(modulenum);
					app.potaCounter=0;
					do {
						gotit=app.device.read();
						if (gotit==-1) otapSleepMini();
					}while(((gotit!='N')&&(gotit!='*')&&(gotit!='#'))&&((app.potaCounter)<10));
				} while(!((gotit=='*')|(gotit=='#')|(tryone>=3)));

				// After 3 start requests with only 'N' or timeouts, the module counts as
				// unresponsive (code 3).
				if ((gotit!='*')&&(gotit!='#')){
					app.potaCounter=-1;
					throw(new PotaFailedException(3));
				}
				
				if ((type=='*')&(gotit=='#')) {
					return;			//don't need to rewrite the bootloader
				}
				// Only in interactive mode: if the user answers No (result 1), the update stops
				// with code 17. Otherwise both bars are widened by the loader's line count so the
				// bootloader pass fits in them.
				if ((gotit=='*')&&(type=='*')&&(replace==0)&&(app.swupdatefile.equals(""))) {
					if (JOptionPane.showConfirmDialog(null, 
							application.message.getString("message_no_bootloader_installed"), 
							application.message.getString("label_retry"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE)==1) throw(new PotaFailedException(17));
					pota_info.setText(application.message.getString("label_installing_bootloader")+modulenum);
					singleprogress.setMaximum(singleprogress.getMaximum()+nroflines);
					completeprogress.setMaximum(completeprogress.getMaximum()+nroflines);	
				}
				
				// Reaching here with type '#' while the module answers '*' stops the module and
				// fails with code 4; type '*' with '#' has already returned above.
				if (gotit!=type){
					app.device.writeOtap("@H "); //tell module to stop
					app.potaCounter=-1;
					throw(new PotaFailedException(4));
				}
				else{
					i=0;
					reader=new BufferedReader(new InputStreamReader(sourcefile.openStream()));
					line="";
					while((c=reader.read())!=-1){
						// CR and LF are dropped. At an LF the line is handled only if it holds
						// more than one character, and i counts the lines handled.
						if ((c!=13)&(c!=10)) {
							line=line+(char) c;
						}
						if ((c==10)&(line.length()>1)){
							// The first line decides the format. A first line not starting with S
							// marks a text image whose header line is not sent; S-record files are
							// sent from their first line.
							if ((i==0) && !(line.substring(0,1).equals("S"))) istextfile=1;
							String hexlinestring="";		
							if ((istextfile==0)||(i>0)) {
								int ready=-1;
								int cnt=0;
								do{					
									cnt++;
									String address="";
									// Every attempt, retries included, takes the next
									// two-hex-digit address, which wraps after FF; the 257th
									// attempt therefore uses 00 again.
									address=address+hextab.charAt(textfileaddress/16);
									address=address+hextab.charAt(textfileaddress%16);
									textfileaddress=(textfileaddress+1)&255;
									String hexstring="T";
									if (istextfile==1){
										try{
											// A text line longer than 8 characters becomes T, the
											// address and "1"; a shorter line becomes "T009" and
											// is then skipped by the check on character 3.
											if (line.length()>8) hexlinestring=hexstring+address+"1";
											else hexlinestring=hexstring+"009";
											// The last byte of a text line is the key. For the
											// line "A5C3", delta is 0xC3 and A5^C3 = 66, so "66C3"
											// is sent. A non-hex digit fails with code 5.
											int delta=Integer.parseInt(line.substring(line.length()-2,line.length()),16);
											for (int j=0;j<line.length();j=j+2){
												// every byte except the last one is xor-ed with the last one
												int toHex=Integer.parseInt(line.substring(j,j+2),16);
												if (j<line.length()-2) toHex=toHex^delta;
												hexlinestring=hexlinestring+(hextab.charAt(toHex/16));
												hexlinestring=hexlinestring+(hextab.charAt(toHex%16));
											}
										}catch (NumberFormatException e) {
											throw(new PotaFailedException(5));
										}
									}else{
										hexlinestring=hexstring+address+line.substring(1);
									}
									// Only lines whose fourth character is '1' (S1 records, or
									// long text lines) are written and acknowledged; any other
									// line is not written and counts as done.
									if (hexlinestring.substring(3,4).equals("1")){ //if not data, no answer wanted
										app.device.writeOtap(hexlinestring+"\r\n");
										app.potaCounter=0;
										ready=-1;
										response="";
										// Each 'R' or 'N' restarts the collected reply. A lone N,
										// a reply over 4 characters, or a 4-character reply other
										// than "R " plus the address marks failure. For address 3F
										// the module must answer "R 3F"; a timeout leaves ready at
										// -1.
										do{
											if ((c=app.device.read())!=-1){
												if ((((char) c)=='R')|(((char) c)=='N')) {
													response="";
												}
												response=response+(char) c;
												if ((response.length()==1)&&(response.substring(0,1).equals("N"))) ready=2;
												if ((response.length()==4)){
													if (response.equals("R "+address)) ready=1;
													else ready=2;
												}
												if (response.length()>4) ready=2;
											}else otapSleepMini();
										}while ((ready==-1)&((app.potaCounter)<12));
											// Before a retry, '~' is sent and input is read and
											// thrown away for a full wait, so stale bytes aren't
											// taken as the retry's reply.
											if (ready!=1) { //retry
											app.device.writeOtap("~");
											app.potaCounter=0;
											response="";
											do {
												if ((c=app.device.read())!=-1){
													response=response+((char) c);
												}else otapSleepMini();
											}while ((app.potaCounter)<12);
										}
									}else ready=1;
								}while ((ready!=1)&(cnt<5));
								// After 5 failed attempts on one line, the module is told to stop
								// and the update fails with code 6.
								if (ready!=1){
									app.device.writeOtap("@H ");
									app.potaCounter=-1;
									throw(new PotaFailedException(6));
								}	
							}
							// Progress moves for every line handled, including the header and
							// unwritten records.
							singleprogress.setValue(singleprogress.getValue()+1);
							completeprogress.setValue(completeprogress.getValue()+1);
							line="";
							i++;
						}
					}
					app.device.writeOtap("Q\r\n");
				}
			} else {
				app.potaCounter=-1;
				throw(new PotaFailedException(2));
			}
		}catch(FtdiErrorException e){
			app.potaCounter=-1;
			throw(new PotaFailedException(7));
		}finally{
			if (reader!=null) reader.close();
		}
		app.potaCounter=-1;
		otapSleep1();
	}
	
		
	/**
	 * Runs when the asynchronous parameter request finishes. Exactly one returned value is stored;
	 * anything else becomes -1. Either way this ends the wait for -2 in pota_getparameter.
	 */
	Runnable doFullPota_requestval= new Runnable() {
			  public void run() {
				  if (app.par_request_val.length==1) pota_request_val=app.par_request_val[0];
				  else pota_request_val=-1;
			  }
		  };	
		  
	/**
	 * Makes up to 5 requests for one parameter and blocks this thread in 10 ms steps until the
	 * callback replaces -2. It returns the first value other than -1, or -1 after five failures.
	 */
	int pota_getparameter(int modulenum,int parameternum){
		int i;
		for (i=0;i<5;i++){
			pota_request_val=-2; // no answer yet
			app.get_parameter_async(modulenum, parameternum, parameternum, 0, doFullPota_requestval);
			while (pota_request_val==-2){
				otapSleepMini();
			}
			if (pota_request_val!=-1){
				return(pota_request_val);
			}
		}
		return(-1);
	}
	
	/**
	 * Updates one module. It skips a module whose version already matches the image, checks link
	 * quality for modules other than ADDR_REMOTE, and then runs the bootloader pass and the
	 * firmware pass. Afterwards it reads the version again and fails with code 10 if it doesn't
	 * match.
	 */
	void doFullPota(int modulenum,URL bootloaderfile,File firmwarefile,int nroflinesloader,int nroflinesfirm) throws PotaFailedException, FtdiErrorException{
		int response=0;
		int typ=0;
		try{
			singleprogress.setMinimum(0);
			singleprogress.setMaximum(nroflinesfirm);
			singleprogress.setValue(0);
			app.device.writeOtap("@H ");
			pota_info_panel.setBackground(new Color(128,128,128));
			pota_info.setText(application.message.getString("label_getting_firmware_version")+modulenum);
			response=pota_getparameter(modulenum, application.IDENT_SWVERSION);
			if (response!=-1){ //got a version
				// For example, an image header of 12 and a module reporting 12 skip the module and
				// advance both bars by both line counts. If the version read fails (-1), nothing
				// is skipped and link quality is not checked.
				if ((response==binfile_version) && !replace_bootloader.isSelected()){ //module is already up to date
					if (app.swupdatefile.equals("")) {
						JOptionPane.showMessageDialog(null, "Module #"+modulenum+" (Vers "+response+") is up to date\n");
					}
					singleprogress.setValue(singleprogress.getValue()+nroflinesloader+nroflinesfirm);
					completeprogress.setValue(completeprogress.getValue()+nroflinesloader+nroflinesfirm);
					return;
				}
				app.consolePanel.addString("Module #"+modulenum+" Old Version "+response+"\n"); //write to console
				if (modulenum!=application.ADDR_REMOTE) {
					int linkquality;
					do{
						pota_info.setText("Getting Link Quality for #"+modulenum+"\n");
						linkquality=pota_getparameter(modulenum, application.IDENT_LQI_SELF);
						app.consolePanel.addString("Module #"+modulenum+" Link Quality "+linkquality+"\n");
						// A reading from 0 to 160 is accepted. A reading of -1 or above 160 asks
						// the user: Yes (0) reads it again, and any other answer fails with code
						// 11. The dialog shows the reading halved, so 200 appears as 100.0.
						if ((linkquality!=-1) && (linkquality<=160)) break;
						if (JOptionPane.showConfirmDialog(null, 
								"<html>"+application.message.getString("label_insufficient_lqi1")+
								linkquality/2.0 +
								 application.message.getString("label_insufficient_lqi2")+(modulenum+1)+"<br>"+application.message.getString("label_continue")+ "?</html>",
								application.message.getString("label_retry"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE)!=0){
							throw(new PotaFailedException(11)); //don't continue pota
						}
					}while(true);
				}
			}
			typ=0;
			// With the box ticked, typ 1 goes to doHalfPota as replace and the bars grow by the
			// loader's lines; the '@R' request to jump to the bootloader is not sent.
			if (replace_bootloader.isSelected()){//ask module to renew its bootloader
				typ=1;
				singleprogress.setMaximum(singleprogress.getMaximum()+nroflinesloader);
				completeprogress.setMaximum(completeprogress.getMaximum()+nroflinesloader);
			}else{
				app.device.writeOtap("@R"); //ask module to jump to bootloader
				app.device.writehexOtap(modulenum);
			}	
			otapSleep1(); //wait for bootloader to start
			if (modulenum==application.ADDR_REMOTE)pota_info.setText(application.message.getString("label_setting_up_remote_bootloader"));
			else pota_info.setText(application.message.getString("label_setting_up_bootloader")+modulenum);
			// Both passes get the same typ. The bootloader pass returns at once if the module
			// answers '#'.
			doHalfPota(modulenum,'*', bootloaderfile,nroflinesloader,typ);
			if (modulenum==application.ADDR_REMOTE) pota_info.setText(application.message.getString("label_setting_up_remote_firmware"));
			else pota_info.setText(application.message.getString("label_setting_up_pad_firmware")+modulenum);
			doHalfPota(modulenum,'#', firmwarefile.toURL(),nroflinesfirm,typ);
		}catch(FileNotFoundException e){
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_find_file")+e);
			app.potaCounter=-1;
			throw(new PotaFailedException(8));
		}catch(IOException e){
			app.potaCounter=-1;
			JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_read_file")+e);
			throw(new PotaFailedException(9));
		}		
		// Waits 1 s, then reads the version again. An image without a version header (-1) skips
		// the comparison.
		otapSleep1();
		response=pota_getparameter(modulenum, application.IDENT_SWVERSION);	
		app.consolePanel.addString("Module #"+modulenum+" New Version "+response+"\n"); //write to console
		if((response!=binfile_version)&&(binfile_version!=-1)) throw(new PotaFailedException(10));
	}
	

	//returns value!=0 on error detection
	int doAllPota(File binaryfile,String binfileTypeNeeded,int updateRemote){
		int ret=0;
		//updateRemote=1: update the remote using the serial bootloader
		//updateRemote=0: update the modules using the radio bootloader
		try{
			URL loaderfile;
			int nroflinesloader=0;
			int nroflinesfirm;
			int abort=0;
			if (updateRemote==1){
				loaderfile=getClass().getResource("/com/drabeto/SerialBootloader.bin");
				nroflinesloader=count_lines(loaderfile,1); // check the serial bootloader
				if (!(binfile_type.equals("serial-bootloader"))) {
					JOptionPane.showMessageDialog(null,application.message.getString("message_not_a_serial_bootloader"));
					abort=1; //not the correct bootloader
				}
			}else{
				loaderfile=getClass().getResource("/com/drabeto/bootloader.bin");
				nroflinesloader=count_lines(loaderfile,1); // check the bootloader
				if (!(binfile_type.equals("radio-bootloader"))){
					JOptionPane.showMessageDialog(null,application.message.getString("message_not_a_radio_bootloader"));
					abort=1; //not the correct bootloader
				}
			}
			// From here, binfile_version and binfile_type describe the firmware image, and
			// doFullPota compares module versions against them.
			binfile_version=-1;
			nroflinesfirm=count_lines(binaryfile.toURL(),1); // check the firmware image
			if (!(binfile_type.equals(binfileTypeNeeded))){
				JOptionPane.showMessageDialog(null,application.message.getString("message_incompatible_image"));
				abort=1; //not the correct firmware image
			}
			if (abort==1) {
				app.potaCounter=-1;
				setVisible(false);
				app.setEnabled(true);
				return(1);
			}
			String latestlog=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String binfilename=binaryfile.getAbsolutePath();
			int index=binfilename.indexOf(".");
			if (index>=0) binfilename=binfilename.substring(0,index);
			binfilename=binfilename+"_"+latestlog+".log";
			
			int min_modulenumtoprogram=((SpinnerNumberModel) modulenummin.getModel()).getNumber().intValue();
			int max_modulenumtoprogram=((SpinnerNumberModel) modulenummax.getModel()).getNumber().intValue();
			// only necessary update: use module number 0
			if (complete_otap.getSelectedIndex()==0) {
				min_modulenumtoprogram=0;
				max_modulenumtoprogram=0;
			}
			
			// Remote mode ignores the mode box and the spinners and updates only ADDR_REMOTE.
			if (updateRemote==1){
				min_modulenumtoprogram=application.ADDR_REMOTE;
				max_modulenumtoprogram=application.ADDR_REMOTE;
			}
			start.setEnabled(false);
			modulenummin.setEnabled(false);
			modulenummax.setEnabled(false);
			int modulenum=0;
			try{
				completeprogress.setMinimum(0);
				// For example, modules 0 to 3 with a 500-line image give a maximum of 2000.
				completeprogress.setMaximum((max_modulenumtoprogram-min_modulenumtoprogram+1)*nroflinesfirm);
				completeprogress.setValue(0);
				// Modules are updated in ascending order and the first failure ends the loop. The
				// failed number is put into modulenummin so that Restart resumes at that module.
				for (modulenum=min_modulenumtoprogram;modulenum<=max_modulenumtoprogram;modulenum++) {
					doFullPota(modulenum,loaderfile,binaryfile,nroflinesloader,nroflinesfirm);
					completeprogress.setValue(completeprogress.getValue()+1);
				} 
				pota_completed=1;
				start.setText(application.message.getString("label_close")); //re-use as close-button
				pota_info.setText((application.message.getString("message_firmware_update_succeeded")));
				pota_info_panel.setBackground(new Color(96,128,96));
			}catch (PotaFailedException e){
				pota_info.setText("Firmware udpate FAILED for Module #"+modulenum+"(Error "+e.code+")");
				pota_info_panel.setBackground(new Color(128,96,96));
				modulenummin.setValue(modulenum); //set the range start for restart to the failed module number
				start.setText(application.message.getString("label_restart"));
				app.potaCounter=-1;
				ret=e.code;
			}
			// Runs after success and after a module failure alike: sends '@I', sets module 0's day
			// and moon program parameters to 0, and re-enables the controls.
			otapSleep1();
			app.device.writeOtap("@I"); //tell module to come out of bootloader and run program
			otapSleep1();
			app.set_parameter(0, application.IDENT_DAYPROGRAM, 0, 0);
			app.set_parameter(0, application.IDENT_MOONPROGRAM, 0, 0);
			start.setEnabled(true);
			modulenummin.setEnabled(true);
			modulenummax.setEnabled(true);
		}catch(FtdiErrorException e){
			app.potaCounter=-1;
			ret=7;
			JOptionPane.showMessageDialog(null,"FTDI Error 3");
			setVisible(false);
			app.setEnabled(true);
		}catch(MalformedURLException e){
			app.potaCounter=-1;
			ret=8;
			JOptionPane.showMessageDialog(null, application.message.getString("label_invalid_url"));
			setVisible(false);
			app.setEnabled(true);
		}catch(IOException e){
			app.potaCounter=-1;
			ret=9;
			JOptionPane.showMessageDialog(null, application.message.getString("label_io_error"));
			setVisible(false);
			app.setEnabled(true);
		}
		return(ret);
	}
	
	
	
	
	/**
	 * updateRemote 1 requires an illumina-remote image and the serial bootloader; any other value
	 * requires an illumina-pad image and the radio bootloader.
	 */
	public XLLPota(application par_app,int updateRemote){
		app=par_app;
		String typeneeded="illumina-pad";
		if (updateRemote==1) typeneeded="illumina-remote";
		// typeneeded is reassigned, so the inner classes capture this copy instead, which is never
		// changed.
		String binfile_typeneeded=typeneeded;
		chooser=new JFileChooser();
		pota_completed=0;
		thread=null;
		chooser.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File file){
				if (file.isDirectory()) return true;
				String filename=file.getName();
				return filename.toLowerCase().endsWith(".bin");
			}
			public String getDescription(){
				return(application.message.getString("file_type_binfiles"));
			}
		});
		try{
			String path=new File(".").getCanonicalPath();
			chooser.setCurrentDirectory(new File(path));
		}catch(IOException e){}
		setLayout(new GridBagLayout());
		GridBagConstraints gridconst=new GridBagConstraints();
		gridconst.fill=GridBagConstraints.HORIZONTAL;
		modulenummin=new JSpinner(new SpinnerNumberModel(0,0,255,1));
		// The two listeners keep min no greater than max. Raising min above max pulls max up, and
		// lowering max below min pulls min down; min 5 with max 3 sets max to 5.
		modulenummin.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				int val=((SpinnerNumberModel) modulenummin.getModel()).getNumber().intValue();
				if (val>((SpinnerNumberModel) modulenummax.getModel()).getNumber().intValue()) modulenummax.setValue(val);
			}
		});
		modulenummin.setEnabled(false);
		modulenummax=new JSpinner(new SpinnerNumberModel(0,0,255,1));
		modulenummax.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				int min=((SpinnerNumberModel) modulenummin.getModel()).getNumber().intValue();
				int val=((SpinnerNumberModel) modulenummax.getModel()).getNumber().intValue();
				if (val<min) modulenummin.setValue(val);
			}
		});
		modulenummax.setEnabled(false);
		start=new JButtonN(application.message.getString("label_start"));
		start.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// The same button starts the update on a background thread, or closes the window
				// once pota_completed is 1.
				if (pota_completed==0){ //not yet pota-ed
					Runnable doAllPota=new Runnable(){
						  public void run(){
							  doAllPota(chooser.getSelectedFile(),binfile_typeneeded,updateRemote);
							  thread=null;
						  }
					  };
					thread =new Thread(doAllPota);
					thread.start();	
				}else{ //already pota-ed, just close
					setVisible(false);
					app.setEnabled(true);
				}
			}
		});
		replace_bootloader=new JCheckBox(application.message.getString("label_replace_bootloader"));
		pota_info=new JLabel(application.message.getString("label_do_not_disturb_firmware_update"));
		pota_info_panel=new JPanel();
		pota_info_panel.setLayout(new BorderLayout());
		pota_info_panel.add("Center",pota_info);
		singleprogress=new JProgressBar();
		singleprogress.setStringPainted(true);
		completeprogress=new JProgressBar();
		completeprogress.setStringPainted(true);
		ArrayList<String> items=new ArrayList<String>();
		items.add(application.message.getString("label_neccesary_update"));
		items.add(application.message.getString("label_complete_update"));
		complete_otap=new JComboBoxN(items.toArray());
		// The range spinners are enabled only for a complete update (index 1) in module mode.
		complete_otap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				boolean enable_modulerange=false;
				if ((complete_otap.getSelectedIndex()==1) && (updateRemote==0)) enable_modulerange=true;
				modulenummin.setEnabled(enable_modulerange);
				modulenummax.setEnabled(enable_modulerange);
			}
		});
		if (updateRemote==1) complete_otap.setEnabled(false);
		gridconst.gridx=0;gridconst.gridy=0;
		gridconst.insets=new Insets(3,3,3,3);
		add(new JLabel(application.message.getString("label_mode")),gridconst);
		gridconst.gridx++;gridconst.gridwidth=3;
		add(complete_otap,gridconst);
		gridconst.gridx+=3;gridconst.gridwidth=1;
		add(start,gridconst);
		gridconst.gridy++;
		// The replace-bootloader box is added to the window only when debug_mode is 1.
		if (application.debug_mode==1) add(replace_bootloader,gridconst);
		gridconst.gridx=0;add(new JLabel(application.message.getString("label_range")),gridconst);
		gridconst.gridx++;add(modulenummin,gridconst);
		gridconst.gridx++;add(new JLabel("-"),gridconst);
		gridconst.gridx++;add(modulenummax,gridconst);
		gridconst.gridx++;
		gridconst.gridy+=2;
		gridconst.gridx=0;gridconst.gridheight=1;gridconst.gridwidth=5;
		add(pota_info_panel,gridconst);
		gridconst.gridy++;
		add(new JLabel(application.message.getString("label_module_progress")),gridconst);
		gridconst.gridy++;
		add(singleprogress,gridconst);
		gridconst.gridy++;
		add(new JLabel(application.message.getString("label_complete_progress")),gridconst);
		gridconst.gridy++;
		add(completeprogress,gridconst);
		gridconst.gridy++;
		// Closing is ignored while an update runs, because the start button is disabled then.
		// Otherwise any worker thread is stopped, '@I @B ' is sent and the main window is
		// re-enabled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				if (start.isEnabled()){
					if (thread!=null){
						thread.stop();
						thread=null;
					}
					try {
						app.device.writeOtap("@I @B ");
					} catch (FtdiErrorException e1) {}
					app.setEnabled(true);
					setVisible(false);
					app.potaCounter=-1;
					dispose();
				}
			}
		});
		this.setPreferredSize(new Dimension(350,250));
		pack();
		//initialize modulenummin and modulenummax, plus start the pota process
		try {
			// Sent before anything else; a device error here is ignored.
			app.device.writeOtap("@I @B ");
		} catch (FtdiErrorException e) {}
		// An empty swupdatefile means interactive mode: the user picks the image and presses
		// start. If the file chooser is cancelled, the window is never shown.
		if (app.swupdatefile.equals("")){
			if (chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
				int maxmodules=0;
				modulenummin.setValue(0);
				if (updateRemote==0){
					// Module 0's IDENT_MODULENUM gives the module count, so 8 sets the range 0 to
					// 7. A result of 0 or -1 shows a message and sets the range 0 to 0.
					maxmodules=pota_getparameter(0, application.IDENT_MODULENUM);
					if (maxmodules<=0){
						JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_retrieve_module_number"));
						modulenummax.setValue(0);
					}else{
						modulenummax.setValue(maxmodules-1);
					}
				}				
				app.setEnabled(false);
				setAlwaysOnTop(true);
				toFront();
				setVisible(true);
			}
		}else{
			int maxmodules;
			maxmodules=pota_getparameter(0, application.IDENT_MODULENUM);
			modulenummin.setValue(0);
			if (maxmodules<=0){
				modulenummax.setValue(0);
			}else{
				modulenummax.setValue(maxmodules-1);
			}
			
			// Batch mode: runs the update on its own thread, sends '@I @B' if it failed, and ends
			// the process with the result code.
			Runnable doAllPota=new Runnable(){
				  public void run(){
					  int code=doAllPota(new File(app.swupdatefile),binfile_typeneeded,updateRemote);
					  if (code!=0){
						  try {
							app.device.writeOtap("@I @B");
						} catch (FtdiErrorException e) {}
					  }
					  System.exit(code);
				  }
			  };
			setVisible(true);
			thread =new Thread(doAllPota);
			thread.start();	
		}
	}

	
}
