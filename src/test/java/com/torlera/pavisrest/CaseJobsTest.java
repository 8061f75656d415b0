/*
 * Checks case lookups through the REST layer, and the startup job that defines the PAVIS
 * credential name fields 40000 and 40001 with their labels.
 */
package com.torlera.pavisrest;

import static org.assertj.core.api.Assertions.assertThat;

import com.torlera.pavisrest.service.CredentialsInitializerService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CaseJobsTest extends StandInTest {

    @Autowired
    private CredentialsInitializerService credentialsInitializer;

    @Test
    void listsTheCasesOfTheCaseNumberView() throws Exception {
        assertThat(getText("/api/case-number"))
                .contains("{\"caseId\":1,\"caseNumber\":\"P-1001\",\"caseNumberSort\":\"P-1001\",\"oldCaseId\":null}")
                .contains("\"caseNumber\":\"T-2001\"", "\"caseNumber\":\"P-1002\"");
    }

    @Test
    void checksThatACaseExistsAndHasPavisCredentials() throws Exception {
        // An empty reply means the case exists and has credentials; otherwise the reply names the
        // check that failed.
        assertThat(getText("/api/pavis/checkCaseFunc?caseNumber=P-1001")).isEmpty();
        assertThat(getText("/api/pavis/checkCaseFunc?caseNumber=P-1002")).isEqualTo("Case is not connected to Pavis");
        assertThat(getText("/api/pavis/checkCaseFunc?caseNumber=X-9")).isEqualTo("Case does not exist");
    }

    @Test
    void startupCreatesTheCredentialFieldsAndARunAgainIsHarmless() throws Exception {
        // Runs the initializer again after Spring's own startup run; the exact lists, two labels
        // per field (one per language), prove that the second run added no duplicate definitions
        // or labels.
        credentialsInitializer.afterPropertiesSet();
        assertThat(jdbc.queryForList("SELECT FIELD_NAME FROM NAME_ADD_FIELDS_DEF WHERE NAME_FIELD_NUMBER IN (40000, 40001)"
                + " ORDER BY NAME_FIELD_NUMBER", String.class)).containsExactly("pavis cust_id", "Pavis password");
        assertThat(jdbc.queryForList("SELECT FIELD_LABEL FROM NAME_ADD_FIELDS_DEF_LABEL ORDER BY NAME_FIELD_NUMBER, LANGUAGE_ID",
                String.class)).containsExactly("Pavis Connect Customer ID", "Pavis Connect Customer ID",
                        "Pavis Connect password", "Pavis Connect Passwort");
    }
}
