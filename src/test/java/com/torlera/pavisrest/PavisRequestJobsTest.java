package com.torlera.pavisrest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.dao.EmptyResultDataAccessException;

class PavisRequestJobsTest extends StandInTest {

    /**
     * Result code 0 marks a request PAVIS carried out; code 2 appears below for an unknown
     * reference.
     */
    private static final String DONE = "<result_code>0</result_code>";

    @Test
    void importBuildsTheWholeRequestFromTheCaseAndSendsIt() throws Exception {
        String request = getText("/api/pavis/property-rights?caseNumber=T-2001");
        // The request opens with the ISO-8859-1 declaration and the case's credentials, then one
        // ip_row. Text such as & is escaped and empty values give self-closing tags like
        // <priority_date/>, while countries and classes are real nested elements here, not the
        // escaped text the repository returns.
        assertThat(request).startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ip_request type=\"import\">"
                + "<cust_id>C-1001</cust_id><password>secret1</password><ip_data><ip_row><type_of_instruction>N</type_of_instruction>")
                .contains("<reference>T-2001</reference><id_code>2</id_code><catchword>SPARKLE</catchword><country_id>WO</country_id>"
                        + "<ip_type>MA</ip_type><granted>J</granted><ep_patent>N</ep_patent><licenses>N</licenses><small_entity>J</small_entity>")
                .contains("<application_date>20180710</application_date>", "<grant_date>20190110</grant_date>",
                        "<priority_date/>", "<owner_name>Sparkle &amp; Shine Ltd</owner_name>", "<type_of_order>D</type_of_order>")
                .contains("<countries><countries_row><country_code>CH</country_code><registration_date>20190110</registration_date>"
                        + "<national_classes><classes_row><class_nr>21</class_nr></classes_row><classes_row><class_nr>3</class_nr>"
                        + "</classes_row></national_classes></countries_row><countries_row><country_code>CN</country_code>")
                .contains("<classes><classes_row><class_nr>21</class_nr></classes_row><classes_row><class_nr>3</class_nr></classes_row></classes>")
                .contains("<names><names_row><role_type_id>1</role_type_id><name>Sparkle &amp; Shine Ltd</name><country_id>GB</country_id>")
                .endsWith("</names></ip_row></ip_data></ip_request>");
        assertThat(postText("/api/pavis/property-rights", "-"))
                .contains("<ip_response type=\"import\">", "<reference>T-2001</reference>", DONE);
    }

    @Test
    void importOfAPatentTakesItsPriorityAndLeavesCountriesAndClassesEmpty() throws Exception {
        // A patent carries its priority date and country, and its empty countries and classes
        // become empty elements.
        assertThat(getText("/api/pavis/property-rights?caseNumber=P-1001"))
                .contains("<catchword>Cordless drill &amp; charger</catchword>", "<ip_type>PA</ip_type>", "<priority_date>20180315</priority_date>",
                        "<priority_country_id>US</priority_country_id>", "<countries/><classes/>");
    }

    @Test
    void individualOrderIsAnImportOfTypeE() throws Exception {
        // An individual order is an import request with type_of_order E, where a plain import has
        // D.
        assertThat(getText("/api/pavis/individual-order?caseNumber=P-1001"))
                .contains("<ip_request type=\"import\">", "<type_of_order>E</type_of_order>", "<reference>P-1001</reference>");
        assertThat(postText("/api/pavis/individual-order", "-")).contains("<reference>P-1001</reference>", DONE);
    }

    @ParameterizedTest
    @CsvSource({"preview, preview, <renewal_date>20260331</renewal_date>",
            "budget, budget, <number_of_claims>12</number_of_claims>",
            "status, status, <granted>J</granted>",
            "history-receipt, history, <event>import D</event>",
            "receipt, receipt, <annuity>8</annuity>"})
    void requestOnAnImportedCaseIsAnsweredFromPavis(String job, String type, String answer) throws Exception {
        // The case is imported first, so the job's request is answered from PAVIS's record of it;
        // the answer column is one element of the reply that differs by job.
        send("property-rights", "P-1001");
        String request = getText("/api/pavis/" + job + "?caseNumber=P-1001");
        assertThat(request).contains("<ip_request type=\"" + type + "\">", "<cust_id>C-1001</cust_id>",
                "<reference>P-1001</reference>", "<id_code>1</id_code>");
        assertThat(postText("/api/pavis/" + job, "-")).contains("<ip_response type=\"" + type + "\">", DONE, answer);
    }

    @Test
    void historyConfirmSendsTheBodyAsGiven() throws Exception {
        // history-confirm follows an import and a receipt. Its POST body is sent in place of the
        // cached request, so swapping in the unknown reference X-9 Ä reaches PAVIS, gets result 2
        // and comes back with the non-ASCII letter intact.
        send("property-rights", "T-2001");
        send("receipt", "T-2001");
        String request = getText("/api/pavis/history-confirm?caseNumber=T-2001");
        assertThat(request).contains("<include_history>J</include_history>", "<include_receipt>J</include_receipt>");
        assertThat(postText("/api/pavis/history-confirm", request)).contains(DONE, "<receipts><receipt_row>");
        assertThat(postText("/api/pavis/history-confirm", request.replace("T-2001", "X-9 \u00c4")))
                .contains("<reference>X-9 \u00c4</reference>", "<result_code>2</result_code>");
    }

    @Test
    void deletionRemovesTheRightFromPavis() throws Exception {
        send("property-rights", "P-1001");
        String deletion = getText("/api/pavis/deletion?caseNumber=P-1001");
        assertThat(deletion).contains("<type_of_instruction>L</type_of_instruction>");
        // Building a deletion for T-2001 replaces the cached request, which is why the P-1001
        // deletion is posted as the body; afterwards a status request finds P-1001 unknown.
        getText("/api/pavis/deletion?caseNumber=T-2001");
        assertThat(postText("/api/pavis/deletion", deletion)).contains("<reference>P-1001</reference>", DONE, "deleted");
        assertThat(send("status", "P-1001")).contains("<result_code>2</result_code>", "unknown reference");
    }

    @Test
    void anUnknownCaseNumberFails() {
        // An unknown case fails in the database layer: import and individual order find no row,
        // while receipt fails on an empty list.
        assertThatThrownBy(() -> getText("/api/pavis/property-rights?caseNumber=X-9"))
                .hasRootCauseInstanceOf(EmptyResultDataAccessException.class);
        assertThatThrownBy(() -> getText("/api/pavis/individual-order?caseNumber=X-9"))
                .hasRootCauseInstanceOf(EmptyResultDataAccessException.class);
        assertThatThrownBy(() -> getText("/api/pavis/receipt?caseNumber=X-9"))
                .hasRootCauseInstanceOf(IndexOutOfBoundsException.class);
    }
}
