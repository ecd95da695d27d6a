/*
 * Mirrors a 132x32 monochrome device screen in a separate window and lets the user fill it from
 * the device or from text files, or save it as a PNG. A key button sends its number to the device
 * through copy_screen, which resets dump_offset. Each reply chunk then reaches deliver, which
 * writes one 33-column by 8-row strip into the pixeldata grid of the XllScreenDumpPanel and
 * repaints after the sixteenth. The ASCII and bitmap readers clear the same grid and draw into it
 * from a file, and saveFileAction renders the panel to an image. Each of the three file actions
 * reports failures in a message dialog.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class XllScreenDump extends JFrame
{
  application app;
  XllScreenDumpPanel graph;
  /**
   * Counts the strips delivered since the last reset; it selects where deliver puts the next
   * strip.
   */
  int dump_offset;

  /**
   * 132 columns = 4 strips of 33; 32 rows = 4 pages of 8, matching deliver's layout.
   */
  public final int screenwidth=132;
  public final int screenheight=32;

  public final int x_offset=0;
  public final int y_offset=0;  

  // 5x7 font: 5 columns a glyph, bit 0 at the top
  final char[] charmem={
    // A..Z
    0x7E,0x11,0x11,0x11,0x7E, 0x7F,0x49,0x49,0x49,0x36, 0x3E,0x41,0x41,0x41,0x22, 0x7F,0x41,0x41,0x22,0x1C,
    0x7F,0x49,0x49,0x49,0x41, 0x7F,0x09,0x09,0x09,0x01, 0x3E,0x41,0x49,0x49,0x7A, 0x7F,0x08,0x08,0x08,0x7F,
    0x00,0x41,0x7F,0x41,0x00, 0x20,0x40,0x41,0x3F,0x01, 0x7F,0x08,0x14,0x22,0x41, 0x7F,0x40,0x40,0x40,0x40,
    0x7F,0x02,0x0C,0x02,0x7F, 0x7F,0x04,0x08,0x10,0x7F, 0x3E,0x41,0x41,0x41,0x3E, 0x7F,0x09,0x09,0x09,0x06,
    0x3E,0x41,0x51,0x21,0x5E, 0x7F,0x09,0x19,0x29,0x46, 0x46,0x49,0x49,0x49,0x31, 0x01,0x01,0x7F,0x01,0x01,
    0x3F,0x40,0x40,0x40,0x3F, 0x1F,0x20,0x40,0x20,0x1F, 0x3F,0x40,0x38,0x40,0x3F, 0x63,0x14,0x08,0x14,0x63,
    0x07,0x08,0x70,0x08,0x07, 0x61,0x51,0x49,0x45,0x43,
    // 0..9 : ; < = > ?
    0x3E,0x51,0x49,0x45,0x3E, 0x00,0x42,0x7F,0x40,0x00, 0x42,0x61,0x51,0x49,0x46, 0x21,0x41,0x45,0x4B,0x31,
    0x18,0x14,0x12,0x7F,0x10, 0x27,0x45,0x45,0x45,0x39, 0x3C,0x4A,0x49,0x49,0x30, 0x01,0x71,0x09,0x05,0x03,
    0x36,0x49,0x49,0x49,0x36, 0x06,0x49,0x49,0x29,0x1E, 0x00,0x36,0x36,0x00,0x00, 0x00,0x56,0x36,0x00,0x00,
    0x08,0x14,0x22,0x41,0x00, 0x14,0x14,0x14,0x14,0x14, 0x00,0x41,0x22,0x14,0x08, 0x02,0x01,0x51,0x09,0x06,
    // * + , - . /
    0x14,0x08,0x3E,0x08,0x14, 0x08,0x08,0x3E,0x08,0x08, 0x00,0x50,0x30,0x00,0x00, 0x08,0x08,0x08,0x08,0x08,
    0x00,0x60,0x60,0x00,0x00, 0x20,0x10,0x08,0x04,0x02,
    // space ! " # $
    0x00,0x00,0x00,0x00,0x00, 0x00,0x00,0x5F,0x00,0x00, 0x00,0x07,0x00,0x07,0x00, 0x14,0x7F,0x14,0x7F,0x14,
    0x24,0x2A,0x7F,0x2A,0x12
  };

  /**
   * Expects at least 66 hex digits, two per column byte, with bit 0 as the top pixel of that
   * column; a shorter string makes substring throw. dump_offset>>2 picks the 8-row page and
   * dump_offset&3 picks the 33-column quarter, so chunk 6 fills rows 8..15, columns 66..98.
   * Sixteen chunks cover the whole screen, and the repaint waits for the last one so a half-filled
   * screen is not shown.
   */
  public void deliver(String cmd_)
  {
    for(int x=0;x<33;x++)
    {
      int val=Integer.parseInt(cmd_.substring(2*x,2*x+2),16);

      for(int b=0;b<8;b++)
      {
        int bit=0;

        if( (val&(1<<b))!=0)
           bit=1;
               
        graph.pixeldata[b+8*(dump_offset>>2)][x+(dump_offset&3)*33]=bit;
      }
    }

    
    dump_offset++;

    if(dump_offset==16)
    {
      graph.repaint();
    }
  }

  /**
   * Resets dump_offset before sending so the reply strips land from the top-left; the key number
   * goes out as decimal text, and a send failure shows a message.
   */
  void copy_screen(int key)
  {
    try
    {
      dump_offset=0;
      app.device.write(""+key);
    }catch(FtdiErrorException fe){
      JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_send_button"));
    };      
  }


  /**
   * Paints the panel into an offscreen image of its current on-screen size, so the PNG matches
   * what is displayed; the stream is closed even if ImageIO.write throws.
   */
  public void saveFileAction()
  {
    JFileChooser fc=new JFileChooser();

    int retval=fc.showSaveDialog(this);

    if(retval==JFileChooser.APPROVE_OPTION)
    {
      try
      {
        FileOutputStream pngStream=new FileOutputStream(fc.getSelectedFile());
        XllScreenDumpPanel canvas=graph;


        Dimension dim = canvas.getSize();
        BufferedImage img =(BufferedImage)canvas.createImage((int) dim.getWidth(),(int) dim.getHeight());
        Graphics g = img.getGraphics();   
        canvas.paint(g);

        try{ ImageIO.write(img,"png",pngStream); }
        finally{ pngStream.close(); }
        
      }catch(FileNotFoundException notfound){
        JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
      }
        catch(IOException notfound){
          JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
        }      
    }
  }    

  /**
   * Each character of the file becomes one cell 6 pixels wide and 8 tall, drawn from charmem; a
   * newline starts the next text line.
   */
  public void readAsciiAction()
  {
    JFileChooser fc=new JFileChooser();

    int retval=fc.showSaveDialog(this);

    if(retval==JFileChooser.APPROVE_OPTION)
    {
      try
      {
        int x=0;
        int y=0;
        int val=0;
        int bit=0;
        int jj;
        
        // Clears the grid so any area the file does not cover ends up blank.
        for(int i=0;i<screenheight;i++)
          for(int j=0;j<screenwidth;j++)
            graph.pixeldata[i][j]=0;

        FileInputStream fileStream=new FileInputStream(fc.getSelectedFile());
        BufferedReader reader=new BufferedReader(new InputStreamReader(fileStream));
                       
                       
        while((val=reader.read())!=-1)
        {
          bit=-1;
                
          if(val=='\n')
          {
            y++;
            x=0;
            continue;
          }
              

          // Glyph indexes: letters of either case map to 0..25, '0'..'?' to 26..41, '*'..'/' to
          // 42..47 and ' '..'$' to 48..52. Any other character keeps bit at -1 and draws nothing,
          // but still uses up a cell.
          if((val>='A')&&(val<='Z'))
             bit=val-'A';


          if((val>='a')&&(val<='z'))
            bit=val-'a';

          if((val>='0')&&(val<='?'))
            bit=val-'0'+26;


          if((val>='*')&&(val<='/'))
            bit=val-'*'+42;


          if((val>=' ')&&(val<='$'))
            bit=val-' '+48;


              

          // characters past the screen's width or height are left out
          if((bit!=-1)&&(x*6+5<=screenwidth)&&(y*8+8<=screenheight))
          {
            // These bounds allow 22 characters per line (x up to 21) and 4 lines (y up to 3). Each
            // glyph byte is one column, with bit jj going to row y*8+jj, and column x*6+5 stays
            // blank as the gap between characters.
            for(int t1=0;t1<5;t1++)
            {
              int byt=charmem[bit*5+t1];

              for(jj=0;jj<8;jj++)
              {
                if((byt&(1<<jj))!=0)
                    graph.pixeldata[y*8+jj][x*6+t1]=1;
              }
            }
          }

          x++;
        }
        reader.close();
              
        graph.repaint();
      }catch(FileNotFoundException notfound){
        JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
      }
      catch(IOException notfound){
        JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
      }      
    }
  }    


  /**
   * One file character per pixel: space, '.' and '\r' leave the pixel dark, and any other
   * character lights it. A newline starts the next row, and characters beyond 132 columns or 32
   * rows are dropped.
   */
  public void readBitmapAction()
  {
    JFileChooser fc=new JFileChooser();

    int retval=fc.showSaveDialog(this);
    
    if(retval==JFileChooser.APPROVE_OPTION)
    {
      try
      {
        int x=0;
        int y=0;
        int val=0;
        
        for(int i=0;i<screenheight;i++)
          for(int j=0;j<screenwidth;j++)
            graph.pixeldata[i][j]=0;

        FileInputStream fileStream=new FileInputStream(fc.getSelectedFile());
        BufferedReader reader=new BufferedReader(new InputStreamReader(fileStream));

        while((val=reader.read())!=-1)
        {
          if(val=='\n')
          {
            y++;
            x=0;
            continue;
          }

          if((val!=' ')&&(val!='.')&&(val!='\r')&&(x<screenwidth)&&(y<screenheight))
            graph.pixeldata[y][x]=1;

          x++;
        }
        reader.close();

        graph.repaint();
      }catch(FileNotFoundException notfound){
        JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
      }
      catch(IOException notfound){
        JOptionPane.showMessageDialog(null,application.message.getString("message_cannot_write_image"));
      }      
    }
  }

  
  /**
   * Lays out key buttons 1..8 in two rows of four (keynum = y*4+x+1, so row 1, column 2 is key 7),
   * with the three file buttons in row 2.
   */
  public XllScreenDump(application app_)
  {
    this.app=app_;
    
    setLayout(new GridBagLayout());

    GridBagConstraints gbc=new GridBagConstraints();

    for(int y=0;y<2;y++)
    {
      for(int x=0;x<4;x++)
      {
        final int keynum=y*4+x+1;
        JButtonN keyButton=new JButtonN(""+keynum);

        keyButton.addActionListener(new ActionListener()
                                    {
                                      public void actionPerformed(ActionEvent e)
                                      {
                                        copy_screen(keynum);
                                      }
                                    });


        gbc.gridx=x;
        gbc.gridy=y;      

        this.add(keyButton,gbc);
      }
    }


    JButtonN ascifile=new JButtonN(application.message.getString("label_read_ascii"));

    ascifile.addActionListener(new ActionListener()
                             {
                               public void actionPerformed(ActionEvent e)
                               {
                                 readAsciiAction();
                               }
                             });

    
    JButtonN binfile=new JButtonN(application.message.getString("label_read_bitmap"));

    binfile.addActionListener(new ActionListener()
                             {
                               public void actionPerformed(ActionEvent e)
                               {
                                 readBitmapAction();
                               }
                             });


    JButtonN savefile=new JButtonN(application.message.getString("label_save"));

    savefile.addActionListener(new ActionListener()
                             {
                               public void actionPerformed(ActionEvent e)
                               {
                                 saveFileAction();
                               }
                             });

    
    gbc.gridx=0;
    gbc.gridy=2;
    this.add(ascifile,gbc);
    
    gbc.gridx=1;
    gbc.gridy=2;
    this.add(binfile,gbc);

    gbc.gridx=2;
    gbc.gridy=2;
    // gridwidth is set only here because gbc is shared, so the earlier buttons keep a width of 1.
    gbc.gridwidth=2;    
    this.add(savefile,gbc);    

    
    
    pack();

    // The panel lives in its own frame; the handlers above only reach graph when a button is
    // clicked, so it can be created after this window is packed.
    graph=new XllScreenDumpPanel(this.app,this);
    
    JFrame graphFrame=new JFrame();

    graphFrame.add(graph);
    graphFrame.pack();
    
    graphFrame.show();
    // dump_offset starts at zero so a first delivery fills the top-left strip.
    dump_offset=0;
    this.show();
    graph.show();
  }
}
