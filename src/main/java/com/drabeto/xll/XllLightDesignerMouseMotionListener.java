/*
 * Moves the selected expert-program point live while the mouse is dragged more than 5 pixels from
 * the press held in ld.mpressed. It writes the point and updates the time and channel controls,
 * but leaves polishing and re-sorting to the release handler.
 */
package com.drabeto.xll;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class XllLightDesignerMouseMotionListener extends MouseMotionAdapter
{
	XllLightDesigner ld;

	public XllLightDesignerMouseMotionListener( XllLightDesigner ld )
	{
		this.ld = ld;
	}

	@Override
	public void mouseMoved( MouseEvent e )
	{
	}

	@Override
	public void mouseDragged( MouseEvent e )
	{
		if ( ld.drawingPanel.Enabled == false )
			return;

		if ( ld.selectedpoint != -1 && ld.selectedchannel != -1 && ld.mpressed != null )
			if ( Math.abs( e.getX() - ld.mpressed.getX() ) > 5 || Math.abs( e.getY() - ld.mpressed.getY() ) > 5 )
			{
				// Only the first qualifying drag event saves undo state. mouseReleased clears
				// dragging_started, so each drag is one undo step.
				if ( ld.dragging_started != true )
				{
					ld.undoSave();
					ld.dragging_started = true;
				}
				Dimension dd = ld.drawingPanel.getSize();

				ld.selectedtime = ld.timemin + ( e.getX() - ld.offxgraph ) * ( ld.timemax - ld.timemin ) / ld.widthgraph;
				int val = ( dd.height - 1 - ld.offygraph - e.getY() ) * 200 / ld.heightgraph;
				if ( ld.selectedtime >= ld.timemin && ld.selectedtime <= ld.timemax && val >= 0 && val <= 200 )
				{
					ld.program_expert[ ld.selectedpoint ].time = ( int ) ld.selectedtime;
					ld.program_expert[ ld.selectedpoint ].channel[ ld.selectedchannel ] = val;
					ld.daylightpanel.timevalue.setValue( 0, ( int ) ( ld.selectedtime / 60 ) );
					ld.daylightpanel.timeBig.updateIt();
					ld.daylightpanel.channelspinner[ ld.selectedchannel ].setValue( val, true );
					ld.drawingPanel.repaint();
				}

			}
	}

}
