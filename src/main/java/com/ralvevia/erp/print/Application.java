/*
 * Runs a JavaFX desktop program that hosts a Spring Boot context. JavaFX calls init first, which
 * starts Spring with the raw launch arguments, then start, which shows a fixed-size login window,
 * and finally stop, which closes the context and ends the JVM. The static context is shared
 * through getSpringContext and is null until init has run.
 */
package com.ralvevia.erp.print;

import com.ralvevia.erp.print.config.constants.AppConstant;

import javafx.stage.Stage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Spring Boot 与 JavaFX 的启动类
 */
@SpringBootApplication
public class Application extends javafx.application.Application {

    private static ConfigurableApplicationContext springContext;

    public static void main(String[] args) {
        launch(Application.class, args);
    }

    @Override
    public void init() {
        // This runs before start, so Spring beans already exist when the login scene is built.
        springContext = SpringApplication.run(Application.class, getParameters().getRaw().toArray(new String[0]));
    }

    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle(AppConstant.NAME);
        primaryStage.setResizable(false);
        primaryStage.setScene(LoginController.newScene(primaryStage));
        primaryStage.show();
    }

    @Override
    public void stop() {
        // 打印线程与mqtt线程不会自行结束，关闭窗口即退出进程
        springContext.close();
        System.exit(0);
    }

    public static ConfigurableApplicationContext getSpringContext() {
        return springContext;
    }
}
