/*
 * Shows a read-only table of system parameters for each module, with one row per module and one
 * column per parameter, the parameter names in the first row and the module labels in the first
 * column. init asks the application for every parameter of every module, and parameterReceived
 * later puts each reported value into its cell, formatting the two LQI parameters specially. leave
 * sends one device command and reports a failure in a dialog.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class XllStatus extends XllAbstractContent
{
    
    Object[][] statusCell;
    JTable statusTable;

    /**
     * For each module, the index of the parameter received last; -2 until the first one arrives.
     */
    int[] lastparchanged;
    application app;
    int maxModuleNum;
    
    public XllStatus(application app_,int maxModuleNum_)
    {
        this.app=app_;
        this.maxModuleNum=maxModuleNum_;
        Object[] header=new Object[app.system_param.length+1];
        lastparchanged=new int[this.maxModuleNum];

        // The first index is the table row: row 0 holds the names, so module m is row m+1 and
        // parameter p is column p+1.
        statusCell=new Object[this.maxModuleNum+1][app.system_param.length+1];
        
        for(int y=0;y<app.system_param.length+1;y++)
        {
          for(int x=0;x<this.maxModuleNum+1;x++)
            statusCell[x][y]="";

          header[y]="";
        }

        for(int y=0;y<app.system_param.length;y++)
           statusCell[0][y+1]=app.system_param[y];

        for(int x=0;x<this.maxModuleNum;x++)
        {
          statusCell[x+1][0]="Module "+(x+1);
          lastparchanged[x]=-2;
        }

        DefaultTableModel model = new DefaultTableModel(
                                                        statusCell, header
                                                        );

        // Users cannot edit cells; values change only through parameterReceived.
        statusTable=new JTable(model)
                   {
                     public boolean isCellEditable(int row, int column) {
                       return false;
                     }
                   };

        statusTable.setPreferredScrollableViewportSize(new Dimension(500,250));
        statusTable.setRowHeight(40);
        statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scrollPane = new JScrollPane(statusTable);

        this.setLayout(new BorderLayout());
        this.add(scrollPane);
    }

  public void init(int i)
  {
    // For each module index, passes 0 and the last parameter index to app.request_parameter.
    for(int m=0;m<maxModuleNum;m++)
      app.request_parameter(m,0,app.system_param.length-1,0);
  }

  public void leave()
  {
    try{
      app.device.write("");
    }catch(FtdiErrorException fe){
      JOptionPane.showMessageDialog(null,"Cannot init Status");
    };
  }

  public void parameterReceived(int module,int param,int val)
  {

    // Out-of-range module or parameter numbers are dropped before they can reach setValueAt.
    if(module<0) return;
    if(module>=maxModuleNum) return;

    if(param<0) return;
    if(param>=app.system_param.length) return;

    String prt=""+val;

    switch(param)
    {
    case application.IDENT_LQI_SELF:
    case application.IDENT_LQI_PARTNER:
      // LQI values are shown negated and halved, so 90 is shown as -45.0.
      prt="-"+val/2.0;
      break;
    }
        

    lastparchanged[module]=param;
    // Writing the row's other cells back with their own values makes the table model fire an
    // update for each of them, so the whole row is redrawn.
    for(int x=0;x<app.system_param.length;x++)
    {
      if(x==param)
      {
       statusTable.setValueAt(prt,module+1,x+1);
      }else{
        statusTable.setValueAt(statusTable.getValueAt(module+1,x+1),module+1,x+1);        
      }
    }
    
  }
}
