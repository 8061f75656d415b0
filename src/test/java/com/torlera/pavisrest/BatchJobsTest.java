package com.torlera.pavisrest;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;

class BatchJobsTest extends StandInTest {

    /**
     * Run ids are the IF_BATCH_ID values; COALESCE turns an empty log into 0, so the first run is
     * then expected as 1.
     */
    private int lastRun() {
        return jdbc.queryForObject("SELECT COALESCE(MAX(IF_BATCH_ID), 0) FROM SRV_IF_BATCH_LOG", Integer.class);
    }

    private List<String> sent(int run) {
        return jdbc.queryForList("SELECT SEND_DATA FROM SRV_IF_BATCH_LOG WHERE IF_BATCH_ID = ? ORDER BY TRANSFER_SEQUENCE_ID",
                String.class, run);
    }

    @Test
    void submitImportsEachCaseOfTheBatchAndLogsTheReplies() throws Exception {
        int last = lastRun();
        assertThat(getText("/api/pavis/batch3?id=1")).isEqualTo("Test Done");
        assertThat(postText("/api/pavis/submitBatch?activeBatch=1", "")).isNotEmpty();

        assertThat(lastRun()).isEqualTo(last + 1);
        // Batch 1 holds P-1001, which has PAVIS credentials, and P-1002, which has none. The
        // second exchange therefore logs the credentials error in place of a request and reply,
        // and getLogData reports P-1002 as No PavisID / No Result, while P-1001 gets a number and
        // result 0.
        assertThat(jdbc.queryForList("SELECT RECEIVE_DATA FROM SRV_IF_BATCH_LOG WHERE IF_BATCH_ID = ? AND RENEWAL_JOB_ID = 1"
                + " ORDER BY TRANSFER_SEQUENCE_ID", String.class, last + 1))
                .hasSize(2).last().isEqualTo("Credentials Error Reply: <reference>P-1002</reference>");
        assertThat(sent(last + 1)).first().asString().contains("<ip_request type=\"import\">", "<type_of_order>D</type_of_order>");
        assertThat(sent(last + 1)).last().isEqualTo("Credentials Error Request: Case is not connected to Pavis");
        assertThat(getText("/api/pavis/getLogData?id=1")).matches(
                "\\[\\[\"101\",\"P-1001\",\"\\d+\",\"0\"],\\[\"102\",\"P-1002\",\"No PavisID\",\"No Result\"]]");
    }

    @Test
    void batchModesChooseIndividualOrderOrDeletion() throws Exception {
        assertThat(getText("/api/pavis/TestFunc?caseNumber=P-1001")).isEqualTo("[\"Import\",\"Import Single\",\"Deletion\"]");
        getText("/api/pavis/batch4?id=1");
        postText("/api/pavis/submitBatch?activeBatch=2", "");
        // With batch4 prepared, the first request sent is an individual order (type_of_order E)
        // for T-2001.
        assertThat(sent(lastRun()).get(0)).contains("<type_of_order>E</type_of_order>", "<reference>T-2001</reference>");

        getText("/api/pavis/batch11?id=1");
        postText("/api/pavis/submitBatch?activeBatch=2", "");
        // With batch11 prepared, the same submit sends a deletion (type_of_instruction L).
        assertThat(sent(lastRun()).get(0)).contains("<type_of_instruction>L</type_of_instruction>");
        assertThat(getText("/api/pavis/getLogData?id=1")).startsWith("[[\"201\",\"T-2001\",\"").contains("\",\"0\"]")
                .contains("[\"202\",\"P-1002\",\"No PavisID\",\"No Result\"]");
    }

    @Test
    void listsTheBatchesNewestFirstWithTheirCases() throws Exception {
        // The newest batch, 2, comes first; each row is id, date, title and a count of cases.
        assertThat(getText("/api/pavis/getBatchInfo?id=0")).isEqualTo(
                "[[\"2\",\"2026-12-01\",\"Renewal import trademarks\",\"3 Cases\"],[\"1\",\"2026-11-02\",\"Renewal import due 2026\",\"2 Cases\"]]");
        assertThat(getText("/api/pavis/getCasesInfo?id=1")).isEqualTo(
                "[[\"\",\"101\",\"P-1001\",\"0\",\"DE\",\"Cordless drill & charger\"],[\"\",\"102\",\"P-1002\",\"0\",\"DE\",\"Door hinge\"]]");
        assertThat(getText("/api/pavis/getBatchDocuments?id=2")).isEqualTo("[\"T-2001\",\"P-1002\",\"P-1001\"]");
    }
}
