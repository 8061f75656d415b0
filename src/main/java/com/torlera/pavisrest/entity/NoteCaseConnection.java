/*
 * Lombok data holder for one note-to-case link. NoteCaseConnectionRepository.save writes it as a
 * NOTES_CASE_CONNECTIONS row.
 */
package com.torlera.pavisrest.entity;

import lombok.Data;

@Data
public class NoteCaseConnection {
	
	private Long noteId;
	
	private Long caseId;
	
	private int originalCase;
}
