/*
 * Shows a dialog of vertical sliders, one per light color channel, that lets the user set each
 * channel from 0 to 100 while the main application window is disabled. Slider moves and the +/-
 * buttons write into cur, while sent records what update() last pushed to the device, so update()
 * only transmits when the two differ. OK copies cur back into app.lightstudio_color and runs the
 * action callback. Cancel and the window's close button leave those values untouched. OK, Cancel
 * and closing the window all re-enable the application and clear app.lightStudio before disposing
 * the dialog.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XllLightStudio extends JDialog
{
  /**
   * cur holds the values being edited; sent holds the values last written by update(), or -1 for
   * every channel after invalidate_state().
   */
  ColorGoal sent,cur;
  application app;
  JPanel[] sliderpanel;
  /**
   * Callback that OK runs after the edited values are stored in the application.
   */
  Runnable action;
  /**
   * Selects between the two device-write branches used on every exit path and at the start of
   * update().
   */
  boolean moon;

  public XllLightStudio(application parent,boolean moon_,Runnable action_)
  {
    this.app=parent;
    // The parent stays disabled until OK, Cancel or the window's close button re-enables it.
    this.app.setEnabled(false);
    this.moon=moon_;
    this.action=action_;

    sent=new ColorGoal();
    cur=new ColorGoal();

    sliderpanel  = new JPanel[app.colornames.length];

    // hidden channels keep their values
    for(int i=0;i<app.colornames.length;i++)
      cur.channel[i]=app.lightstudio_color[i];

    JPanel top=new JPanel();
    top.setLayout(new GridLayout());

    int shown=app.colornames.length;

    // without auxiliary channels only the first three colors are shown
    if(!app.auxilary)
      shown=3;

    for(int i=0;i<shown;i++)
    {
      final int idx=i;
      // Range 0..100; update() doubles the value before sending it, so the device receives 0..200.
      final JSlider slider=new JSlider(JSlider.VERTICAL,0, 100,app.lightstudio_color[i]);
      cur.channel[i]=app.lightstudio_color[i];

      slider.setBackground(app.colors[i]);    
        
      final JLabel label=new JLabel(app.colornames[i]);
      final JLabel value=new JLabel(""+app.lightstudio_color[i]);

      label.setHorizontalAlignment(JLabel.CENTER);
      value.setHorizontalAlignment(JLabel.CENTER);
            
      slider.addChangeListener(new ChangeListener() 
                               {
                                 public void stateChanged(ChangeEvent e) 
                                 {
                                   // Keeps the value label and cur in step with every slider move,
                                   // including moves made by setValue from the +/- buttons.
                                   int val=((JSlider)e.getSource()).getValue();
                                   
                                   value.setText(""+val);
                                   cur.channel[idx]=val;
                                 }
                               });
                              
      JButtonN btnplus =new JButtonN("+");
      
      btnplus.addActionListener(new ActionListener()
                            {
                              public void actionPerformed(ActionEvent e)
                              {
                                int t=cur.channel[idx];
                                
                                // Snaps down to a multiple of 5 before stepping, so 37 becomes 35
                                // and then 40; at 100 the value stays 100.
                                t=t-(t%5);
                                

                                
                                if(t<100) t+=5;

                                value.setText(""+t);
                                slider.setValue(t);
                                cur.channel[idx]=t;

                              }
                            });                                                                               
      JButtonN btnminus=new JButtonN("-");

      btnminus.addActionListener(new ActionListener()
                             {
                               public void actionPerformed(ActionEvent e)
                               {
                                int t=cur.channel[idx];
                                
                                // 37 snaps to 35 and then steps to 30; at 0 the value stays 0, so
                                // the result never leaves the slider's range.
                                t=t-(t%5);
                     
                                if(t>0) t-=5;


                                value.setText(""+t);
                                slider.setValue(t);
                                cur.channel[idx]=t;

                               }
                             });                         
      
      // Each channel column has the name on top, the slider in the middle, and the value with the
      // + and - buttons below.
      sliderpanel[i]=new JPanel();
      
      JPanel cntl=new JPanel();
      cntl.setLayout(new BorderLayout());
      cntl.add("North",value);
      cntl.add("Center",btnplus);
      cntl.add("South",btnminus);

      sliderpanel[i].setLayout(new BorderLayout());
      
      sliderpanel[i].add("North",label);
      sliderpanel[i].add("Center",slider);
      sliderpanel[i].add("South",cntl);

      top.add(sliderpanel[i]);
    }

    JButtonN ok=new JButtonN("");
    
    ok.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed2.png")));
    ok.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed2.png")));

    ok.addActionListener(new ActionListener()
                         {
                           public void actionPerformed(ActionEvent e)
                           {
                             // Copies every entry of lightstudio_color from cur, hidden channels
                             // included, so cur.channel must be at least that long.
                             for(int i=0;i<app.lightstudio_color.length;i++)
                                 app.lightstudio_color[i]=cur.channel[i];
                                 
                             // The callback sees the new values because the copy above runs first.
                             action.run();

                             // Write failures are ignored so the dialog still closes and the
                             // parent is re-enabled.
                             try
                             {
                               if(moon)
                                 app.device.write("");
                              else
                                 app.device.write("");                     
                             }catch(FtdiErrorException fe){}

                             app.setEnabled(true);                             
                             app.lightStudio=null;
                             dispose();
                             
                           }
                         });

    JButtonN abort=new JButtonN("CANCEL");
    
    abort.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed2.png")));
    abort.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed2.png")));

    
    // Unlike OK, Cancel leaves app.lightstudio_color unchanged and does not run the action.
    abort.addActionListener(new ActionListener()
                            {
                              public void actionPerformed(ActionEvent e)
                              {
                                try
                                {
                                  if(moon)
                                    app.device.write("");
                                  else
                                    app.device.write("");                     
                                }catch(FtdiErrorException fe){}
                                
                                app.setEnabled(true);                                
                                app.lightStudio=null;
                                dispose();
                              }
                            });
    
    JPanel bottom=new JPanel();

    bottom.add(ok);
    bottom.add(abort);

    this.setLayout(new BorderLayout());
    this.add("Center",top);
    this.add("South",bottom);    

    // Closing the window behaves like Cancel.
    addWindowListener(new WindowAdapter()
                       {
                         public void windowClosing(WindowEvent e)
                         {
                           try
                           {
                             if(moon)
                               app.device.write("");
                             else
                               app.device.write("");                     
                           }catch(FtdiErrorException fe){}                           
                           
                           app.setEnabled(true);                             
                           app.lightStudio=null;
                           setVisible(false);
                           dispose();                           
                         }
                       });
    
    pack();

    
    Dimension screenSize = this.getToolkit().getScreenSize();

    // Centers the dialog: on a 1920-pixel-wide screen, a 400-pixel-wide dialog starts at x = 760.
    this.setLocation(
                     (screenSize.width - this.getWidth()) / 2,
                     (screenSize.height - this.getHeight()) / 2);
    
    this.setAlwaysOnTop(true);
    this.toFront();
    this.setVisible(true);
  }

  /**
   * When any channel of sent differs from cur, sends one command followed by each colornames
   * channel, doubled and written as hex, and records it in sent. A channel's sent value changes
   * only after its own write succeeds, so if writehex throws midway, the remaining channels still
   * differ and are resent on the next call. Failures propagate to the caller.
   */
  public void update() throws FtdiErrorException
  {
    boolean unchanged=true;
    
    for(int i=0;i<ColorGoal.CHANNEL_NUM;i++)
        if(sent.channel[i]!=cur.channel[i])
          unchanged=false;
    
    if(!unchanged)
    {
      if(moon) 
          app.device.write("");
      else 
          app.device.write("");

      
      for(int i=0;i<app.colornames.length;i++)
      {
        // Example: a channel at 50 goes out as writehex(100).
        app.device.writehex(cur.channel[i]*2);
        sent.channel[i]=cur.channel[i];
      }
    }

  }

  /**
   * -1 can never equal a slider value in 0..100, so the next update() resends all channels.
   */
  public void invalidate_state()
  {
    for(int i=0;i<ColorGoal.CHANNEL_NUM;i++)
      sent.channel[i]=-1;
    
  }
}
