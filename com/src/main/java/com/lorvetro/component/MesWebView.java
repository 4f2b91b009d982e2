/*
 * Embeds a JavaFX WebView inside a Swing component: the constructor keeps the JavaFX runtime alive
 * across windows, then schedules the WebView creation, the URL load and the scene assignment on
 * the JavaFX thread.
 */
package com.lorvetro.component;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

/**
 * 内嵌网页面板（工作记录、开班点检），由调用方加入Swing面板并设置大小
 */
public class MesWebView extends JFXPanel {

    public MesWebView(String url) {
        // 创建JFXPanel时启动JavaFX线程，关闭最后一个网页时不退出该线程
        Platform.setImplicitExit(false);
        // 在当前线程先完成JavaFX节点类的初始化：加入Swing面板(addNotify)时不与JavaFX线程的初始化互相等待
        new Group();
        // The WebView must be created on the JavaFX application thread, so construction returns
        // before the page exists and the page loads asynchronously.
        Platform.runLater(() -> {
            WebView webView = new WebView();
            webView.getEngine().load(url);
            setScene(new Scene(webView));
        });
    }
}
