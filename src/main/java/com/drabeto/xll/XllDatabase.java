/*
 * Holds string settings keyed by a system name and a parameter name in three parallel arrays that
 * share each index. It reads and writes them as "system;parameter;value" lines and keeps
 * app.applied_but_no_save up to date. load goes through setValue, so reading a file also marks
 * changes as unsaved.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class XllDatabase {
	String[] sysName = new String[0];
	String[] parName = new String[0];
	String[] value = new String[0];
	
	String filename;
	application app;
	
	public XllDatabase(application app, String filename) {
		this.app = app;
		this.filename = filename;
	}
	
	public void setValue(String systeme, String parametre, String valeur) {
		// The unsaved flag is raised only when the value differs from the current one, and a
		// missing key counts as "": setting "" on a new key leaves the flag alone.
		if(!valeur.equals(getValue(systeme, parametre))) app.applied_but_no_save = true;
		for(int i=0;i<sysName.length;i++) {
			if(sysName[i].equals(systeme))
				if(parName[i].equals(parametre))
				{ value[i] = valeur; return; }
		}
		
		// A new key grows all three arrays by one and copies every entry over, so each insert
		// costs time in step with the store's size.
		String[] nsn = new String[sysName.length + 1];
		String[] npn = new String[sysName.length + 1];
		String[] nv = new String[sysName.length + 1];
		for(int i=0;i<sysName.length;i++) {
			nsn[i] = sysName[i];
			npn[i] = parName[i];
			nv[i] = value[i];
		}
		nsn[sysName.length] = systeme;
		npn[sysName.length] = parametre;
		nv[sysName.length] = valeur;
		sysName = nsn;
		parName = npn;
		value = nv;
		sysName = nsn;
	}
	
	public String getValue(String systeme, String parametre) {
		for(int i=0;i<sysName.length;i++) {
			if(sysName[i].equals(systeme))
				if(parName[i].equals(parametre))
					return value[i];
		}
		// A missing key and a stored empty value both come back as "".
		return "";
	}

	public void save(String f) {
		try {
			FileWriter fw = new FileWriter(f);
			for(int i=0;i<sysName.length;i++) {
				fw.write(sysName[i]);
				fw.write(";");
				fw.write(parName[i]);
				fw.write(";");
				fw.write(value[i]);
				// Each entry is written as one CRLF-ended line; a system or parameter name that
				// holds ';' would split into the wrong fields on load.
				fw.write("\r\n");
			}
			fw.close();
			app.applied_but_no_save = false;
			return;
		}
		catch (FileNotFoundException ex)
		{}
		catch(IOException ex) {}
		// not saved
		app.applied_but_no_save = true;
		JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_save_data"));
	}
	
	public void saveGlobal() {
		save(filename);
	}

	public void loadGlobal() {
		load(filename);
	}

	public void load(String f) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		    String strLine;
		    while((strLine = br.readLine()) != null) {
		      // The -1 limit keeps empty trailing fields. Fields after the third are joined back
		      // with ';', so "a;b;c;d" stores the value "c;d", and lines with fewer than three
		      // fields are skipped.
		      String[] values = strLine.split(";", -1);
		      if(values.length >= 3) {
		    	  String bridge = values[2];
		    	  for(int i=3;i<values.length;i++)
		    	  {
		    		  bridge += ";" + values[i];
		    	  }
		    	  setValue(values[0], values[1], bridge);
		      }
		    }
			fis.close();
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
    }
}
