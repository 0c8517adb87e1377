/*
 * Builds the proxy settings dialog as one column of rows and leaves every decision to its two
 * listeners: the ItemListener hears each change of the three radio buttons, and the ActionListener
 * hears OK, Cancel and Help. selectProxyType keeps the text fields in step with the chosen type.
 * awaitClose and notifyWaiter let another thread block until the listener closes the dialog.
 */
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks the user for the proxy settings: direct, a manual proxy with its bypass list, or the URL of
 * a proxy auto-config file. The ActionListener receives OK, Cancel and Help; the ItemListener the
 * choice of type.
 */
public class ProxyInfoDialog extends JDialog
{
  JRadioButton directButton = new JRadioButton(NetletUtil.getString("pid.3"));
  /**
   * Manual starts selected, which matches the selectProxyType call at the end of the constructor.
   */
  JRadioButton manualButton = new JRadioButton(NetletUtil.getString("pid.4"), true);
  JRadioButton autoButton = new JRadioButton(NetletUtil.getString("pid.5"));
  JTextField hostField = new JTextField(20);
  JTextField portField = new JTextField(6);
  JTextField overrideField = new JTextField(30);
  JTextField autoConfigUrlField = new JTextField(30);
  JButton okButton = new JButton(NetletUtil.getString("pid.9"));
  JButton cancelButton = new JButton(NetletUtil.getString("pid.10"));
  JButton helpButton = new JButton(NetletUtil.getString("pid.11"));

  ProxyInfoDialog(JFrame w, ActionListener al, ItemListener il)
  {
    super(w, NetletUtil.getString("pid.1"));
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(new JLabel(NetletUtil.getString("pid.2")));

    // The group keeps at most one type selected; all three buttons report to the same
    // ItemListener, which has to read from the event which button changed.
    ButtonGroup group = new ButtonGroup();
    JRadioButton[] types = { this.directButton, this.manualButton, this.autoButton };
    for (int i = 0; i < types.length; i++) {
      group.add(types[i]);
      types[i].addItemListener(il);
    }
    panel.add(this.directButton);
    panel.add(this.manualButton);
    JPanel manual = new JPanel();
    manual.add(new JLabel(NetletUtil.getString("pid.6")));
    manual.add(this.hostField);
    manual.add(new JLabel(NetletUtil.getString("pid.7")));
    manual.add(this.portField);
    panel.add(manual);
    JPanel override = new JPanel();
    override.add(new JLabel(NetletUtil.getString("pid.8")));
    override.add(this.overrideField);
    panel.add(override);
    panel.add(this.autoButton);
    panel.add(this.autoConfigUrlField);

    JPanel buttons = new JPanel();
    JButton[] actions = { this.okButton, this.cancelButton, this.helpButton };
    // These commands let one ActionListener tell the buttons apart by getActionCommand rather than
    // by their translated labels.
    String[] commands = { "OK", "Cancel", "Help" };
    for (int i = 0; i < actions.length; i++) {
      actions[i].setActionCommand(commands[i]);
      actions[i].addActionListener(al);
      buttons.add(actions[i]);
    }
    panel.add(buttons);
    getContentPane().add(panel);
    // Text fields start enabled, so this call is what disables the auto-config URL field to match
    // the manual button selected above.
    selectProxyType(PluginProxyInfo.TYPE_MANUAL);
    pack();
  }

  /**
   * Enables the fields of the given PluginProxyInfo type and disables the rest.
   */
  public void selectProxyType(int type)
  {
    // Any type other than TYPE_MANUAL and TYPE_AUTO leaves all four fields disabled.
    this.hostField.setEnabled(type == PluginProxyInfo.TYPE_MANUAL);
    this.portField.setEnabled(type == PluginProxyInfo.TYPE_MANUAL);
    this.overrideField.setEnabled(type == PluginProxyInfo.TYPE_MANUAL);
    this.autoConfigUrlField.setEnabled(type == PluginProxyInfo.TYPE_AUTO);
  }

  public void present()
  {
    setVisible(true);
    toFront();
  }

  /**
   * Blocks until notifyWaiter is called on this dialog. An interrupt just returns.
   */
  public synchronized void awaitClose()
  {
    try {
      // Waits on this dialog's monitor; a notifyWaiter that runs before this wait starts is not
      // remembered, so the waiting thread has to reach this point before the user can answer.
      wait();
    } catch (InterruptedException e) {
    }
  }

  public synchronized void notifyWaiter()
  {
    notify();
  }
}
