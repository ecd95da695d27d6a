/*
 * Shows one system's summary as a 7-by-3 grid of labels, values and buttons, and applies edits to
 * its name, fan mode and display language. The constructor builds the grid and the button actions.
 * init fills the serial number and name at once and sends four asynchronous parameter requests,
 * whose callbacks read app.par_request_val and update the matching fields. timer repeats the
 * time/date request every 200 ticks. useDatabaseValues and putDatabaseValues move the two
 * combo-box indices between the widgets and the "common" section of app.dataBase.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JComboBoxN;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class XllSummary extends XllAbstractContent {
	// reference to main application
	application app;
	
	// GUI components
	JTextPane name_value;
	JLabel serial_value; 
    JLabel swversion_value;
    JLabel blversion_value;
    JLabel timedate_value;
    JButtonN name_update;
    JButtonN swversion_update;
    JButtonN timedate_set;
	
    JComboBoxN fanmode_value;
    JComboBoxN language_value;
	// misc variables
	int timecounter;

	public XllSummary(application app, int maxModuleNum) {
		this.app = app;
		
		// The counter starts at zero, so the first periodic time refresh comes 200 ticks after
		// construction; init sends its own time request separately.
		timecounter = 0;

		// create GUI components
		// name
		JLabel name_label = new JLabel(application.message.getString("label_name"));
		name_label.setBorder(BorderFactory.createEtchedBorder());
        name_value = new JTextPane();
    	name_value.setBorder(BorderFactory.createEtchedBorder());
    	name_value.setBackground(Color.GRAY);
    	name_update = new JButtonN(application.message.getString("label_apply"));
    	name_update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The text is stored as the "alias" of the selected system, the same key init
				// reads back into name_value, and saveGlobal is called straight after the change.
				app.dataBase.setValue(app.selected_system, "alias", name_value.getText());
				app.dataBase.saveGlobal();
			}
		});
    	
    	// serial number
    	JLabel serial_label = new JLabel(application.message.getString("label_serial_number"));
    	serial_label.setBorder(BorderFactory.createEtchedBorder());
        serial_value = new JLabel("");
        serial_value.setBorder(BorderFactory.createEtchedBorder());
        
        // software version
		JLabel swversion_label = new JLabel(application.message.getString("label_firmware_version"));
		swversion_label.setBorder(BorderFactory.createEtchedBorder());
        swversion_value = new JLabel("");
        swversion_value.setBorder(BorderFactory.createEtchedBorder());
        swversion_update = new JButtonN(application.message.getString("label_firmware_update"));
        swversion_update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The update runs on a new thread, so the button handler returns at once and the
				// event thread is not held while XLLPota is built.
				Runnable r = new Runnable() {
					public void run() {
						// Over-the-air update is allowed only on wireless channel 0; otherwise the
						// message gets the current channel number appended and nothing else
						// happens.
						if (app.selected_wireless_channel != 0) {
							JOptionPane.showMessageDialog(null, application.message.getString("message_otap_only_channel0") + app.selected_wireless_channel);
							return;
						}
						app.pota_app = new XLLPota(app, 0);
						// Once the XLLPota constructor returns, the reference is dropped again and
						// potaCounter is set to -1.
						app.pota_app = null;
						app.potaCounter = -1;
					}
				};
				Thread th = new Thread(r);
				th.start();
			}
		});

        
        // bootloader version
    	JLabel blversion_label = new JLabel(application.message.getString("label_bootloader_version"));
    	blversion_label.setBorder(BorderFactory.createEtchedBorder());
        blversion_value = new JLabel("");
        blversion_value.setBorder(BorderFactory.createEtchedBorder());
        JLabel dummy = new JLabel("");
        
        // time
        JLabel timedate_label = new JLabel(application.message.getString("label_time_date"));
        timedate_label.setBorder(BorderFactory.createEtchedBorder());
        timedate_value = new JLabel("");
        timedate_value.setBorder(BorderFactory.createEtchedBorder());
        timedate_set = new JButtonN(application.message.getString("label_set_time_date"));
        timedate_set.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Each click builds a fresh XllTimeSettings; no reference to it is kept here.
				new XllTimeSettings(app);
			}
		});
        
        // fan mode
 		JLabel fan_mode_label = new JLabel(application.message.getString("label_fan_mode"));
 		fan_mode_label.setBorder(BorderFactory.createEtchedBorder());
        // The order off, auto, on fixes indices 0, 1 and 2, the values that the apply button sends
        // and that fan_callback accepts.
        ArrayList<String> items = new ArrayList<String>();
 		items.add(application.message.getString("label_off"));
        items.add(application.message.getString("label_auto"));
        items.add(application.message.getString("label_on"));
        fanmode_value = new JComboBoxN(items.toArray());
        fanmode_value.setBorder(BorderFactory.createEtchedBorder());

 		JButtonN fan_mode_button = new JButtonN(application.message.getString("label_apply"));
 		fan_mode_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				app.set_parameter(
						0, application.IDENT_FAN, 0,
						fanmode_value.getSelectedIndex());
			}
 		});

 		// display language
  		JLabel language_label = new JLabel(application.message.getString("label_language"));
  		language_label.setBorder(BorderFactory.createEtchedBorder());
        // Six entries give indices 0 to 5, the same range checked against the stored setting below
        // and in language_callback.
        items = new ArrayList<String>();
        items.add("English");
        items.add("Deutsch");
        items.add("Italiano");
        items.add("Francais");
        items.add("Espanol");
        items.add("Japanese");
        language_value = new JComboBoxN(items.toArray());
        try {
        	// A stored "3" selects index 3; a number outside 0 to 5 such as "7" leaves the
        	// selection as it is, and a non-numeric value is caught and ignored.
        	int i = Integer.parseInt(app.dataBase.getValue("common", "language"), 10);
        	if ((i >= 0) && (i <= 5)) 
        		language_value.setSelectedIndex(i);
        } catch (NumberFormatException e) 
		{ }
        language_value.setBorder(BorderFactory.createEtchedBorder());

 		JButtonN language_button = new JButtonN(application.message.getString("label_apply"));
 		language_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				app.set_parameter(
						0, application.IDENT_LANGUAGE, 0,
						language_value.getSelectedIndex());
			}
 		});

		// add GUI components
		JPanel tab = new JPanel();
		// Seven rows of three are filled row by row by the 21 adds below; rows without a button
		// get an empty label in the third cell so the following rows stay aligned.
		tab.setLayout(new GridLayout(7, 3, 0, 3));
		tab.add(name_label);
		tab.add(name_value);
		tab.add(name_update);
		tab.add(serial_label);
		tab.add(serial_value);
		tab.add(new JLabel(""));
		tab.add(swversion_label);
		tab.add(swversion_value);
		tab.add(swversion_update);
		tab.add(blversion_label);
		tab.add(blversion_value);
		tab.add(dummy);
		tab.add(timedate_label);
		tab.add(timedate_value);
		tab.add(timedate_set);
		tab.add(fan_mode_label);
		tab.add(fanmode_value);
		tab.add(fan_mode_button);
		tab.add(language_label);
		tab.add(language_value);
		tab.add(language_button);
		
		JPanel content = new JPanel();
		// The vertical gap of 175 pixels places the grid that far below the top of the content
		// panel.
		content.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 175));
		content.add(tab);
		this.add(content);
	}

	@Override
	public void init(int i) {
		// The serial field shows app.selected_system itself, the same key used for the alias.
		serial_value.setText(app.selected_system);
		// Each request gets its own callback, and the fields only change when those callbacks run;
		// the alias is read from the local database with no request.
		app.get_parameter_async(0, application.IDENT_RTCTIME, application.IDENT_RTCYEAR, 0, timedate_callback);
		app.get_parameter_async(0, application.IDENT_SWVERSION, application.IDENT_SWVERSION, 0, swversion_callback);
		app.get_parameter_async(0, application.IDENT_FAN, application.IDENT_FAN, 0, fan_callback);
		app.get_parameter_async(0, application.IDENT_LANGUAGE, application.IDENT_LANGUAGE, 0, language_callback);
		name_value.setText(app.dataBase.getValue(app.selected_system, "alias"));
	}
	
	@Override
	public void timer() {
		timecounter++;
		if (timecounter >= 200) { // refresh time/date every 200 timer ticks
			app.get_parameter_async(0, application.IDENT_RTCTIME, application.IDENT_RTCYEAR, 0, timedate_callback);
			// Resetting to zero makes the next refresh come another 200 ticks later.
			timecounter = 0;
		}
	}
	
	final Runnable swversion_callback = new Runnable() {
		public void run() {
			// Only a one-value reply is shown; any other length leaves the field unchanged.
			if (app.par_request_val.length == 1) {
				swversion_value.setText("" + app.par_request_val[0]);
				// The bootloader version is requested only after the software version reply has
				// arrived, with the same identifier and 1 as the last argument, so it stays blank
				// if the first reply is not one value long.
				app.get_parameter_async(0, application.IDENT_SWVERSION, application.IDENT_SWVERSION, 1, blversion_callback);
			}
		}
		};
	final Runnable blversion_callback = new Runnable() {
		public void run() {
			if (app.par_request_val.length == 1)
				blversion_value.setText("" + app.par_request_val[0]);
		}
	};
	final Runnable timedate_callback = new Runnable() {
		public void run() {
			// The reply must be three words: the first holds seconds in its low byte and minutes
			// above it, the second holds day in its low byte and month above it, and the third the
			// year.
			if (app.par_request_val.length == 3) {
				int secs = app.par_request_val[0] & 0xff;
				int mins = app.par_request_val[0] >> 8;
				int day = app.par_request_val[1] & 0xff;
				int month = app.par_request_val[1] >> 8;
				// The month is clamped to 1 to 12 before display, so 0 shows as 1 and 13 as 12;
				// the day is not checked.
				if (month < 1) month = 1;
				if (month > 12) month = 12;
				int year = app.par_request_val[2];
				DecimalFormat dec2 = new DecimalFormat("00");
				// For example, words 0x0A1E and 0x0C05 give day 5, month 12, minutes 10 and
				// seconds 30, shown as "5.12.20" plus the two-digit year, then " 10:30".
				timedate_value.setText(day + "." + month + "." + "20" + dec2.format(year) + " " + dec2.format(mins) + ":" + dec2.format(secs)); 
			}
		}
	};
	Runnable fan_callback = new Runnable() {
		public void run() {
			int[] val_request_val = app.par_request_val;
			// Values outside 0 to 2, or a reply that is not one value long, leave the fan
			// selection unchanged.
			if ((val_request_val.length == 1) && (val_request_val[0] >= 0) &&val_request_val[0] <= 2) 
				fanmode_value.setSelectedIndex(
					val_request_val[0]);
		}
	};
	Runnable language_callback = new Runnable() {
		public void run() {
			int[] val_request_val = app.par_request_val;
			// Same rule for language: only 0 to 5, matching the six list entries, is applied.
			if ((val_request_val.length == 1) && (val_request_val[0] >= 0) &&val_request_val[0] <= 5) 
				language_value.setSelectedIndex(
					val_request_val[0]);
		}
	};	
	 
	@Override
	public void useDatabaseValues() {
		try {
			// Reads the index strings that putDatabaseValues writes; a non-numeric value is caught
			// and leaves that box unchanged.
			int i = Integer.parseInt(app.dataBase.getValue("common", "fanmode"));
			fanmode_value.setSelectedIndex(i);
		} catch (NumberFormatException e) {	}
		try {
			int i = Integer.parseInt(app.dataBase.getValue("common", "language"));
			language_value.setSelectedIndex(i);
		} catch (NumberFormatException e) {	}
	}

	@Override
	public void putDatabaseValues() {
		// Both selections are stored as decimal index strings under "common", the format
		// useDatabaseValues and the constructor parse back.
		app.dataBase.setValue("common", "fanmode", ""+fanmode_value.getSelectedIndex());
		app.dataBase.setValue("common", "language", ""+language_value.getSelectedIndex());
	}	
}
