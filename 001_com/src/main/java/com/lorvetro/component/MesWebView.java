package com.lorvetro.component;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

/**
 * 内嵌网页面板（工作记录、开班点检），由调用方加入Swing面板并设置大小
 */
public class MesWebView extends JFXPanel {

    public MesWebView(String url) {
        // 创建JFXPanel时启动JavaFX线程，关闭最后一个网页时不退出该线程
        Platform.setImplicitExit(false);
        Platform.runLater(() -> {
            WebView webView = new WebView();
            webView.getEngine().load(url);
            setScene(new Scene(webView));
        });
    }
}
