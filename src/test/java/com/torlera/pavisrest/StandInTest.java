package com.torlera.pavisrest;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import stubs.pavis.PavisStandIn;

/**
 * The service as Spring joins it, on the stand-ins of stubs/: the SQL Server stand-in driver with
 * its sample data and the PAVIS stand-in on a free port. All test classes share this one context.
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(locations = "classpath:stubs.properties")
abstract class StandInTest {

    private static HttpServer pavis;

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void pavisUrl(DynamicPropertyRegistry registry) throws IOException {
        if (pavis == null) {
            pavis = PavisStandIn.start(0);
        }
        registry.add("pavis.url", () -> "http://localhost:" + pavis.getAddress().getPort() + "/");
    }

    protected String getText(String path) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.get(path)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    protected String postText(String path, String body) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post(path).contentType(MediaType.TEXT_PLAIN).content(body))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Builds the request of a job for the case, then sends the cached request. */
    protected String send(String job, String caseNumber) throws Exception {
        getText("/api/pavis/" + job + "?caseNumber=" + caseNumber);
        return postText("/api/pavis/" + job, "-");
    }
}
