/*
 * Dialog that edits a device's clock, date, lunar-cycle offset and the 12/24-hour display
 * preference. The constructor builds the form and clicks the radio button that matches
 * app.ampmtime. It then requests the four parameters IDENT_RTCTIME through
 * IDENT_LUNARCYCLE_OFFSET, and timedate_callback unpacks them into the controls. OK saves the
 * preference and calls uploadDate to pack the values and send them back; Cancel only hides the
 * dialog. Both directions convert the moon value through calcabsminutes on the same date.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JComboBoxN;
import com.drabeto.gui.JRadioButtonN;
import com.drabeto.gui.SpinnerChange;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.InternationalFormatter;

public class XllTimeSettings extends JDialog
{
	application app;

	JRadioButtonN normaltime;
	JRadioButtonN ampmtime;
	TimeTrapez timetrapez;
	SpinnerNumberModel day_model;
	JComboBoxN month_combo;
	SpinnerNumberModel year_model;
	SpinnerNumberModel fullmoon_model;

	SpinnerChange yearSpinnerChange;
	SpinnerChange daySpinnerChange;
	SpinnerChange fullMoonChange;

	/**
	 * Counts minutes from the start of year 0 and treats every year divisible by 4 as a leap year.
	 * Each year adds 365 days, plus year>>2 leap days. Each month adds 30 days, corrected by the
	 * table. A leap year gets one more day after February. Example: year 4, March 1, 00:00 gives
	 * 1461 + 60 - 1 + 1 = 1521 days, which is 2190240 minutes. The month must be 1..12, or the
	 * table lookup throws.
	 */
	int calcabsminutes(int year, int month, int day, int hour, int minute)
	{
		int valDays = year * 365 + (year >> 2);
		// Add regular days of month
		valDays += (month - 1) * 30;
		// Correct days for month length
		valDays += new int[]{0, 1, -1, 0, 0, 1, 1, 2, 3, 3, 4, 4}[month - 1];
		if ((year & 0x03) == 0)
		{
			if (month > 2)
				valDays++; // leap year
		}
		valDays += day - 1;
		return ((valDays * 24 + hour) * 60) + minute;
	}

	// Fills the dialog fields from the requested time/date parameters
	final Runnable timedate_callback = new Runnable()
	{
		public void run()
		{
			// A reply with any number of values other than four is ignored, and the controls keep
			// their defaults.
			if (app.par_request_val.length == 4)
			{
				int valTime, valDay, valMonth, valYear;
				// The hour is in the high byte and the minute in the low byte, so 0x0E1E becomes
				// 30 + 60*14 = 870 minutes after midnight.
				valTime = (app.par_request_val[0] & 0xff) + 60 * (app.par_request_val[0] >> 8);
				timetrapez.setValue(0, valTime);
				valDay = app.par_request_val[1] & 0xff;
				// The date word holds the 1-based month in the high byte and the day in the low
				// byte; the month is clamped to combo index 0..11.
				valMonth = (app.par_request_val[1] >> 8) - 1;
				if (valMonth < 0)
					valMonth = 0;
				if (valMonth > 11)
					valMonth = 11;
				valYear = app.par_request_val[2];
				day_model.setValue(valDay);
				month_combo.setSelectedIndex(valMonth);
				year_model.setValue(valYear);

				int minutesNow = calcabsminutes(app.par_request_val[2], valMonth + 1,
						app.par_request_val[1] & 0xff, app.par_request_val[0] >> 8, app.par_request_val[0] & 0xff);
				int moonDays = app.par_request_val[3];
				// The stored offset is moved forward by the whole days left in the current
				// 40752-minute period, plus one. This is the reverse of the subtraction in
				// uploadDate. A stored -1 skips this step, but the loop below still turns it into
				// 27.
				if (moonDays != -1)
					moonDays = moonDays + ((40752 - (minutesNow % 40752)) / (24 * 60))
							+ 1;
				while (moonDays < 0)
					moonDays += 28;
				fullmoon_model.setValue(moonDays % 28);
			}
		}
	};

	private JLabel createDummyLabel()
	{
		JLabel l = new JLabel("           ");
		l.setForeground(Color.BLACK);
		return (l);
	}

	/**
	 * Packs the time as minute + (hour << 8) and the date as day + ((month+1) << 8), then sends
	 * them with the year and the lunar offset as four parameters; 14:30 on 15 March gives 3614 and
	 * 783.
	 */
	void uploadDate()
	{
		int timevalue = timetrapez.getValue(0);
		int day_value = ((Number)day_model.getValue()).intValue();
		int month_value = month_combo.getSelectedIndex();
		int year_value = ((Number)year_model.getValue()).intValue();
		int moon_value = ((Number)fullmoon_model.getValue()).intValue();
		int total_min = calcabsminutes(year_value, month_value + 1, day_value, timevalue / 60, timevalue % 60);
		if (moon_value != -1)
		{
			// Undoes the shift made in the callback, so a value read and sent back unchanged on
			// the same date stores the original offset modulo 28.
			moon_value = moon_value - ((40752 - (total_min % 40752)) / (24 * 60)) - 1;
			while (moon_value < 0)
				moon_value += 28;
		}
		app.set_parameter(0, application.IDENT_RTCTIME, 0, (timevalue % 60) + ((timevalue / 60) << 8));
		app.set_parameter(0, application.IDENT_RTCDATE, 0, day_value + ((month_value + 1) << 8));
		app.set_parameter(0, application.IDENT_RTCYEAR, 0, year_value);
		app.set_parameter(0, application.IDENT_LUNARCYCLE_OFFSET, 0, moon_value % 28);
	}

	public XllTimeSettings(application app)
	{
		this.app = app;

		String months[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"};

		JButtonN ok_button = new JButtonN(application.message.getString("label_ok"));
		ok_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// Stored as "1" or "0" under common/ampmtime, then pushed to the main content
				// panel if one exists.
				app.ampmtime = ampmtime.isSelected();
				if (app.ampmtime)
					app.dataBase.setValue("common", "ampmtime", "1");
				else
					app.dataBase.setValue("common", "ampmtime", "0");
				app.dataBase.saveGlobal();
				if (app.contentPanel != null)
					app.contentPanel.updateampm(app.ampmtime);
				setVisible(false);
				uploadDate();
			}
		});
		JButtonN cancel_button = new JButtonN(application.message.getString("label_cancel"));
		cancel_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				setVisible(false);
			}
		});

		normaltime = new JRadioButtonN("24h");
		normaltime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				timetrapez.updateampm(false);
			}
		});

		ampmtime = new JRadioButtonN("AM/PM");
		ampmtime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				timetrapez.updateampm(true);
			}
		});

		// The two buttons are exclusive; their listeners only redraw TimeTrapez, and the choice is
		// kept only when OK is pressed.
		ButtonGroup change_time_group = new ButtonGroup();
		JPanel time_format_panel = new JPanel();
		change_time_group.add(normaltime);
		change_time_group.add(ampmtime);
		time_format_panel.add(normaltime);
		time_format_panel.add(ampmtime);

		day_model = new SpinnerNumberModel(1, 1, 31, 1);
		JSpinner day_spinner = new JSpinner(day_model);
		daySpinnerChange = new SpinnerChange(day_spinner);
		daySpinnerChange.clearZero();
		day_spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ev)
			{
				daySpinnerChange.updateIt();
			}
		});
		month_combo = new JComboBoxN(months);
		// The year has two digits, 0..99, and is formatted with the "00" pattern so 5 reads "05".
		// The text is set once by hand so the initial 0 also shows as "00".
		year_model = new SpinnerNumberModel(0, 0, 99, 1);

		JSpinner year_spinner = new JSpinner(year_model);
		yearSpinnerChange = new SpinnerChange(year_spinner, true);
		year_spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ev)
			{
				yearSpinnerChange.updateIt();
			}
		});

		JFormattedTextField ftf = ((JSpinner.DefaultEditor)year_spinner.getEditor()).getTextField();
		InternationalFormatter formatter = (InternationalFormatter)ftf.getFormatter();
		((DecimalFormat)formatter.getFormat()).applyPattern("00");
		try
		{
			ftf.setText(formatter.valueToString(0));
		} catch (ParseException ex)
		{
		}

		JPanel date_panel = new JPanel();
		date_panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0;
		c.gridx = 0;
		date_panel.add(daySpinnerChange, c);
		c.gridx = 1;
		date_panel.add(createDummyLabel(), c);
		c.gridx = 2;
		date_panel.add(month_combo, c);
		c.gridx = 3;
		date_panel.add(createDummyLabel(), c);
		c.gridx = 4;
		date_panel.add(yearSpinnerChange, c);

		fullmoon_model = new SpinnerNumberModel(0, 0, 31, 1);
		JSpinner fullmoon_spinner = new JSpinner(fullmoon_model);
		fullMoonChange = new SpinnerChange(fullmoon_spinner);
		fullMoonChange.clearZero();
		fullmoon_spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ev)
			{
				fullMoonChange.updateIt();
			}
		});

		JPanel settings_panel = new JPanel();

		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 10, 2, 2);
		settings_panel.setLayout(new GridBagLayout());
		c.gridy = 0;
		c.gridx = 0;
		settings_panel.add(new JLabel(application.message.getString("label_timeformat")), c);
		c.gridx = 1;
		settings_panel.add(time_format_panel, c);
		c.gridy++;
		c.gridx = 0;
		settings_panel.add(new JLabel(application.message.getString("label_date")), c);
		c.gridx = 1;
		settings_panel.add(date_panel, c);
		c.gridy++;
		c.gridx = 0;
		settings_panel.add(new JLabel(application.message.getString("label_time")), c);
		c.gridx = 1;
		// TimeTrapez gets the panel and the constraints of the time row, gridy 2.
		timetrapez = new TimeTrapez(1, settings_panel, c, null, app);
		c.gridy++;
		c.gridx = 0;
		settings_panel.add(new JLabel(application.message.getString("label_days_until_fullmoon")), c);
		c.gridx = 1;
		settings_panel.add(fullMoonChange, c);
		c.gridy++;

		FlowLayout flow = new FlowLayout();
		JPanel jp = new JPanel(flow);
		jp.add(ok_button);
		jp.add(cancel_button);

		Box vbox = Box.createVerticalBox();
		vbox.add(settings_panel);
		vbox.add(jp);
		vbox.setBorder(new LineBorder(Color.GRAY, 3));
		add(vbox);
		// Has to come after timetrapez is created, because doClick fires the listener that calls
		// timetrapez.updateampm; this sets both the selection and the display format.
		if (app.ampmtime)
			ampmtime.doClick();
		else
			normaltime.doClick();
		pack();
		// The reply arrives later through timedate_callback and overwrites the defaults set above.
		app.get_parameter_async(0, application.IDENT_RTCTIME, application.IDENT_LUNARCYCLE_OFFSET, 0, timedate_callback); // current time and date
		show();
	}
}
