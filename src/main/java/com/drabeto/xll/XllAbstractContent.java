package com.drabeto.xll;

import javax.swing.JPanel;

public abstract class XllAbstractContent extends JPanel {
	public void parameterReceived(int parameterNumber, int value, int flag) {
	}

	public void timer() {
	}

	public void init(int firm) {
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

	public void setDownUpRunButtonState(boolean run) {
	}

	public void updateampm(boolean b) {
	}

	public boolean deliverPoint(String[] l) {
		return true;
	}

	public void downloadaction() {
	}

	public void uploadaction() {
	}

	public void set_auxilary(boolean t) {
	}

	public void ambientslider_update() {
	}

	public boolean tempcontrol_task() {
		return true;
	}
}
