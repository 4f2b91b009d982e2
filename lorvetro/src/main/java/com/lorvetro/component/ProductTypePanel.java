/*
 * Shows two side-by-side buttons for picking one of two production types, "ZJ" or "SJ", and keeps
 * the choice in result. A click goes through selectType. It ignores the click while the panel is
 * disabled or when that type is already chosen, asks for the switch password in a modal dialog,
 * and only then updates result, restyles both buttons and runs the change listener. setResult
 * changes the choice from code without the dialog or the listener. Each button paints its own
 * rounded fill from result, so every change of result is followed by refreshButtonStyle.
 */
package com.lorvetro.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * 通用生产类型切换面板（按钮式“智界 / 尚界”选择）。
 */
public class ProductTypePanel extends JPanel {
    public static final String TYPE_ZJ = "ZJ";
    public static final String TYPE_SJ = "SJ";

    private static final Color COLOR_SELECTED = new Color(24, 144, 255);
    private static final Color COLOR_BG = new Color(245, 247, 250);
    private static final Color COLOR_BORDER = new Color(217, 217, 217);
    private static final Color COLOR_TEXT = new Color(89, 89, 89);

    /**
     * Must not be null, because verifySwitchPassword calls equals on it once the user presses OK.
     */
    private final String switchPassword;
    /**
     * Always either TYPE_ZJ or TYPE_SJ, starting as TYPE_ZJ, and read by each button's
     * paintComponent to choose its fill.
     */
    private String result = TYPE_ZJ;
    private JButton zjButton;
    private JButton sjButton;
    private Runnable onChangeListener;
    /**
     * Set only while setResult runs; while it is true, selectType skips the password dialog.
     */
    private boolean suppressPasswordCheck = false;

    public ProductTypePanel(String switchPassword) {
        this.switchPassword = switchPassword;
        // One row of two equal cells with a 12-pixel horizontal gap, so both buttons get the same
        // width whatever the panel size.
        setLayout(new GridLayout(1, 2, 12, 0));
        setOpaque(false);
        setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(COLOR_BORDER, 1, true),
                new javax.swing.border.EmptyBorder(8, 10, 8, 10)
        ));
        setBackground(COLOR_BG);

        zjButton = createTypeButton("智界", TYPE_ZJ);
        sjButton = createTypeButton("尚界", TYPE_SJ);
        add(zjButton);
        add(sjButton);

        // Applies the text colors for the default TYPE_ZJ choice before the panel is first shown.
        refreshButtonStyle();
    }

    /**
     * type is captured both by the paint override and by the action listener, so each button
     * compares itself with result to pick its fill and passes its own type to selectType.
     */
    private JButton createTypeButton(String title, final String type) {
        JButton button = new JButton(title) {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
                g2.setRenderingHint(
                        java.awt.RenderingHints.KEY_ANTIALIASING,
                        java.awt.RenderingHints.VALUE_ANTIALIAS_ON
                );
                // Fill priority is pressed, then selected, then plain white; a disabled button
                // uses a lighter blue or a near-white shade instead.
                if (getModel().isPressed()) {
                    g2.setColor(COLOR_SELECTED.darker());
                } else if (type.equals(result)) {
                    g2.setColor(isEnabled() ? COLOR_SELECTED : COLOR_SELECTED.brighter());
                } else {
                    g2.setColor(isEnabled() ? Color.WHITE : new Color(250, 250, 250));
                }
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 16, 16);
                // The fill is drawn on a copy of the Graphics that is disposed before super paints
                // the label on g, so the antialiasing hint stays on the copy.
                g2.dispose();
                super.paintComponent(g);
            }
        };
        button.setName(type);
        button.setFont(new Font("微软雅黑", Font.BOLD, 26));
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        // With content-area filling off, super.paintComponent draws only the label over the
        // rounded fill instead of the look-and-feel background.
        button.setContentAreaFilled(false);
        button.setPreferredSize(new Dimension(180, 52));
        button.addActionListener(e -> selectType(type, e));
        return button;
    }

    private void selectType(final String type, java.awt.event.ActionEvent e) {
        if (!isEnabled()) {
            // 禁用时不响应切换
            return;
        }
        // Clicking the button that is already selected does nothing: no dialog and no listener
        // call.
        if (type.equals(result)) {
            return;
        }
        if (!suppressPasswordCheck && !verifySwitchPassword()) {
            // On cancel or a wrong password, result is unchanged and the buttons are redrawn in
            // their current state.
            refreshButtonStyle();
            return;
        }
        result = type;
        refreshButtonStyle();
        // Runs after result and the styles are updated, so getResult inside the listener returns
        // the new type; it is reached only through a button click.
        if (onChangeListener != null) {
            onChangeListener.run();
        }
    }

    /**
     * Returns true only when OK is pressed and the typed text equals switchPassword exactly;
     * cancelling or closing the dialog returns false silently, while a mismatch shows a warning
     * first.
     */
    private boolean verifySwitchPassword() {
        JPasswordField passwordField = new JPasswordField(15);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.add(new JLabel("请输入切换密码："), BorderLayout.NORTH);
        panel.add(passwordField, BorderLayout.CENTER);

        // The dialog is modal and placed over the panel's window; if the panel has no window yet,
        // JOptionPane falls back to its default frame.
        int option = JOptionPane.showConfirmDialog(
                SwingUtilities.getWindowAncestor(this),
                panel,
                "切换生产类型",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE
        );
        if (option != JOptionPane.OK_OPTION) {
            return false;
        }
        if (!switchPassword.equals(new String(passwordField.getPassword()))) {
            JOptionPane.showMessageDialog(
                    SwingUtilities.getWindowAncestor(this),
                    "密码错误，无法切换生产类型",
                    "提示",
                    JOptionPane.WARNING_MESSAGE
            );
            return false;
        }
        return true;
    }

    /**
     * Both buttons are restyled from result, so the matching one gets white text and the other
     * gets the grey COLOR_TEXT.
     */
    private void refreshButtonStyle() {
        styleButton(zjButton, TYPE_ZJ.equals(result));
        styleButton(sjButton, TYPE_SJ.equals(result));
        repaint();
    }

    private void styleButton(JButton button, boolean selected) {
        // Disabled buttons get their colors here and return without their own repaint; the panel
        // repaint in refreshButtonStyle still redraws them.
        if (!button.isEnabled()) {
            button.setForeground(selected ? Color.WHITE : new Color(191, 191, 191));
            return;
        }
        if (selected) {
            button.setForeground(Color.WHITE);
        } else {
            button.setForeground(COLOR_TEXT);
        }
        button.repaint();
    }

    public void setOnChangeListener(Runnable onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Any value other than TYPE_SJ, including null, selects TYPE_ZJ; for example setResult("X")
     * leaves result as "ZJ".
     */
    public void setResult(final String type) {
        suppressPasswordCheck = true;
        try {
            if (TYPE_SJ.equals(type)) {
                result = TYPE_SJ;
            } else {
                result = TYPE_ZJ;
            }
            refreshButtonStyle();
        } finally {
            suppressPasswordCheck = false;
        }
    }

    public String getResult() {
        return result;
    }

    /**
     * Gives the label for the current choice, matching the text on the two buttons.
     */
    public String getTypeName() {
        return TYPE_SJ.equals(result) ? "尚界" : "智界";
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling a container does not disable its children in Swing, so each button is set as
        // well before the disabled colors are applied.
        zjButton.setEnabled(enabled);
        sjButton.setEnabled(enabled);
        refreshButtonStyle();
        repaint();
    }
}
