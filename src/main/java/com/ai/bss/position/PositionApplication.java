/*
 * Boots the Spring application, scanning for components across the whole com.ai.bss package tree
 * rather than only this package.
 */
package com.ai.bss.position;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.ai.bss")
public class PositionApplication {

    public static void main(String[] args) {
        SpringApplication.run(PositionApplication.class, args);
    }
}
