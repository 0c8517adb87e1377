import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Collects a username and password for proxy authentication. The listener bl handles OK, Cancel
 * and Enter in the password field.
 */
public class ProxyAuthDialog extends Dialog
{
  TextField usernameField;
  TextField passwordField;
  Label promptLabel;

  /**
   * Blocks until notifyWaiter is called on this dialog. An interrupt just returns.
   */
  public synchronized void awaitClose()
  {
    try
    {
      wait();
    }
    catch (InterruptedException e)
    {
    }
  }

  ProxyAuthDialog(Frame w, ActionListener bl)
  {
    super(w, NetletUtil.getString("pad.1"));

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;

    Label authnLabel = new Label(NetletUtil.getString("pad.2"), Label.CENTER);

    gridbag.setConstraints(authnLabel, c);
    add(authnLabel);

    c.gridx = 0;
    c.gridy = 1;

    Label authnLabel2 = new Label(NetletUtil.getString("pad.3"));

    gridbag.setConstraints(authnLabel2, c);
    add(authnLabel2);

    c.gridx = 0;
    c.gridy = 2;

    Container panel1 = new Panel(new GridLayout(2, 2));

    Label userLabel = new Label(NetletUtil.getString("pad.4"));
    // panel1 uses GridLayout, so these anchor values do not place its children. Only the last
    // value applies, to panel1 itself.
    c.anchor = GridBagConstraints.EAST;
    panel1.add(userLabel);

    this.usernameField = new TextField(20);
    c.anchor = GridBagConstraints.CENTER;
    panel1.add(this.usernameField);

    Label passwordLabel = new Label(NetletUtil.getString("pad.5"));
    c.anchor = GridBagConstraints.EAST;
    panel1.add(passwordLabel);

    this.passwordField = new TextField(20);
    this.passwordField.addActionListener(bl);
    this.passwordField.setEchoChar('*');
    c.anchor = GridBagConstraints.CENTER;
    panel1.add(this.passwordField);

    gridbag.setConstraints(panel1, c);
    add(panel1);

    this.usernameField.addKeyListener(new KeyListener()
    {
      public void keyReleased(KeyEvent e)
      {
      }

      public void keyTyped(KeyEvent e)
      {
      }

      public void keyPressed(KeyEvent e) {
        // Tab or Enter moves focus to the password field.
        if ((e.getKeyCode() == KeyEvent.VK_TAB) || (e.getKeyCode() == KeyEvent.VK_ENTER))
          ProxyAuthDialog.this.passwordField.requestFocus();
      }
    });
    this.passwordField.addKeyListener(new KeyListener()
    {
      public void keyReleased(KeyEvent e) {
      }

      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        // Enter dispatches an "OK" action event to the dialog itself. Tab returns focus to the
        // username field.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          ProxyAuthDialog.this.dispatchEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
        else if (e.getKeyCode() == KeyEvent.VK_TAB)
          ProxyAuthDialog.this.usernameField.requestFocus();
      }
    });
    c.gridx = 0;
    c.gridy = 3;

    Container panel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));

    Button okButton = new Button(NetletUtil.getString("pad.6"));
    // OK's command defaults to its label. Cancel's command is "cancel".
    okButton.addActionListener(bl);
    panel.add(okButton);

    Button cancelButton = new Button(NetletUtil.getString("pad.7"));
    cancelButton.addActionListener(bl);
    cancelButton.setActionCommand("cancel");
    panel.add(cancelButton);

    gridbag.setConstraints(panel, c);
    add(panel);

    pack();

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    Point dialogLocation = new Point();

    dialogLocation.x = (screen.width / 6);
    dialogLocation.y = (screen.height / 6);
    setLocation(dialogLocation);
  }

  public String getPassword()
  {
    return this.passwordField.getText();
  }

  public void present()
  {
    setVisible(true);
    // Focus is requested after the dialog is shown, so typing starts in the username field.
    this.usernameField.requestFocus();
    toFront();
  }

  public synchronized void notifyWaiter()
  {
    notify();
  }

  public String getUsername()
  {
    return this.usernameField.getText();
  }
}
