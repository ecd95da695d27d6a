/*
 * Pairs a 0–100 spinner with a checkbox to edit a value on a 0–200 scale, where the spinner shows
 * half the stored value. An unticked checkbox means the value is ColorGoal.INTERPOLATE. User edits
 * call ld.daylightpanel.changeptaction() while a point is selected, and programmatic sets raise
 * the intentional flag to suppress that call.
 */
package com.drabeto.xll;

import com.drabeto.gui.SpinnerChange;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class XllInterSpinner extends JPanel
{
	JSpinner spinner;
	SpinnerChange spinnerChange;
	public JCheckBox checkbox;
	XllLightDesigner ld;
	/**
	 * Set to 1 only for the duration of setValue and setIntrinsicValue, so the listeners can tell
	 * code-driven changes from user edits.
	 */
	int intentional;
	public XllInterSpinner(XllLightDesigner ld)
	{
		this.ld = ld;		
		intentional=0;
		checkbox = new JCheckBox();		
		checkbox.setSelected(true);
		checkbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(intentional==0)
				{
					spinner.setEnabled(checkbox.isSelected());
					if(XllInterSpinner.this.ld.selectedpoint!=-1)
						XllInterSpinner.this.ld.daylightpanel.changeptaction();	
				}
			}
		});	
		spinner = new JSpinner(new SpinnerNumberModel(50,0,100,1));
		spinnerChange = new SpinnerChange(spinner);
		spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{						
				if(XllInterSpinner.this.ld.selectedpoint!=-1)
					if(intentional==0)
						XllInterSpinner.this.ld.daylightpanel.changeptaction();
				// Runs on every change, including intentional ones.
				spinnerChange.updateIt();
			}
		});
		setLayout(new FlowLayout());
		add(spinnerChange);
		add(checkbox);
		setPreferredSize(new Dimension(120,41));
		((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().getDocument().addDocumentListener(new DocumentListener()
        {
            // These three listeners ignore intentional, so programmatic sets also trigger
            // updateCustomProgram.
            public void changedUpdate(DocumentEvent e)
            {
                ld.updateCustomProgram();
            }
            public void removeUpdate(DocumentEvent e)
            {
                ld.updateCustomProgram();
            }
            public void insertUpdate(DocumentEvent e)
            {
                ld.updateCustomProgram();
            }
        });
	}
	public void setEnabled(boolean b)
	{
		checkbox.setVisible(true);
		// The spinner is editable only when the panel is enabled and the checkbox is ticked.
		spinner.setEnabled(b&&checkbox.isSelected());
		checkbox.setEnabled(b);
	}	
	public void setCustomMode()
	{		
		// Hiding leaves the checkbox's selection as it was, and getValue still reads it.
		checkbox.setVisible(false);
		checkbox.setEnabled(true);
		spinner.setEnabled(true);
	}
	public void setValue(int val,boolean b)
	{
		intentional=1;
		if((val >=0)&&(val<=200))
		{
			spinner.setEnabled(b);
			// Integer halving truncates, so 151 shows 75, and getValue returns 75*200/100 = 150.
			spinner.setValue(100*val/200);
			checkbox.setSelected(b);			
		}
		else
		{
			// The spinner keeps its old number, but the cleared checkbox makes getValue return
			// INTERPOLATE.
			spinner.setEnabled(false);
			checkbox.setSelected(false);				
		}
		intentional=0;
	}	
		public void setIntrinsicValue(int val)
	{
		intentional=1;
		if((val >=0)&&(val<=200))
			spinner.setValue(100*val/200);
		intentional=0;
	}
	public int getValue()
	{
		int i=ColorGoal.INTERPOLATE;
		if(checkbox.isSelected())
			i=((SpinnerNumberModel)spinner.getModel()).getNumber().intValue()*200/100;
		return(i);			
	}
	public int getIntrinsicValue()
	{
		// Ignores the checkbox, unlike getValue.
		int i=((SpinnerNumberModel)spinner.getModel()).getNumber().intValue()*200/100;
		return(i);			
	}
}
