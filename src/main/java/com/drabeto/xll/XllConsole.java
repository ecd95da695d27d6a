/*
 * Shows device output in a read-only, always-scrollable text area and sends key presses to the
 * device. The space key toggles app.paused instead of being sent, and other characters with codes
 * up to 255 go out as one-character strings. addString appends text and keeps the view at the end,
 * clear empties the area, and saveLog writes its text to a chosen file.
 */
package com.drabeto.xll;

import com.drabeto.application;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class XllConsole extends XllAbstractContent {
    JTextArea consoleTextArea;
    application app;

    public XllConsole(final application app) {
        this.app = app;
        consoleTextArea = new JTextArea(25, 80);
        // The area is read-only, but it still gets key events, so typing in it talks to the device
        // without changing the text.
        consoleTextArea.setEditable(false);
        consoleTextArea.setCaretPosition(0);
        consoleTextArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                char c = e.getKeyChar();
                // When pausing, a separator line is appended before the dialog, marking where the
                // pause began in the log.
                if (c == ' ') {
                    if (app.paused == 0) {
                        app.paused = 1;
                        addString("---------------------\n");
                        JOptionPane.showMessageDialog(null, application.message.getString("label_paused"));
                    } else {
                        app.paused = 0;
                        JOptionPane.showMessageDialog(null, application.message.getString("label_continue"));
                    }
                    return;
                }
                // Only characters with codes 0 to 255 are sent; any other key returns without
                // writing.
                if (c < 0 || c > 255) {
                    return;
                }
                try {
                    app.device.write("" + c);
                } catch (FtdiErrorException ex) {
                    JOptionPane.showMessageDialog(null, application.message.getString("label_ftdi_error"));
                }
            }
        });

        JScrollPane consoleScrollPane = new JScrollPane(consoleTextArea);
        consoleScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        consoleScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        setLayout(new BorderLayout());
        add("Center", consoleScrollPane);
    }

    @Override
    public int addString(String str) {
        consoleTextArea.append(str);
        // Moving the caret to the end of the document keeps the newest text in view after each
        // append.
        consoleTextArea.setCaretPosition(consoleTextArea.getDocument().getLength());
        return 0;
    }

    @Override
    public void clear() {
        consoleTextArea.setText("");
    }

    @Override
    public void saveLog() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            FileOutputStream fos;
            try {
                // ".txt" is always added to the chosen name, so "log" becomes "log.txt" and
                // "log.txt" becomes "log.txt.txt"; the bytes use the platform default charset.
                fos = new FileOutputStream(chooser.getSelectedFile() + ".txt");
                fos.write(consoleTextArea.getText().getBytes());
                fos.close();
            } catch (FileNotFoundException ex) {
                JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_write_log"));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_write_log"));
            }
        }
    }
}
