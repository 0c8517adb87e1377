/*
 * A modeless help window, built once in the constructor as three rows of text above a Close button
 * and packed to fit them.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Explains the three choices of the proxy settings dialog.
 */
public class ProxyInfoHelpDialog extends JDialog
{
  ProxyInfoHelpDialog(JFrame w)
  {
    super(w, NetletUtil.getString("pih.1"));
    // Three rows, one for each help string.
    JPanel text = new JPanel(new GridLayout(3, 1));
    text.add(new JLabel(NetletUtil.getString("pih.2")));
    text.add(new JLabel(NetletUtil.getString("pih.3")));
    text.add(new JLabel(NetletUtil.getString("pih.4")));
    getContentPane().add(text, BorderLayout.CENTER);

    JButton closeButton = new JButton(NetletUtil.getString("pih.5"));
    // Close only hides the dialog, so the same instance can be shown again.
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(closeButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }
}
