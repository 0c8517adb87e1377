import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

/**
 * Warns about the given port. The listener bl receives OK and Cancel.
 */
public class PortWarning extends Dialog
{
  Checkbox dontShowAgain = new Checkbox(NetletUtil.getString("pwd.6"));
  Label portLabel;
  Button okButton;
  Button cancelButton;

  PortWarning(Frame w, ActionListener bl, int p)
  {
    super(w, NetletUtil.getString("pwd.1"));

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gridbag);

    c.fill = GridBagConstraints.NONE;
    // REMAINDER puts each component on its own row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;

    Label explanation = new Label(NetletUtil.getString("pwd.2"), Label.CENTER);

    gridbag.setConstraints(explanation, c);
    add(explanation);

    c.gridx = 0;
    c.gridy = 1;

    this.portLabel = new Label(Integer.toString(p));

    gridbag.setConstraints(this.portLabel, c);
    add(this.portLabel);

    c.gridx = 0;
    c.gridy = 2;

    Label explanation2 = new Label(NetletUtil.getString("pwd.3"), Label.CENTER);

    gridbag.setConstraints(explanation2, c);
    add(explanation2);

    c.gridx = 0;
    c.gridy = 3;
    // The checkbox row appears only when portWarningOption is "true". The buttons then move from
    // row 3 to row 4.
    if (SServer.portWarningOption.equals("true")) {
      // The components are centred, with 10-pixel gaps.
      Container panel1 = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));

      panel1.add(this.dontShowAgain);

      gridbag.setConstraints(panel1, c);
      add(panel1);
      c.gridx = 0;
      c.gridy = 4;
    }
    Container panel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));

    this.okButton = new Button(NetletUtil.getString("pwd.4"));
    this.okButton.setActionCommand("OK");
    this.okButton.addActionListener(bl);
    panel.add(this.okButton);

    // Cancel has no explicit action command, so its command is its label.
    this.cancelButton = new Button(NetletUtil.getString("pwd.5"));
    this.cancelButton.addActionListener(bl);
    panel.add(this.cancelButton);

    gridbag.setConstraints(panel, c);
    add(panel);

    pack();
    this.okButton.requestFocus();

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    Point dialogLocation = new Point();

    // Places the dialog one sixth of the screen in from the top-left.
    dialogLocation.x = (screen.width / 6);
    dialogLocation.y = (screen.height / 6);
    setLocation(dialogLocation);
  }

  /**
   * Blocks the caller on this dialog's monitor until notifyWaiter. notify wakes only a thread
   * already waiting. An interrupt returns silently.
   */
  public synchronized void awaitClose() {
    try { wait(); } catch (InterruptedException e) {
    } } 
  public void setChecked(boolean b) { if (this.dontShowAgain != null) this.dontShowAgain.setState(b);
  }

  public boolean isChecked() {
    if (this.dontShowAgain != null) {
      return this.dontShowAgain.getState();
    }
    return false;
  }

  public void present() {
    setVisible(true);
    toFront();
  }

  public synchronized void notifyWaiter() {
    notify();
  }
}
