/*
 * Abstract panel whose methods all do nothing by default, so each subclass overrides only those it
 * needs; unless overridden, addString returns 0 and deliverPoint and tempcontrol_task return true.
 */
package com.drabeto.xll;

import javax.swing.JPanel;

public abstract class XllAbstractContent extends JPanel {
	public void parameterReceived(int module, int parameterNumber, int value) {
	}

	public void timer() {
	}

	public void init(int mode) {
	}

	public void leave() {
	}

	public void useDatabaseValues() {
	}

	public void putDatabaseValues() {
	}

	public int addString(String s) {
		return 0;
	}

	public void saveLog() {
	}

	public void clear() {
	}

	public void setDownUpRunButtonState(boolean enabled) {
	}

	public void updateampm(boolean showampm) {
	}

	public boolean deliverPoint(String[] fields) {
		return true;
	}

	public void downloadaction() {
	}

	public void uploadaction() {
	}

	public void set_auxilary(boolean auxilary) {
	}

	public void ambientslider_update() {
	}

	public boolean tempcontrol_task() {
		return true;
	}
}
