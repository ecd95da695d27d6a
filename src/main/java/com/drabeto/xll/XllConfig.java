/*
 * Lays out the weather and module controls and keeps five spinner models in step with the device
 * and the settings store. One toggle per module sends an enable parameter. The five weather
 * spinners each save the store when they change, and Apply sends their values to module 0. init
 * asks the device for the five weather parameters at once, and cloud_callback writes the reply
 * into the same models that useDatabaseValues and putDatabaseValues copy to and from the store. A
 * raw read/write parameter panel is added only when debug_mode is 1.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JComboBoxN;
import com.drabeto.gui.JToggleButtonN;
import com.drabeto.gui.SpinnerChange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XllConfig extends XllAbstractContent {
    application app;
    /**
     * These five models are shared by the spinners, the Apply button, cloud_callback and the two
     * database methods, so a value set in any one place shows up in all the others.
     */
    SpinnerNumberModel cloud_amount_model;
    SpinnerNumberModel cloud_dimout_model;
    SpinnerNumberModel cloud_duration_model;
    SpinnerNumberModel flash_prop_model;
    SpinnerNumberModel flash_amount_model;
    JTextField param_val;
    JComboBoxN fan_option;

    /**
     * count must be at least 1, because the debug module spinner is built with a maximum of count
     * - 1, and a maximum below its start value of 0 makes the SpinnerNumberModel constructor
     * throw.
     */
    public XllConfig(final application app, int count) {
        this.app = app;

        JPanel modlist = new JPanel();
        modlist.setLayout(new GridLayout(2, 3, 5, 5));

        final JToggleButtonN[] switchbutton = new JToggleButtonN[count];
        // Tracks which icon each toggle shows, separately from the button's selected state, and
        // flips once per click.
        final boolean[] stateBtn = new boolean[switchbutton.length];

        for (int i = 0; i < count; i++) {
            // The listener needs its own copy of the index because an inner class can only capture
            // an effectively final local, and i keeps changing.
            int id = i;

            switchbutton[i] = new JToggleButtonN(application.message.getString("label_module") + (i + 1), true);
            stateBtn[i] = true;
            switchbutton[i].setIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/drabeto/mod.png"))));
            switchbutton[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The enable value depends on the selected state right after the click: 3 when
                    // selected and 0 when not, sent as the enable parameter for this module with
                    // option 0.
                    int x = 0;
                    if (switchbutton[id].isSelected())
                        x = 3;

                    app.set_parameter(id, application.IDENT_ENABLE, 0, x);

                    // Flipping this before choosing the icon means the first click on a button
                    // that starts true shows the dark icon.
                    stateBtn[id] = !stateBtn[id];
                    if (stateBtn[id])
                        switchbutton[id].setIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/drabeto/mod.png"))));
                    else
                        switchbutton[id].setIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/drabeto/modark.png"))));
                }
            });
            modlist.add(switchbutton[i]);
        }
        modlist.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3), application.message.getString("label_enable")));

        // Average clouds range from 0 to 20 and start at 0; like the other four spinners below,
        // any change saves the whole store at once.
        cloud_amount_model = new SpinnerNumberModel(0, 0, 20, 1);
        JSpinner cloudAmount = new JSpinner(cloud_amount_model);
        final SpinnerChange cloudSpinnerChange = new SpinnerChange(cloudAmount);
        cloudSpinnerChange.clearZero();
        cloudAmount.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // saveGlobal writes what the store holds at the moment of the call; the spinner's
                // new value only goes into the store through putDatabaseValues.
                app.dataBase.saveGlobal();
                cloudSpinnerChange.updateIt();
            }
        });

        // Maximum dimout ranges from 0 to 100 and starts at 10.
        cloud_dimout_model = new SpinnerNumberModel(10, 0, 100, 1);
        JSpinner cloudDimout = new JSpinner(cloud_dimout_model);
        final SpinnerChange cloudDimSpinnerChange = new SpinnerChange(cloudDimout);
        cloudDimSpinnerChange.clearZero();
        cloudDimout.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                app.dataBase.saveGlobal();
                cloudDimSpinnerChange.updateIt();
            }
        });

        // Cloud duration ranges from 1 to 60 and starts at 3, so it cannot be set to zero.
        cloud_duration_model = new SpinnerNumberModel(3, 1, 60, 1);
        JSpinner cloudDuration = new JSpinner(cloud_duration_model);
        final SpinnerChange cloudDuraSpinnerChange = new SpinnerChange(cloudDuration);
        cloudDuraSpinnerChange.clearZero();
        cloudDuration.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                app.dataBase.saveGlobal();
                cloudDuraSpinnerChange.updateIt();
            }
        });

        // Lightning probability ranges from 0 to 100 and starts at 0.
        flash_prop_model = new SpinnerNumberModel(0, 0, 100, 1);
        JSpinner flashProb = new JSpinner(flash_prop_model);
        final SpinnerChange flashProbSpinnerChange = new SpinnerChange(flashProb);
        flashProbSpinnerChange.clearZero();
        flashProb.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                app.dataBase.saveGlobal();
                flashProbSpinnerChange.updateIt();
            }
        });

        // Average lightning amount ranges from 0 to 60 and starts at 1.
        flash_amount_model = new SpinnerNumberModel(1, 0, 60, 1);
        JSpinner flashAmo = new JSpinner(flash_amount_model);
        final SpinnerChange flashAmoSpinnerChange = new SpinnerChange(flashAmo);
        flashAmoSpinnerChange.clearZero();
        flashAmo.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                app.dataBase.saveGlobal();
                flashAmoSpinnerChange.updateIt();
            }
        });

        JButtonN btnCloud = new JButtonN(application.message.getString("label_docloud"));
        btnCloud.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
        btnCloud.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
        btnCloud.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Sends a fixed command string straight to the device. If the write throws,
                    // the user gets a message dialog and nothing is retried; the lightning and
                    // fast-motion buttons below work the same way with their own strings.
                    app.device.write("@D04");
                } catch (FtdiErrorException ex) {
                    JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_send_cloud"));
                }
            }
        });
        JButtonN btnLightning = new JButtonN(application.message.getString("label_do_lightening"));
        btnLightning.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
        btnLightning.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
        btnLightning.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    app.device.write("@D00");
                } catch (FtdiErrorException ex) {
                    JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_send_lightening"));
                }
            }
        });
        JButtonN btnFM = new JButtonN(application.message.getString("label_fastmotion"));
        btnFM.setFont(new Font("Tahoma", Font.BOLD, 18));
        btnFM.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnfastmotion.png")));
        btnFM.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnfastmotion.png")));
        btnFM.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    app.device.write("@D05");
                } catch (FtdiErrorException ex) {
                    JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_start_fastmotion"));
                }
            }
        });

        JButtonN finalApply = new JButtonN(application.message.getString("label_apply_settings"));
        finalApply.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnlong.png")));
        finalApply.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnlong.png")));
        finalApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Apply raises the flag first and then sends the five spinner values as separate
                // parameters to module 0 with option 0, in the same order as the rows on screen.
                app.applied_but_no_startup = true;
                app.set_parameter(0, application.IDENT_CLOUD_AMOUNT, 0, cloud_amount_model.getNumber().intValue());
                app.set_parameter(0, application.IDENT_CLOUD_DIMOUT, 0, cloud_dimout_model.getNumber().intValue());
                app.set_parameter(0, application.IDENT_CLOUD_DURATION, 0, cloud_duration_model.getNumber().intValue());
                app.set_parameter(0, application.IDENT_FLASH_PROB, 0, flash_prop_model.getNumber().intValue());
                app.set_parameter(0, application.IDENT_FLASH_AMOUNT, 0, flash_amount_model.getNumber().intValue());
            }
        });

        JPanel clouding = new JPanel();
        clouding.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        // The five weather rows go label-left and spinner-right, one row each from gridy 0 to 4;
        // the SpinnerChange wrapper, not the raw spinner, is what gets placed in the layout.
        clouding.add(createBigLabel(application.message.getString("label_average_clouds")), c);
        c.gridx = 1;
        clouding.add(cloudSpinnerChange, c);
        c.gridx = 0;
        c.gridy = 1;
        clouding.add(createBigLabel(application.message.getString("label_maximum_cloud_dimout")), c);
        c.gridx = 1;
        clouding.add(cloudDimSpinnerChange, c);
        c.gridx = 0;
        c.gridy = 2;
        clouding.add(createBigLabel(application.message.getString("label_maximum_cloud_duration")), c);
        c.gridx = 1;
        clouding.add(cloudDuraSpinnerChange, c);
        c.gridx = 0;
        c.gridy = 3;
        clouding.add(createBigLabel(application.message.getString("label_lightening_probability")), c);
        c.gridx = 1;
        clouding.add(flashProbSpinnerChange, c);
        c.gridx = 0;
        c.gridy = 4;
        clouding.add(createBigLabel(application.message.getString("label_average_lightening")), c);
        c.gridx = 1;
        clouding.add(flashAmoSpinnerChange, c);

        JPanel buttonArea = new JPanel();
        buttonArea.setLayout(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.gridx = 0;
        c2.gridy = 0;
        buttonArea.add(btnCloud, c2);
        c2.gridx = 1;
        buttonArea.add(btnLightning, c2);
        c2.gridx = 0;
        c2.gridy = 1;
        // The Apply button spans both columns under the cloud and lightning buttons.
        c2.gridwidth = 2;
        buttonArea.add(finalApply, c2);

        JPanel clouds = new JPanel();
        clouds.setLayout(new BorderLayout());
        clouds.add("North", clouding);
        clouds.add("South", buttonArea);

        clouds.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3), application.message.getString("label_weather_control")));

        param_val = new JTextField("");
        final JSpinner param_module = new JSpinner(new SpinnerNumberModel(0, 0, count - 1, 1));
        // The selected index of this combo is used directly as the parameter id, so the order of
        // app.system_param must match the device's parameter numbering.
        final JComboBoxN param_par = new JComboBoxN(app.system_param);
        final Runnable param_callback = new Runnable() {
            @Override
            public void run() {
                // The result is shown only when exactly one value came back; any other reply
                // leaves the field empty, because Read clears it first.
                if (app.par_request_val.length == 1) {
                    param_val.setText("" + app.par_request_val[0]);
                }
            }
        };
        final JSpinner param_opt = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        JButtonN param_read = new JButtonN(application.message.getString("label_read"));
        param_read.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int module = ((SpinnerNumberModel) param_module.getModel()).getNumber().intValue();
                int param_id = param_par.getSelectedIndex();
                int opt = ((SpinnerNumberModel) param_opt.getModel()).getNumber().intValue();
                param_val.setText("");
                // The same id is passed as both the first and last parameter, which asks for one
                // value and makes a single-value reply to the callback.
                app.get_parameter_async(module, param_id, param_id, opt, param_callback);
            }
        });
        JButtonN param_write = new JButtonN(application.message.getString("label_write"));
        param_write.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int module = ((SpinnerNumberModel) param_module.getModel()).getNumber().intValue();
                int param_id = param_par.getSelectedIndex();
                int opt = ((SpinnerNumberModel) param_opt.getModel()).getNumber().intValue();
                int val = -1;
                try {
                    // Text such as "12" sends set_parameter(module, id, opt, 12); text that is not
                    // an integer, such as "abc" or an empty field, clears the field and sends
                    // nothing.
                    val = Integer.parseInt(param_val.getText());
                    app.set_parameter(module, param_id, opt, val);
                } catch (NumberFormatException ex) {
                    param_val.setText("");
                }
            }
        });
        JPanel param = new JPanel();
        // Filled row by row: the first row holds the three labels, the Write button and the result
        // label, and the second holds the module spinner, parameter combo, option spinner, Read
        // button and value field, so Write sits above Read.
        param.setLayout(new GridLayout(2, 5));
        param.add(new JLabel(application.message.getString("label_module")));
        param.add(new JLabel(application.message.getString("label_parameter")));
        param.add(new JLabel(application.message.getString("label_optpar")));
        param.add(param_write);
        param.add(new JLabel(application.message.getString("label_result")));
        param.add(param_module);
        param.add(param_par);
        param.add(param_opt);
        param.add(param_read);
        param.add(param_val);
        param.setBorder(BorderFactory.createTitledBorder(application.message.getString("label_parameters")));

        JPanel clouds2 = new JPanel();
        clouds2.setLayout(new BorderLayout());
        JPanel background = new JPanel();
        // Fixed width and height for the column that holds the fast-motion button.
        background.setPreferredSize(new Dimension(130, 255));
        background.add(btnFM);
        clouds2.add("West", background);
        JLabel moon = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/drabeto/moonBig.png"))));
        JPanel ttb = new JPanel(new FlowLayout());
        ttb.add(moon);
        JLabel separator = new JLabel("      ");
        separator.setForeground(Color.BLACK);
        ttb.add(separator);
        ttb.add(clouds2);

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.PAGE_AXIS));
        left.add(ttb);
        left.add(modlist);

        JPanel up = new JPanel(new GridLayout(1, 2, 0, 0));
        up.add(left);
        up.add(clouds);

        // The 125-pixel vertical gap pushes the whole content down from the top edge of the panel.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 125));
        add(up);
        // The raw parameter panel is added only in debug mode; otherwise it is built but never
        // shown.
        if (application.debug_mode == 1) {
            add(param);
        }
        this.setBorder(BorderFactory.createLineBorder(Color.gray, 3));
    }

    /**
     * Builds the bold, 17-point, orange Dialog-font labels used for the weather rows.
     */
    private JLabel createBigLabel(String txt) {
        JLabel label = new JLabel(txt);
        label.setFont(new Font("Dialog", Font.BOLD, 17));
        label.setForeground(new Color(255, 153, 51));
        return label;
    }

    /**
     * Loads the five weather settings from the "common" section. Setting a model that changes its
     * value fires the spinner's listener, and that saves the store again.
     */
    @Override
    public void useDatabaseValues() {
        try {
            // A missing or non-numeric entry makes parseInt throw, so the loading stops there:
            // models already set keep their new values and the rest keep their old ones.
            cloud_amount_model.setValue(Integer.parseInt(app.dataBase.getValue("common", "cloud_amount")));
            cloud_dimout_model.setValue(Integer.parseInt(app.dataBase.getValue("common", "cloud_dimout")));
            cloud_duration_model.setValue(Integer.parseInt(app.dataBase.getValue("common", "cloud_duration")));
            flash_prop_model.setValue(Integer.parseInt(app.dataBase.getValue("common", "flash_prop")));
            flash_amount_model.setValue(Integer.parseInt(app.dataBase.getValue("common", "flash_amount")));
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Stores each model as a decimal string under the "common" section, with the same keys
     * useDatabaseValues reads.
     */
    @Override
    public void putDatabaseValues() {
        app.dataBase.setValue("common", "cloud_amount", "" + cloud_amount_model.getNumber().intValue());
        app.dataBase.setValue("common", "cloud_dimout", "" + cloud_dimout_model.getNumber().intValue());
        app.dataBase.setValue("common", "cloud_duration", "" + cloud_duration_model.getNumber().intValue());
        app.dataBase.setValue("common", "flash_prop", "" + flash_prop_model.getNumber().intValue());
        app.dataBase.setValue("common", "flash_amount", "" + flash_amount_model.getNumber().intValue());
    }

    /**
     * Handles the reply to the request made in init: it expects exactly five values, in the order
     * amount, dimout, duration, probability, lightning amount.
     */
    Runnable cloud_callback = new Runnable() {
        public void run() {
            int[] val = app.par_request_val;
            // Any other count is reported to the user, and every model is left as it was.
            if (val.length != 5) {
                JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_retrieve_cloud_information"));
                return;
            }
            cloud_amount_model.setValue(val[0]);
            cloud_dimout_model.setValue(val[1]);
            cloud_duration_model.setValue(val[2]);
            flash_prop_model.setValue(val[3]);
            flash_amount_model.setValue(val[4]);
        }
    };

    @Override
    public void init(int reason) {
        // Requests the parameter range from IDENT_CLOUD_AMOUNT to IDENT_FLASH_AMOUNT on module 0
        // with option 0, whatever the reason argument is; cloud_callback then fills in the models.
        app.get_parameter_async(0, application.IDENT_CLOUD_AMOUNT, application.IDENT_FLASH_AMOUNT, 0, cloud_callback);
    }
}
