/*
 * Handles presses and releases on the drawing panel. A right press only shows the popup menu and
 * clears ld.mpressed, so the next release moves nothing. A left press is stored and updates the
 * selection. A release more than 5 pixels from that press writes the pointer's time and value into
 * the selected point, then polishes and re-sorts the expert program.
 */
package com.drabeto.xll;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

class XllLightDesignerMouseListener extends MouseAdapter
{
	XllLightDesigner ld;

	public XllLightDesignerMouseListener( XllLightDesigner ld )
	{
		this.ld = ld;
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		if ( ld.drawingPanel.Enabled == false )
			return;

		if ( e.getButton() == MouseEvent.BUTTON3 )
		{
			ld.popupMouseEvent = e;
			ld.mpressed = null;
			ld.mainpopupmenu.show( e.getComponent(), e.getX(), e.getY() );
			return;
		}
		ld.mpressed = e;
		ld.drawingPanel.requestFocus();
		ld.updateSelection( e, false );
		ld.drawingPanel.repaint();
	}

	@Override
	public void mouseReleased( MouseEvent e )
	{
		if ( ld.drawingPanel.Enabled == false )
			return;
		ld.dragging_started = false;
		if ( ld.selectedpoint != -1 && ld.selectedchannel != -1 && ld.mpressed != null )
			if ( Math.abs( e.getX() - ld.mpressed.getX() ) > 5 || Math.abs( e.getY() - ld.mpressed.getY() ) > 5 )
			{
				Dimension dd = ld.drawingPanel.getSize();

				// This inverts the paint's x mapping with integer division: timemin 0, timemax
				// 86400, offxgraph 30, widthgraph 720 and x 390 give 360 * 86400 / 720 = 43200.
				ld.selectedtime = ld.timemin + ( e.getX() - ld.offxgraph ) * ( ld.timemax - ld.timemin ) / ld.widthgraph;
				// Y counts up from the plot bottom to 200: panel height 200, offygraph 20,
				// heightgraph 170 and y 94 give 85 * 200 / 170 = 100.
				int val = ( dd.height - 1 - ld.offygraph - e.getY() ) * 200 / ld.heightgraph;

				if ( ld.selectedtime >= ld.timemin && ld.selectedtime <= ld.timemax && val >= 0 && val <= 200 )
				{
					ld.daylightpanel.timevalue.setValue( 0, ( int ) ( ld.selectedtime / 60 ) );
					ld.daylightpanel.setSelectedProgression( 0 );
					ld.daylightpanel.channelspinner[ ld.selectedchannel ].setValue( val, true );
					ld.program_expert[ ld.selectedpoint ].time = ( int ) ld.selectedtime;
					ld.program_expert[ ld.selectedpoint ].channel[ ld.selectedchannel ] = val;
					ColorGoal moved = ld.program_expert[ ld.selectedpoint ];
					ld.expertProgramPolish();
					Arrays.sort( ld.program_expert, new ColorGoal_Comparator() );
					// The goal reference was taken before polishing and sorting, so the selection
					// follows that goal to its new index.
					ld.selectedpoint = Arrays.asList( ld.program_expert ).indexOf( moved ); // -1 if polished away

					ld.drawingPanel.repaint();
				}

			}
	}
}
