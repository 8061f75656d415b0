/*
 * Carries note fields as plain strings; Lombok @Data generates accessors and equality.
 */
package com.torlera.pavisrest.domain;

import lombok.Data;

@Data
public class NoteDto {
    private String text;
    private String caseNumber;
    private String rtf;
    /**
     * Stored as a string, so no date format is enforced.
     */
    private String serviceNextDate;
}
