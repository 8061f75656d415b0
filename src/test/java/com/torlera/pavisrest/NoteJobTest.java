/*
 * Posts notes as JSON to /api/note and checks what lands in the database: the NOTES row, its case
 * connection, the NOTES key in TABLE_PRIMARY_KEYS and the service diary date of field 20085. It
 * also checks that failed saves keep nothing and that concurrent saves get distinct ids.
 */
package com.torlera.pavisrest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class NoteJobTest extends StandInTest {

    /**
     * The rtf value is escaped twice, once for Java and once for JSON, so the service receives
     * {\rtf1 paid}; serviceNextDate goes as eight digits, year first, e.g. 20270115 becomes
     * 2027-01-15 00:00:00.
     */
    private String saveNote(String caseNumber, String serviceNextDate) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post("/api/note").contentType(MediaType.APPLICATION_JSON)
                .content("{\"text\":\"Renewal paid\",\"caseNumber\":\"" + caseNumber + "\",\"rtf\":\"{\\\\rtf1 paid}\","
                        + "\"serviceNextDate\":\"" + serviceNextDate + "\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private List<String> diaryDates(int caseId) {
        return jdbc.queryForList("SELECT CAST(DIARY_DATE AS VARCHAR) FROM DIARY_DATE WHERE FIELD_NUMBER = 20085 AND CASE_ID = ?",
                String.class, caseId);
    }

    @Test
    void savesANoteOnTheCaseWithItsServiceDate() throws Exception {
        // Expected id: the current MAX(NOTES_ID) plus one. Signature, type, category and special
        // instructions in the reply come from the service, not from the request.
        long next = jdbc.queryForObject("SELECT MAX(NOTES_ID) FROM NOTES", Long.class) + 1;
        assertThat(saveNote("P-1002", "20270115")).startsWith("{\"id\":" + next + ",")
                .contains("\"signature\":\"SU\",\"type\":\"C\",\"category\":1,\"specialInstructions\":0,\"text\":\"Renewal paid\"");
        assertThat(jdbc.queryForObject("SELECT NOTE FROM NOTES WHERE NOTES_ID = ?", String.class, next)).isEqualTo("{\\rtf1 paid}");
        // P-1002 is case id 3, the case the diary date is then read on.
        assertThat(jdbc.queryForMap("SELECT CASE_ID, ORIGINAL_CASE FROM NOTES_CASE_CONNECTIONS WHERE NOTES_ID = ?", next))
                .containsEntry("CASE_ID", 3).containsEntry("ORIGINAL_CASE", 1);
        // The NOTES key counter is left at the new id.
        assertThat(jdbc.queryForObject("SELECT TABLE_KEY FROM TABLE_PRIMARY_KEYS WHERE TABLE_NAME = 'NOTES'", Long.class)).isEqualTo(next);
        assertThat(diaryDates(3)).containsExactly("2027-01-15 00:00:00");
    }

    @Test
    void aFurtherNoteUpdatesTheServiceDateAndOneThatFailsSavesNothing() throws Exception {
        saveNote("T-2001", "20270301");
        // A further save leaves exactly one diary date and one DIARY_LINE for field 20085 on case
        // 2, holding the new date.
        assertThat(diaryDates(2)).containsExactly("2027-03-01 00:00:00");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM DIARY_LINE WHERE FIELD_NUMBER = 20085 AND CASE_ID = 2", Integer.class))
                .isEqualTo(1);
        int notes = jdbc.queryForObject("SELECT COUNT(*) FROM NOTES", Integer.class);
        // A dashed date fails to parse, and an unknown case fails with a NullPointerException; the
        // counts before and after show that neither failed save kept a note or changed the diary
        // date.
        assertThatThrownBy(() -> saveNote("T-2001", "2027-01-15")).hasRootCauseInstanceOf(ParseException.class);
        assertThatThrownBy(() -> saveNote("X-9", "20270115")).hasCauseInstanceOf(NullPointerException.class);
        assertThat(diaryDates(2)).containsExactly("2027-03-01 00:00:00");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM NOTES", Integer.class)).isEqualTo(notes);
    }

    @Test
    void notesSavedAtOnceGetIdsOfTheirOwn() throws Exception {
        // Four threads post at once; the id is cut from the start of each JSON reply, and all four
        // ids must differ while four rows are added.
        int notes = jdbc.queryForObject("SELECT COUNT(*) FROM NOTES", Integer.class);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> saved = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            saved.add(pool.submit(() -> saveNote("P-1001", "20270401")));
        }
        Set<String> ids = new HashSet<>();
        for (Future<String> note : saved) {
            ids.add(note.get().replaceAll(",.*", ""));
        }
        pool.shutdown();
        assertThat(ids).hasSize(4);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM NOTES", Integer.class)).isEqualTo(notes + 4);
    }
}
