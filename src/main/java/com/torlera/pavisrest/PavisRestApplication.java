/*
 * Starts the Spring Boot application, which scans this package for components and also loads
 * properties from an application.properties file in the working directory.
 */
package com.torlera.pavisrest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;

@SpringBootApplication
@PropertySource(value = {"file:application.properties"})
public class PavisRestApplication {

    public static void main(String[] args) {
        SpringApplication.run(PavisRestApplication.class, args);
    }
}
