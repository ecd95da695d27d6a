/*
 * Draws the pixeldata grid, one int per pixel with 1 meaning lit, scaled to the panel's current
 * size. XllScreenDump writes the grid and calls repaint, and this panel only reads it when
 * painting.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class XllScreenDumpPanel extends JPanel
{
  public int[][] pixeldata;
  
  application app;
  XllScreenDump scr;
  
  XllScreenDumpPanel(application app_,XllScreenDump scr_)
  {
    this.app=app_;
    this.scr=scr_;

    // Four screen pixels per device pixel, which gives 528x128.
    setPreferredSize(new Dimension(4*scr.screenwidth, 4*scr.screenheight));
    pixeldata=new int[scr.screenheight][scr.screenwidth];

    for(int y=0;y<scr.screenheight;y++)
      for(int x=0;x<scr.screenwidth;x++)
      {
        // Initial pattern shown before any dump: a pixel is lit when (y*x)%37 > 10, so in row 1,
        // pixel 11 is lit and pixel 10 is not.
        if((y*x%37)>10)
             pixeldata[y][x]=1;
        else
             pixeldata[y][x]=0;         
      }
    
    show();
  }


  protected void paintComponent(Graphics g_) 
  {
    Color paint=new Color(220,200,50);
    Color backpaint=new Color(140,120,50);

    Graphics2D g=(Graphics2D)g_;

    Dimension d=this.getSize();
    int w=d.width;
    int h=d.height;

    super.paintComponent(g);

    g.setColor(backpaint);
    g.fillRect(0, 0, w-1, h-1);
    g.setColor(paint);

    for(int y=0;y<scr.screenheight;y++)
    {
      for(int x=0;x<scr.screenwidth;x++)
      {
        if(pixeldata[y][x]==1)
        {
          // Cell edges come from proportional scaling so the grid fills any panel size. At width
          // 528, pixel 0 spans x0=0 to x1=3, and filling x1-x0 = 3 pixels leaves one background
          // column as a gap between cells.
          int x0=w*x/scr.screenwidth;
          int x1=w*(x+1)/scr.screenwidth-1;

          int y0=h*y/scr.screenheight;
          int y1=h*(y+1)/scr.screenheight-1;              

          g.fillRect(x0,y0,x1-x0,y1-y0);
        }
      }
    }      
  }
}
