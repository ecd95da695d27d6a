package com.drabeto.gui;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box UI whose arrow button takes the theme's ComboBox.button* colours
 */
public class MyCombUI extends BasicComboBoxUI {
}
