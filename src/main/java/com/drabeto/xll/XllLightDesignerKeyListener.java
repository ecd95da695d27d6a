/*
 * Handles keys in the light designer: Delete saves an undo state, deletes the selected point and
 * repaints; a typed 'u' restores the last undo state.
 */
package com.drabeto.xll;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class XllLightDesignerKeyListener extends KeyAdapter {
	XllLightDesigner ld;
	
	public XllLightDesignerKeyListener(XllLightDesigner l) {
		ld = l;
	}
	
    public void keyPressed(KeyEvent e) {
      switch (e.getKeyCode()) {
      case KeyEvent.VK_DELETE:
    	  // The state is saved before deleting so that 'u' can bring the removed point back.
    	  ld.undoSave();
    	  ld.deletePoint(ld.selectedpoint);
    	  ld.drawingPanel.repaint();
        break;
      }
    	
        // This is checked apart from the switch, so it reacts to the character rather than to a
        // key code.
        if (e.getKeyChar() == 'u') {
      	  ld.undoRestore();
    	  ld.drawingPanel.repaint();
        }
    }
}
