/*
 * Paints the designer graph from the selected day program: one polyline per channel over the time
 * axis, an optional moon light shape per channel, and the selection cursors. Every paint writes
 * the plot offsets and sizes into the shared designer. The mouse listeners installed here reuse
 * those values to turn pixels back into time and value, so they depend on a paint at the current
 * size. Goals are sorted in a copied array, which leaves the designer's own program order as it
 * is.
 */
package com.drabeto.xll;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;

import javax.swing.JPanel;

public class XllLightDesignerPanel extends JPanel
{
	XllLightDesigner ld;
	/**
	 * setEnabled writes this flag, and the mouse listeners read it to ignore input.
	 */
	public boolean Enabled;

	XllLightDesignerPanel( XllLightDesigner ld )
	{
		this.ld = ld;
		Enabled = true;
		addMouseListener( new XllLightDesignerMouseListener( this.ld ) );

		addMouseMotionListener( new XllLightDesignerMouseMotionListener( this.ld ) );

		addKeyListener( new XllLightDesignerKeyListener( this.ld ) );

		setFocusable( true );
		setPreferredSize( new Dimension( 300, 200 ) );

	}

	@Override
	public void setEnabled( boolean value )
	{
		Enabled = value;
		repaint();
	}

	@Override
	protected void paintComponent( Graphics g )

	{
		Color status_col = Color.WHITE;
		Graphics2D g2 = ( Graphics2D ) g;
		boolean custom = false;

		Color graycolor = Color.ORANGE;

		if ( !Enabled )
			status_col = Color.WHITE;

		// These are the time axis bounds. The demo program replaces the upper bound with 100,
		// which also switches the vertical grid to steps of 10.
		int drawtimemin = ld.timemin;
		int drawtimemax = ld.timemax;
		ColorGoal goal[];
		if ( ld.daylightpanel.dayprgbutton[ XllLightDesignerDay.DAYPROGRAM_DEFAULT ].isSelected() )
		{
			goal = new ColorGoal[ 8 ];
			goal[ 0 ] = new ColorGoal( 8 * 3600, 0, 255, 255, 0, 0 );
			goal[ 1 ] = new ColorGoal( 9 * 3600, 200, 0, 0, 200, 0 );
			goal[ 2 ] = new ColorGoal( 9 * 3600 + 20 * 60, 255, 255, 200, 255, 0 );
			goal[ 3 ] = new ColorGoal( 10 * 3600, 255, 200, 255, 255, 0 );
			goal[ 4 ] = new ColorGoal( 18 * 3600, 200, 255, 255, 200, 0 );
			goal[ 5 ] = new ColorGoal( 19 * 3600, 0, 200, 200, 0, 0 );
			goal[ 6 ] = new ColorGoal( 19 * 3600 + 30 * 60, 255, 255, 0, 255, 0 );
			goal[ 7 ] = new ColorGoal( 20 * 3600, 255, 0, 255, 255, 0 );

		}
		else if ( ld.daylightpanel.dayprgbutton[ XllLightDesignerDay.DAYPROGRAM_DEMO ].isSelected() )
		{
			drawtimemax = 100;
			// Demo times 0 to 90 are positions on the 0..100 axis set just above.
			goal = new ColorGoal[ 9 ];
			goal[ 0 ] = new ColorGoal( 0 * 10, 0, 0, 0, 0, 0 );
			goal[ 1 ] = new ColorGoal( 1 * 10, 200, 0, 0, 0, 1 );
			goal[ 2 ] = new ColorGoal( 2 * 10, 200, 0, 200, 0, 1 );
			goal[ 3 ] = new ColorGoal( 3 * 10, 200, 200, 200, 0, 1 );
			goal[ 4 ] = new ColorGoal( 4 * 10, 200, 200, 200, 0, 1 );
			goal[ 5 ] = new ColorGoal( 5 * 10, 0, 200, 200, 200, 1 );
			goal[ 6 ] = new ColorGoal( 6 * 10, 0, 200, 0, 0, 1 );
			goal[ 7 ] = new ColorGoal( 7 * 10, 0, 0, 0, 0, 1 );
			goal[ 8 ] = new ColorGoal( 9 * 10, 0, 20, 0, 0, 3 );
		}
		else if ( ld.daylightpanel.dayprgbutton[ XllLightDesignerDay.DAYPROGRAM_CUSTOM ].isSelected() )
		{

			goal = ld.program_custom.clone();
		}
		else if ( ld.daylightpanel.dayprgbutton[ XllLightDesignerDay.DAYPROGRAM_EXPERT ].isSelected() )
		{

			goal = ld.program_expert.clone();
			custom = true;
		}
		else
		{
			goal = new ColorGoal[ 0 ];
		}
		// The expert and custom branches clone before this sort, so the designer's arrays keep
		// their order.
		Arrays.sort( goal, new ColorGoal_Comparator() );
		// index of the selected expert point in the sorted copy
		int selected = ld.selectedpoint;
		// The clone shares the element objects, so the selected goal is found again at its sorted
		// position.
		if ( custom && selected != -1 )
			selected = Arrays.asList( goal ).indexOf( ld.program_expert[ ld.selectedpoint ] );

		double timeval = -1.0, colorval = -1.0;
		double pr_timeval = -1.0, pr_colorval = -1.0;
		double px_timeval = -1.0, px_colorval = -1.0;

		Dimension dd = this.getSize();

		int i, j, k, val;

		float[] dash4 = { 3f, 3f };
		BasicStroke disablestroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash4, 0.0f );

		float[] dash5 = { 8f, 5f };
		BasicStroke dashedstroke = new BasicStroke( 3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash5, 0.0f );

		float[] dash6 = { 5f, 8f };
		BasicStroke dashedstroke2 = new BasicStroke( 3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash6, 0.0f );

		BasicStroke thickstroke = new BasicStroke( 3.0f );

		BasicStroke thinstroke = new BasicStroke( 2.0f );

		BasicStroke minstroke = new BasicStroke( 1.0f );

		super.paintComponent( g );
		g2.setColor( Color.BLACK );

		g2.fillRect( 0, 0, dd.width - 1, dd.height - 1 );
		// The layout is stored in ld on each paint, with a 30-pixel left margin and 20 pixels
		// below for labels. An 800 x 200 panel gets a 750 x 170 plot.
		ld.widthgraph = dd.width - 50;
		ld.offxgraph = 30;
		ld.heightgraph = dd.height - 30;
		ld.offygraph = 20;
		// Horizontal grid lines sit every 10% of heightgraph, labelled at 0, 50 and 100. Curves
		// divide channel values by 200.0, so the 100 line is channel value 200.
		for ( i = 0; i <= 100; i += 10 )
		{
			timeval = ld.heightgraph * i / 100.0;

			if ( i % 50 == 0 )
			{
				g2.setStroke( minstroke );
				g2.setColor( Color.ORANGE );
				g2.drawString( "" + i, 5, ( int ) ( dd.height - 1 - ld.offygraph - timeval + 5.0 ) );
				g2.setColor( status_col );
			}
			else
			{
				g2.setStroke( disablestroke );
				g2.setColor( Color.GRAY );

			}
			g2.drawLine( ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - timeval ), ld.widthgraph + ld.offxgraph - 1, ( int ) ( dd.height - 1 - ld.offygraph - timeval ) );

		}
		// Lines are one hour apart, or 10 units on the demo axis. Only times divisible by six
		// hours get a label and a solid line.
		int dt = 3600;
		if ( drawtimemax == 100 )
			dt = 10;
		for ( i = drawtimemin; i <= drawtimemax; i += dt )
		{
			// Integer division happens before the value becomes double: timemin 0, timemax 86400
			// and widthgraph 750 make i = 21600 give 750 * 21600 / 86400 = 187.
			timeval = ld.widthgraph * ( i - drawtimemin ) / ( drawtimemax - drawtimemin );

			if ( i % ( 3600 * 6 ) == 0 && dt == 3600 )
			{
				k = i / 3600;
				String stringval2 = new String( "" );
				g2.setStroke( minstroke );
				g2.setColor( status_col );
				// In 12-hour mode only hours 0, 6, 12 and 18 get text. The 24-hour format leaves
				// hour 0 unlabelled.
				if ( ld.app.ampmtime == true )
				{
					if ( k == 0 )
						stringval2 = "12:00AM";
					if ( k == 6 )
						stringval2 = "6:00AM";
					if ( k == 12 )
						stringval2 = "12:00PM";
					if ( k == 18 )
						stringval2 = "6:00PM";
				}
				else
				{
					if ( k != 0 )
						stringval2 = "" + k + ":00";
				}

				g2.setColor( Color.ORANGE );
				g2.drawString( stringval2, ( int ) ( ld.offxgraph - 20 + timeval ), dd.height - 1 - ld.offygraph + 15 );
				g2.setColor( status_col );
				g2.setStroke( minstroke );

			}
			else
			{
				g2.setStroke( disablestroke );
				g2.setColor( Color.GRAY );

			}
			g2.drawLine( ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph - ld.heightgraph, ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph );

		}
		Color displaycolor = Color.ORANGE;
		// Each channel is walked from its first set goal j through the whole array once, wrapping
		// past the end. The last segment therefore runs from the final set goal into the next
		// day's first one.
		for ( k = 0; k < ld.displayed_channels; k++ )
		{
			// a channel value of 255 means the goal leaves this channel unset
			for ( j = 0; j < goal.length && goal[ j ].channel[ k ] == ColorGoal.INTERPOLATE; j++ )
				;
			if ( j == goal.length )
				continue;
			i = j;
			pr_colorval = ld.heightgraph * goal[ i ].channel[ k ] / 200.0;
			pr_timeval = ld.widthgraph * ( goal[ i ].time - drawtimemin ) / ( drawtimemax - drawtimemin );

			int n;
			// Each index from j to j + goal.length - 1 is visited once. The while below always
			// stops, because goal[j] is set and is reached at the latest when n equals j +
			// goal.length.
			for ( i = j; i < j + goal.length; i = n )
			{
				n = i + 1;

				while ( goal[ n % goal.length ].channel[ k ] == ColorGoal.INTERPOLATE )
				{
					n++;

				}

				// indices past the end wrap around to the next day
				if ( n >= goal.length )
					px_timeval = ld.widthgraph + ld.widthgraph * ( goal[ n % goal.length ].time - drawtimemin ) / ( drawtimemax - drawtimemin );
				else
					px_timeval = ld.widthgraph * ( goal[ n ].time - drawtimemin ) / ( drawtimemax - drawtimemin );
				px_colorval = ld.heightgraph * goal[ n % goal.length ].channel[ k ] / 200.0;

				// Each l from i + 1 to n is drawn as one step, and unset goals take a height on
				// the line toward goal n. For example, take widthgraph 720 over a full day and
				// heightgraph 170. With 0 at 8:00 (x 240), an unset goal at 9:00 (x 270) and 200
				// at 10:00 (x 300), the middle goal gets 170 * 30 / 60 = 85.
				for ( int l = i + 1; l <= n; l++ )
				{
					if ( l >= goal.length )
					{
						timeval = ld.widthgraph + ( int ) ( ld.widthgraph * ( goal[ l % goal.length ].time - drawtimemin ) / ( drawtimemax - drawtimemin ) );
					}
					else
					{
						timeval = ( int ) ( ld.widthgraph * ( goal[ l ].time - drawtimemin ) / ( drawtimemax - drawtimemin ) );
					}

					// Equal end times would divide by zero, so the end height is used instead.
					if ( px_timeval != pr_timeval )
						colorval = pr_colorval + ( px_colorval - pr_colorval ) * ( timeval - pr_timeval ) / ( px_timeval - pr_timeval );
					else
					{
						colorval = px_colorval;

					}
					// init_opt 0 takes per-channel colors from the app. Any other value draws
					// every curve orange.
					if ( ld.init_opt == 0 )
						g2.setColor( ld.app.colors[ k ] );
					else
						g2.setColor( displaycolor );

					// The stroke follows the flags of the segment's end goal. Flag values outside
					// 0 to 4 keep the stroke set last, and the selected line overrides it with the
					// thick stroke.
					if ( goal[ l % goal.length ].flags == 0 )
						g2.setStroke( thinstroke );

					if ( goal[ l % goal.length ].flags == 1 )
						g2.setStroke( dashedstroke );
					if ( goal[ l % goal.length ].flags == 2 )
						g2.setStroke( dashedstroke2 );
					if ( goal[ l % goal.length ].flags == 3 )
						g2.setStroke( dashedstroke );
					if ( goal[ l % goal.length ].flags == 4 )
						g2.setStroke( dashedstroke2 );

					if ( ( l + goal.length ) % goal.length == ld.selectedline )
						g2.setStroke( thickstroke );

					// Segments with both ends before the right edge draw as they are. Both ends
					// past it shift left by widthgraph, and a segment crossing the edge is split
					// in two.
					if ( pr_timeval < ld.widthgraph && timeval < ld.widthgraph )
						g2.drawLine( ( int ) ( ld.offxgraph + pr_timeval ), ( int ) ( dd.height - 1 - ld.offygraph - pr_colorval ), ( int ) ( ld.offxgraph + timeval ), ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );

					if ( pr_timeval >= ld.widthgraph && timeval >= ld.widthgraph )
						g2.drawLine( ( int ) ( ld.offxgraph + pr_timeval - ld.widthgraph ), ( int ) ( dd.height - 1 - ld.offygraph - pr_colorval ), ( int ) ( ld.offxgraph + timeval - ld.widthgraph ), ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );
					if ( pr_timeval < ld.widthgraph && timeval >= ld.widthgraph )
					{
						double cvl = 0.0;

						// This is the height at the right edge. A start at x 700 and height 50, an
						// end at x 760 and height 110, and widthgraph 720 give 50 + 60 * 20 / 60 =
						// 70, where the second piece restarts at the left edge.
						cvl = pr_colorval + ( colorval - pr_colorval ) * ( ld.widthgraph - pr_timeval ) / ( timeval - pr_timeval );

						g2.drawLine( ( int ) ( ld.offxgraph + pr_timeval ), ( int ) ( dd.height - 1 - ld.offygraph - pr_colorval ), ld.offxgraph + ld.widthgraph - 1, ( int ) ( dd.height - 1 - ld.offygraph - cvl ) );
						g2.drawLine( ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - cvl ), ( int ) ( ld.offxgraph + timeval - ld.widthgraph ), ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );

					}

					pr_timeval = timeval;
					pr_colorval = colorval;

					if ( goal[ l % goal.length ].channel[ k ] != ColorGoal.INTERPOLATE )
					{
						// Only set goals get markers, with half-size 3, or 5 for the selected
						// point on the selected channel. Taking x modulo widthgraph puts wrapped
						// goals back at their same-day position.
						val = 3;
						if ( l % goal.length == selected && k == ld.selectedchannel )
							val = 5;

						g2.fillRect( ld.offxgraph + ( int ) timeval % ld.widthgraph - val, ( int ) ( dd.height - 1 - ld.offygraph - colorval - val ), 2 * val, 2 * val );

					}
				}
			}

		}

		g2.setStroke( thinstroke );

		int tt, minusval, plusval, tomaxval;
		tt = 0;
		minusval = 0;
		// These defaults span 0 to 86400 seconds with no ramps, giving a flat line at the moon
		// level across the day.
		plusval = 86400;
		tomaxval = 0;

		boolean draw_moon = false;

		if ( ld.moonlightpanel.moonprgbutton[ 1 ].isSelected() )
			draw_moon = true;

		if ( ld.moonlightpanel.moonprgbutton[ 2 ].isSelected() )
		{
			draw_moon = true;

			// Sync index 1 reads all four spinners and multiplies them by 60 to get seconds.
			if ( ld.moonlightpanel.moonprgsyncombo.getSelectedIndex() == 1 )
			{
				g2.setStroke( thinstroke );
				tt = ( ld.moonlightpanel.moontimetrapez.getValue( 0 ) ) * 60;

				minusval = ( ld.moonlightpanel.moontimetrapez.getValue( 1 ) ) * 60;
				plusval = ( ld.moonlightpanel.moontimetrapez.getValue( 2 ) ) * 60;
				tomaxval = ( ld.moonlightpanel.moontimetrapez.getValue( 3 ) ) * 60;

			}

			// Higher sync indexes keep only start and end, with no ramps. Odd indexes use one dash
			// pattern and even indexes the other.
			if ( ld.moonlightpanel.moonprgsyncombo.getSelectedIndex() > 1 )
			{
				if ( ( ld.moonlightpanel.moonprgsyncombo.getSelectedIndex() & 1 ) == 1 )
					g2.setStroke( dashedstroke );
				else
					g2.setStroke( dashedstroke2 );

				tt = ( ld.moonlightpanel.moontimetrapez.getValue( 0 ) ) * 60;

				minusval = 0;
				plusval = ( ld.moonlightpanel.moontimetrapez.getValue( 2 ) ) * 60;

				tomaxval = 0;

			}

		}

		for ( k = 0; k < ld.displayed_channels; k++ )
		{

			if ( draw_moon == true )
			{

				// Moon levels divide by 100.0, not the 200.0 used for the day curves.
				colorval = ld.heightgraph * ( ld.moonlightpanel.moon_color[ k ] ) / 100.0;

				{
					// The color choice is the reverse of the curves: per-channel only when
					// init_opt is 1, otherwise orange.
					if ( ld.init_opt == 1 )
						g.setColor( ld.app.colors[ k ] );
					else
						g.setColor( graycolor );

					// moon light trapezoid: ramp up, hold, ramp down
					int tt1 = ld.widthgraph * ( tt - drawtimemin ) / ( drawtimemax - drawtimemin );
					int tt2 = ld.widthgraph * ( tt + minusval - drawtimemin ) / ( drawtimemax - drawtimemin );
					int tt3 = ld.widthgraph * ( plusval - tomaxval - drawtimemin ) / ( drawtimemax - drawtimemin );
					int tt4 = ld.widthgraph * ( plusval - drawtimemin ) / ( drawtimemax - drawtimemin );
					g.drawLine( tt1 + ld.offxgraph, dd.height - 1 - ld.offygraph, tt2 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );

					// A plateau ending after it starts lies within the axis; otherwise it wraps
					// past the edge. For example, tt 20:00 with a 30-minute ramp against plusval
					// 6:00 with a 30-minute ramp gives 19800 < 73800. The plateau then runs from
					// the left edge to tt3 and from tt2 to the right edge.
					if ( plusval - tomaxval > tt + minusval )
					{
						g.drawLine( tt2 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ), tt3 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );
						g.drawLine( ld.offxgraph, dd.height - 1 - ld.offygraph, tt1 + ld.offxgraph, dd.height - 1 - ld.offygraph );
						g.drawLine( tt4 + ld.offxgraph, dd.height - 1 - ld.offygraph, ld.offxgraph + ld.widthgraph, dd.height - 1 - ld.offygraph );

					}
					else
					{
						g.drawLine( ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ), tt3 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );
						g.drawLine( tt2 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ), ld.offxgraph + ld.widthgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ) );
						g.drawLine( tt1 + ld.offxgraph, dd.height - 1 - ld.offygraph, tt4 + ld.offxgraph, dd.height - 1 - ld.offygraph );

					}
					g.drawLine( tt3 + ld.offxgraph, ( int ) ( dd.height - 1 - ld.offygraph - colorval ), tt4 + ld.offxgraph, dd.height - 1 - ld.offygraph );

				}

			}

		}
		// This line uses the remapped index, so it marks the selected point's time in the sorted
		// copy.
		if ( selected != -1 && custom == true )
		{
			g2.setStroke( thinstroke );
			timeval = ld.widthgraph * ( goal[ selected ].time - drawtimemin ) / ( drawtimemax - drawtimemin );
			g2.setColor( status_col );

			g2.drawLine( ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph - ld.heightgraph, ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph );

		}

		// This thinner cursor shows ld.selectedtime, which the mouse listeners set; the value -1
		// skips it.
		if ( ld.selectedtime != -1 && custom == true )
		{
			g2.setStroke( minstroke );

			timeval = ( int ) ( ld.widthgraph * ( ld.selectedtime - drawtimemin ) / ( drawtimemax - drawtimemin ) );

			g2.setColor( status_col );

			g2.drawLine( ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph - ld.heightgraph, ( int ) ( ld.offxgraph + timeval ), dd.height - 1 - ld.offygraph );

		}

	}

}
